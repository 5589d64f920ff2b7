/*
 * Holds one vehicle's tracking snapshot as mutable text fields. Because it is a data class,
 * equality, hashing and copy use all constructor properties. Implementing Serializable allows Java
 * object serialization.
 */
package model

import java.io.Serializable

/**
 * Every property is a String, including numeric or flag-like ones such as speed, lat, lon and
 * isActive, so callers must parse them before doing arithmetic or tests.
 */
data class DynamicModel(var vehiclestatus: String,
                        var gpsstatus: String,
                        var vehicleno: String,
                        var vehiclename: String,
                        var mobileno:String,
                        var username: String,
                        var tracktime: String,
                        var currentDistance: String,
                        var previousDistance: String,
                        var location: String,
                        var fuellevel: String,
                        var duration: String,
                        var temperature: String,
                        var speed: String,
                        var acstatus: String,
                        var ignition: String,
                        var lat: String,
                        var lon: String,
                        var idletime: String,
                        var stoptime: String,
                        var isActive: String) : Serializable
