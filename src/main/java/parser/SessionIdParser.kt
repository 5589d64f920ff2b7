/*
 * Holds four read-only strings; jsession and JSESSIONID are separate properties that differ only
 * in case.
 */
package parser

class SessionIdParser {
    object Model {

        data class Result(
            val result:String,
            val jsession:String,
            val account_name: String,
            val JSESSIONID:String

        )
    }
}
