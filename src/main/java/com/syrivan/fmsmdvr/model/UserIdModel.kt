/*
 * Data class wrapping a single user id string; equality and copy come from it.
 */
package com.syrivan.fmsmdvr.model

data class UserIdModel(
    var userid: String
)
