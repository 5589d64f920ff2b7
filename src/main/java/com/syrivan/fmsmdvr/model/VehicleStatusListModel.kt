/*
 * Data class pairing a user id with a list type string.
 */
package com.syrivan.fmsmdvr.model

data class VehicleStatusListModel(
    var userid: String,
    var listtype: String
)
