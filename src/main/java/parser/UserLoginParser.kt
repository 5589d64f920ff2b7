/*
 * Immutable result of five strings: status, message, userid, isgroupenable and ctype, non-null.
 */
package parser

class UserLoginParser {
    object Model {
        data class Result(
            val status: String,
            val message: String,
            val userid: String,
            val isgroupenable: String,
            val ctype: String
        )
    }
}
