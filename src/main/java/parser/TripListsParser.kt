/*
 * Immutable result pairing a list of Trips with status and message strings.
 */
package parser

import model.Trips

class TripListsParser {
    object Model {
        data class Result(
                val lastTenDataFromCurrentTime: List<Trips>,
                val status: String,
                val message: String
        )
    }
}
