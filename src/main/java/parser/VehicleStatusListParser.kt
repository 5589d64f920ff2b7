/*
 * Two result types, each a VehicleStatus list with status and message.
 */
package parser

import model.VehicleStatus

class VehicleStatusListParser {
    object Model {
        data class Result(
            val data: List<VehicleStatus>,
            val status: String,
            val message: String
        )
    }

    /**
     * Its instances never equal a Model.Result with matching fields.
     */
    data class Result1(

        val data: List<VehicleStatus>,
        val status: String,
        val message: String
    )
}
