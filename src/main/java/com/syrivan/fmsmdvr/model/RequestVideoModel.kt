/*
 * Groups a unit number, an alert time and an alert type master id, all strings that the
 * constructor requires and nothing validates.
 */
package com.syrivan.fmsmdvr.model

class RequestVideoModel {

    var unitNo: String
    var alertDateTime: String
    var alertTypeMasterId: String

    constructor(unitNo: String, alertDateTime: String, alertTypeMasterId: String) {
        this.unitNo = unitNo
        this.alertDateTime = alertDateTime
        this.alertTypeMasterId = alertTypeMasterId
    }
}
