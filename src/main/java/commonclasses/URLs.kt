/*
 * Holds service base addresses as mutable companion fields shared across the app.
 */
package commonclasses

class URLs {
    companion object {
        var PRODUCTION_URL = "https://api.example/ClientAuth/api/service/"

        var BASE_URL = ""
    }
}
