/*
 * Nests a Result type whose headers value carries one host string.
 */
package model

class DummyDataModel {

    /**
     * Acts only as a namespace, giving DummyDataModel.Model.Result.
     */
    object Model {
        data class Result(val headers: Heder)
        data class Heder(val host: String)
    }
}
