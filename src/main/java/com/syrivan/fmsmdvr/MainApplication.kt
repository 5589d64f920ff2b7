/*
 * Stores the Application instance on construction so applicationContext() can reach the app
 * context anywhere; calling it before construction throws NullPointerException.
 */
package com.syrivan.fmsmdvr

import android.app.Application
import android.content.Context

@Suppress("KotlinConstantConditions")
class MainApplication : Application() {

    init {
        instance = this
    }
    override fun onCreate() {

        super.onCreate()
        applicationContext()

    }
    companion object {
        private var instance: MainApplication? = null

        fun applicationContext(): Context = instance!!.applicationContext

    }

}
