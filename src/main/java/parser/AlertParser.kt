/*
 * Bundles status, message and a list of AlertsModel items into one mutable record.
 */
package parser

import model.AlertsModel

class AlertParser {
    object Model {

        data class Result(
            var status: String,
            var message: String,
            var data: List<AlertsModel>

        )

    }
}
