package com.syrivan.fmsmdvr

import org.junit.Assert.assertEquals
import org.junit.Test

class SmokeTest : AppTest() {
    @Test
    fun signsIn() {
        signIn()
        assertEquals("1001", commonclasses.AppUtils(app).getSharedPrefernce("userId"))
    }
}
