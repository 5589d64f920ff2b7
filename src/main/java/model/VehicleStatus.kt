/*
 * Holds one vehicle's status record as nineteen String fields, and is Serializable so it can go
 * through Java serialization.
 */
package model

import java.io.Serializable

/**
 * Every field is a mutable String, so numeric values such as speed or lat must be parsed before
 * use.
 */
data class VehicleStatus (
    var slno: String,
    var datetime: String,
    var vehicleno: String,
    var location: String,
    var lat: String,
    var vehiclename: String,
    var temperature: String,
    var lon: String,
    var username: String,
    var drivername: String,
    var mobileno: String,
    var vehiclestatus: String,
    var acstatus: String,
    var speed: String,
    var ignition: String,
    var isActive: String,
    var fuellevel: String,
    var duration: String,
    var mdvrunitno: String

):Serializable
