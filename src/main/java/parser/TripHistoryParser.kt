/*
 * Immutable result pairing a TripsHistory list with status and message text.
 */
package parser

import model.TripsHistory

class TripHistoryParser {
    object Model {
        data class Result(
            val historyData: List<TripsHistory>,
            val status: String,
            val message: String
        )
    }
}
