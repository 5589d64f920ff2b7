package com.syrivan.fmsmdvr.model

class RequestVideoModel {

    constructor(unitNo: String, alertDateTime: String, alertTypeMasterId: String)
}
