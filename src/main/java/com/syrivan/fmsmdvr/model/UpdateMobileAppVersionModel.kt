package com.syrivan.fmsmdvr.model

class UpdateMobileAppVersionModel {

    constructor(
        userid: String,
        appVersion: String,
        appSubVersion: String
    )
}
