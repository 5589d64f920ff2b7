/*
 * Data class pairing a vehicle number with an ignition date string; equality compares both.
 */
package com.syrivan.fmsmdvr.model

data class IgnitionDetailsModel(
    var VehicleNo: String,
    var IgnitionDate: String
)
