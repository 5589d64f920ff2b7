/*
 * Holds a user id and an alert id, both non-null strings set together by the constructor.
 */
package com.syrivan.fmsmdvr.model

class AlertDetailModel {

    var userid: String
    var alertId: String

    constructor(userid: String, alertId: String) {
        this.userid = userid
        this.alertId = alertId
    }
}
