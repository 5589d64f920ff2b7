/*
 * Holds a user id with an app version and sub-version. As a plain class, two instances with equal
 * fields still compare unequal.
 */
package com.syrivan.fmsmdvr.model

class UpdateMobileAppVersionModel {

    var userid: String
    var appVersion: String
    var appSubVersion: String

    constructor(
        userid: String,
        appVersion: String,
        appSubVersion: String
    ) {
        this.userid = userid
        this.appVersion = appVersion
        this.appSubVersion = appSubVersion
    }
}
