/*
 * A Model object nests a mutable String status-and-message result pair.
 */
package com.syrivan.fmsmdvr.parser

class BaseParser {

    object Model {
        data class Result(
            var status: String,
            var message: String
        )
    }

}
