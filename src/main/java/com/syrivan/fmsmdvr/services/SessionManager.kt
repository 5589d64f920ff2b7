/*
 * Keeps session and device settings in SharedPreferences and exposes each one as a typed property.
 * The user id lives in the prefUser file, and every other property reads and writes the file named
 * KEY_PREF_NAME through the shared editorGpsOdo. Getters read straight from the SharedPreferences
 * object with a fixed fallback, so the class caches nothing itself. Setters stage one key and
 * commit it at once, so the new value is readable as soon as the setter returns. clear() resets
 * the user file by committing a clear on editorUser.
 */
package com.syrivan.fmsmdvr.services

import android.content.Context
import android.content.SharedPreferences

class SessionManager(context: Context) {

    private val prefClient: SharedPreferences = context.getSharedPreferences("client", Context.MODE_PRIVATE)
    private val editClient: SharedPreferences.Editor = prefClient.edit()

    var prefUser: SharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE)
    /**
     * Single editor reused by every userId write and by clear(); its staged edits reach storage
     * only when one of those calls commits.
     */
    private val editorUser: SharedPreferences.Editor = prefUser.edit()

    var prefGpsOdo: SharedPreferences =
        context.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE)
    /**
     * Shared by every setter below; because it is public, anything other code stages on it is
     * written out by whichever setter commits next.
     */
    var editorGpsOdo: SharedPreferences.Editor = prefGpsOdo.edit()

    fun clear() {
        editorUser.clear()

        prefUser.edit().clear()

        prefGpsOdo.edit().clear()

        // commit writes synchronously, so once clear() returns, userId reads back its default.
        editorUser.commit()
    }

    /**
     * Returns the default when the key is absent; setting null removes the key, because putString
     * with null acts as remove, so the next read gives the default again.
     */
    var userId: String?
        get() = prefUser.getString(USER_ID, "")
        set(userId) {
            // commit writes to disk synchronously and blocks the calling thread until done; every
            // setter below follows this same put, commit, apply pattern on editorGpsOdo.
            editorUser.putString(USER_ID, userId)
            editorUser.commit()
            editorUser.apply()
        }

    var fcmToken: String?
        get() = prefGpsOdo.getString(FCM_TOKEN, "")
        set(token) {
            editorGpsOdo.putString(FCM_TOKEN, token)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    /**
     * Falls back to "en" when unset; e.g. after languageId = null the key is removed, and reads
     * give "en" again.
     */
    var languageId: String?
        get() = prefGpsOdo.getString(LANGUAGE_ID, "en")
        set(languageId) {
            editorGpsOdo.putString(LANGUAGE_ID, languageId)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    var mdvripaddress: String?
        get() = prefGpsOdo.getString(MDVR_IPADDRESS, "")
        set(mdvripaddress) {
            editorGpsOdo.putString(MDVR_IPADDRESS, mdvripaddress)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }
    var alertDetails: String?
        get() = prefGpsOdo.getString(ALERT_DETAILS, "")
        set(alertDetails) {
            editorGpsOdo.putString(ALERT_DETAILS, alertDetails)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    /**
     * Read with getBoolean; reading a key that was stored as another type throws
     * ClassCastException, so each key must always be written with one type.
     */
    var isXTRAMIX: Boolean
        get() = prefGpsOdo.getBoolean(IS_XTRAMIX, false)
        set(isXtramix) {
            editorGpsOdo.putBoolean(IS_XTRAMIX, isXtramix)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    /**
     * Kept as a String rather than a Boolean, with "1" returned when the key was never written.
     */
    var isVideoAvailable: String?
        get() = prefGpsOdo.getString(IS_VIDEO, "1")
        set(isVideoAvailable) {
            editorGpsOdo.putString(IS_VIDEO, isVideoAvailable)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    var clientName: String?
        get() = prefGpsOdo.getString(CLIENT, "")
        set(clientName) {
            editorGpsOdo.putString(CLIENT, clientName)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    /**
     * Returns "2" when the key was never written.
     */
    var videoStatus: String?
        get() = prefGpsOdo.getString(VIDEO_STATUS, "2")
        set(videoStatus) {
            editorGpsOdo.putString(VIDEO_STATUS, videoStatus)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    /**
     * Backed by the FCM_UPDATED key, whose name differs from the property name.
     */
    var fcmEnabled: Boolean
        get() = prefGpsOdo.getBoolean(FCM_UPDATED, false)
        set(fcm) {
            editorGpsOdo.putBoolean(FCM_UPDATED, fcm)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    var passwordValidation: Boolean
        get() = prefGpsOdo.getBoolean(PASSWORD_VALIDATION, false)
        set(pass) {
            editorGpsOdo.putBoolean(PASSWORD_VALIDATION, pass)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    var mdvrEnabled: Boolean
        get() = prefGpsOdo.getBoolean(MDVR_ENABLED, false)
        set(mdvrEnabled) {
            editorGpsOdo.putBoolean(MDVR_ENABLED, mdvrEnabled)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    var updateDate: String?
        get() = prefGpsOdo.getString(UPDATE_DATE, "")
        set(date) {
            editorGpsOdo.putString(UPDATE_DATE, date)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    var appVersion: String?
        get() = prefGpsOdo.getString(APP_VERSION, "")
        set(version) {
            editorGpsOdo.putString(APP_VERSION, version)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }
    var unitNo: String?
        get() = prefGpsOdo.getString(UNIT_NO, "")
        set(unitNo) {
            editorGpsOdo.putString(UNIT_NO, unitNo)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    var vehicleno: String?
        get() = prefGpsOdo.getString(VEHICLE, "")
        set(vehicleno) {
            editorGpsOdo.putString(VEHICLE, vehicleno)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    var alerttypeid: String?
        get() = prefGpsOdo.getString(ALERT_TYPE, "")
        set(alerttypeid) {
            editorGpsOdo.putString(ALERT_TYPE, alerttypeid)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    var videobaseurl: String?
        get() = prefGpsOdo.getString(VIDEO_URL, "")
        set(videobaseurl) {
            editorGpsOdo.putString(VIDEO_URL, videobaseurl)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    var videofiles: String?
        get() = prefGpsOdo.getString(VIDEO_FILES, "")
        set(videofiles) {
            editorGpsOdo.putString(VIDEO_FILES, videofiles)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    /**
     * Written with putInt and read with getInt, returning 0 when never set; the write type must
     * match the read type, as for the Boolean keys.
     */
    var fcmNavigation: Int
        get() = prefGpsOdo.getInt(FCM_NAVIGATION, 0)
        set(navigation) {
            editorGpsOdo.putInt(FCM_NAVIGATION, navigation)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    /**
     * Key names for both preference files; KEY_PREF_NAME also names the file that prefGpsOdo
     * opens.
     */
    companion object {

        const val KEY_PREF_NAME = "KEY_INFOLOCATE"
        const val KEY_PREF_CLIENT = "KEY_INFOLOCATE_CLIENT"
        const val KEY_PREF_USER = "KEY_INFOLOCATE_USER"
        const val IS_XTRAMIX = "IS_XTRAMIX"
        const val UPDATE_DATE = "UPDATE_DATE"
        const val USER_ID = "USER_ID"
        const val FCM_TOKEN = "FCM_TOKEN"
        const val LANGUAGE_ID = "LANGUAGE_ID"
        const val MDVR_IPADDRESS = "MDVR_IPADDRESS"
        const val ALERT_DETAILS = "ALERT_DETAILS"
        const val IS_VIDEO = "IS_VIDEO"
        const val CLIENT = "CLIENT"
        const val FCM_UPDATED = "FCM_UPDATED"
        const val PASSWORD_VALIDATION = "PASSWORD_VALIDATION"
        const val MDVR_ENABLED = "MDVR_ENABLED"
        const val APP_VERSION = "APP_VERSION"
        const val UNIT_NO = "UNIT_NO"
        const val VEHICLE = "VEHICLE"
        const val ALERT_TYPE = "ALERT_TYPE"
        const val VIDEO_URL = "VIDEO_URL"
        const val VIDEO_FILES = "VIDEO_FILES"
        const val VIDEO_STATUS = "VIDEO_STATUS"
        const val FCM_NAVIGATION = "FCM_NAVIGATION"
    }
}
