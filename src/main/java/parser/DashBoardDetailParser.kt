/*
 * Holds a status, a message and eight further fields, all as mutable strings.
 */
package parser

class DashBoardDetailParser {
    object Model {

        /**
         * No field has a default, so all ten must be passed, and each value stays text rather than
         * a number.
         */
        data class Result(
            var status: String,
            var message: String,
            var total: String,
            var idle: String,
            var stopped: String,
            var moving: String,
            var inactive: String,
            var outofservice: String,
            var notpolling: String,
            var isactive: String

        )

    }
}
