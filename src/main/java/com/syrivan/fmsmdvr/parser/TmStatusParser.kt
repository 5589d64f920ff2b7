/*
 * A Model object nests one result holding a status and message plus sixteen further String fields
 * named after states such as queing, onsite and workshop, and counters such as total.
 */
package com.syrivan.fmsmdvr.parser

class TmStatusParser {
    object Model{
        /**
         * Every field is a var String with no default, so a caller must supply all eighteen values
         * and may reassign any of them later.
         */
        data class Result(
            var status: String,
            var message: String,
            var queing: String,
            var plant: String,
            var loading: String,
            var onroute: String,
            var checkpoint: String,
            var paused: String,
            var onsite: String,
            var unloading: String,
            var leftsite: String,
            var idle: String,
            var workshop: String,
            var washing: String,
            var tminactive: String,
            var statena: String,
            var total: String,
            var notpolling: String
        )
    }
}
