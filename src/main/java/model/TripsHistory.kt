/*
 * Holds one recorded point with position, speed, time and direction, all as Strings.
 */
package model

data class TripsHistory(
    var lat:String,
    var lon:String,
    var speed:String,
    var time:String,
    var direction:String
)
