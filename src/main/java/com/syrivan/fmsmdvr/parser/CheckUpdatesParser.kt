/*
 * A Model object nests a mutable status, message and forceupdate result, all Strings.
 */
package com.syrivan.fmsmdvr.parser

class CheckUpdatesParser {

    object Model {
        data class Result(
            var status: String,
            var message: String,
            var forceupdate: String
        )
    }

}
