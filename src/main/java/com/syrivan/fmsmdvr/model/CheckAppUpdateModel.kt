/*
 * Bundles four required strings that describe an app: its name, version, version code and
 * category. The version code stays a string, so nothing compares it as a number.
 */
package com.syrivan.fmsmdvr.model

class CheckAppUpdateModel {
    var appName: String
    var appVersion: String
    var appVersionCode: String
    var appCategory: String

    constructor(
        appName: String,
        appVersion: String,
        appVersionCode: String,
        appCategory: String
    ) {
        this.appName = appName
        this.appVersion = appVersion
        this.appVersionCode = appVersionCode
        this.appCategory = appCategory
    }

}
