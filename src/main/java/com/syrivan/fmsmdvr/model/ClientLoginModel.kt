/*
 * Carries a client name and a password as mutable strings set by the constructor.
 */
package com.syrivan.fmsmdvr.model

class ClientLoginModel {
    var ClientName: String
    var Password: String

    constructor(ClientName: String, Password: String) {
        this.ClientName = ClientName
        this.Password = Password
    }
}
