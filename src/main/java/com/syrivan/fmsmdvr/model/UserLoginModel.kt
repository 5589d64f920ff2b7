/*
 * Data class pairing a username with a password, both mutable strings.
 */
package com.syrivan.fmsmdvr.model

data class UserLoginModel(
    var username: String,
    var password: String
)
