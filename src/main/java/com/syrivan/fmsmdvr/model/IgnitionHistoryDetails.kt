/*
 * Holds a vehicle number with ignition start and off times kept as plain strings. No date format
 * or start-before-off order is checked.
 */
package com.syrivan.fmsmdvr.model

class IgnitionHistoryDetails {
    var VehicleNo: String
    var ignitionStartDateTime: String
    var ignitionOffDateTime: String

    constructor(
        VehicleNo: String,
        ignitionStartDateTime: String,
        ignitionOffDateTime: String
    ) {
        this.VehicleNo = VehicleNo
        this.ignitionStartDateTime = ignitionStartDateTime
        this.ignitionOffDateTime = ignitionOffDateTime
    }
}
