/*
 * Thin extensions on Context: one shows a toast, short by default, and the others pass a tag and
 * message to android.util.Log at info, debug, warn or error level.
 */
package com.syrivan.fmsmdvr

import android.content.Context
import android.util.Log
import android.widget.Toast

fun Context.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun Context.logInfo(TAG: String, message: String) {
    Log.i(TAG, message)
}

fun Context.logDebug(TAG: String, message: String) {
    Log.d(TAG, message)
}

fun Context.logWarn(TAG: String, message: String) {
    Log.w(TAG, message)
}

fun Context.logError(TAG: String, message: String) {
    Log.e(TAG, message)
}
