/*
 * Result wrapping one result string that can be reassigned after construction.
 */
package parser

class VideoParser {
    object Model {
        data class Result(
            var result: String
        )
    }
}
