/*
 * Pairs a vehicle name with its URL; as a data class, instances compare by value.
 */
package model

data class VehicleDetail(var vehicleName: String, var vehicleUrl: String)
