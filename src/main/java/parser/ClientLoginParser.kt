/*
 * Holds eight read-only string fields in one immutable data class.
 */
package parser

class ClientLoginParser {
    object Model {

        /**
         * Only the last four fields lack defaults, so they must be passed when constructing.
         */
        data class Result(
            val status: String = "",
            val message: String = "",
            val url: String = "",
            val passwordvalidation: String = "",
            val fcmenabled: String,
            val mdvrenabled: String,
            val languageid: String,
            val mdvripaddress: String

        )

    }
}
