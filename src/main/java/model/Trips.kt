/*
 * Holds one trip summary; every field, even distance and duration, is a String.
 */
package model

data class Trips(
    var  ignitionstartdatetime: String,
    var ignitionoffdatetime: String,
    var travelleddist:String,
    var fromplace:String,
    var toplace:String,
    var tripduration:String
)
