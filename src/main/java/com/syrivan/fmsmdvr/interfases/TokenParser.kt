/*
 * Holds a status and message pair in a mutable data class.
 */
package com.syrivan.fmsmdvr.interfases

class TokenParser {
    object Model {
        data class Result(
            var status: String,
            var message: String,
        )
    }
}
