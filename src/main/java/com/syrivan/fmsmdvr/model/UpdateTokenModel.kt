/*
 * Carries a user id, device token, device type, app version and sub-version. The constructor takes
 * all five strings in that order, so two swapped arguments compile without error.
 */
package com.syrivan.fmsmdvr.model

class UpdateTokenModel {

    var userid: String
    var deviceToken: String
    var deviceType: String
    var appVersion: String
    var appSubVersion: String

    constructor(userid: String, deviceToken: String, deviceType: String, appVersion: String, appSubVersion:String) {
        this.userid = userid
        this.deviceToken = deviceToken
        this.deviceType = deviceType
        this.appVersion = appVersion
        this.appSubVersion = appSubVersion
    }
}
