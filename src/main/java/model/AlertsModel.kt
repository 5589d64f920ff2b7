/*
 * Holds one alert record as twenty String fields; implementing Serializable lets an instance be
 * written and read through Java object serialization.
 */
package model

import java.io.Serializable

/**
 * Every property is a mutable var, so equals and hashCode follow current values; numeric-looking
 * ones such as speed, lat and lon stay text.
 */
data class AlertsModel(
        var vehicleno:String,
        var vehiclename:String,
        var alerttype:String,
        var username:String,
        var temperature:String,
        var mobileno:String,
        var alertdatetime:String,
        var location:String,
        var speed:String,
        var lat:String,
        var lon:String,
        var alerttypeid:String,
        var duration:String,
        var videopresent:String,
        var unitno:String,
        var videobaseurl:String,
        var acstatus:String,
        var videofiles:String,
        var fuellevel:String,
        var isActive:String
): Serializable
