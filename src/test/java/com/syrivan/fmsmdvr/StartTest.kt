/*
 * Tests Splash's start paths. With no push extra it runs the update check, the permission prompt
 * and the offline card, then routes from the stored sign-in flags to ClientLogin, UserLogin or
 * HomeActivity. With a "message" extra holding an alert push it fetches the alert and opens
 * LocateVehicle or Home without that normal routing. assertNothingStarted runs the looper long
 * enough for any delayed routing to fire and then requires that no start happened. splashFromPush
 * wraps a push body in the extra as the notification delivers it.
 */
package com.syrivan.fmsmdvr

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.syrivan.fmsmdvr.services.SessionManager
import commonclasses.URLs
import fleetserver.FleetServer
import model.AlertsModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.io.File

/** Splash: the update check and routing by what is stored (job 1), and the start from an alert notification (job 2). */
class StartTest : AppTest() {

    /** Runs the looper (800 ms of its clock, past Splash's 500 ms routing delay) and asserts that nothing was started. */
    private fun assertNothingStarted(from: Splash) {
        // The condition is false for the first 80 polls, so waitUntil keeps running the looper
        // that long before nextStartedActivity is checked.
        var steps = 0
        waitUntil { ++steps > 80 }
        assertNull(shadowOf(from).nextStartedActivity)
    }

    /**
     * The push arrives as a "message" extra holding the same title and message JSON the messaging
     * service receives.
     */
    private fun splashFromPush(inner: String) = launch(Splash::class.java,
        Intent(app, Splash::class.java).putExtra("message", """{"title":"Alert","message":"$inner"}"""))

    @Test
    fun startWithNothingStoredOpensClientLogin() {
        val splash = launch(Splash::class.java)
        assertEquals(ClientLogin::class.java.name, started(splash).component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun startRoutesByStoredSignIn() {
        // With only the client signed in, Splash routes to the user login.
        prefs.setSharedPreference("isClientLogin", "true")
        assertEquals(UserLogin::class.java.name, started(launch(Splash::class.java)).component?.className)

        // "Switch to client" was chosen: back to the client login.
        prefs.setSharedPreference("switchToClient", "true")
        assertEquals(ClientLogin::class.java.name, started(launch(Splash::class.java)).component?.className)

        // Once signIn has stored a user, Splash goes to Home and finishes.
        signIn()
        val splash = launch(Splash::class.java)
        assertEquals(HomeActivity::class.java.name, started(splash).component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun forcedUpdateShowsDialogAndClearsSession() {
        signIn()
        // The fake server is restarted on a copy of its default data with minVersionCode raised,
        // and the production URL is pointed at it so Splash's update check reads the new value.
        val json = JsonParser.parseString(File(FleetServer.DEFAULT_DATA).readText()).asJsonObject
        json.addProperty("minVersionCode", 111)
        val data = File.createTempFile("fleet-data", ".json").apply { deleteOnExit(); writeText(json.toString()) }
        server.shutdown()
        server = FleetServer.start(data.path)
        URLs.PRODUCTION_URL = server.baseUrl

        val splash = launch(Splash::class.java)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Update Required!", shadowOf(dialog).title.toString())
        assertEquals(app.getString(R.string.app_upto_date), shadowOf(dialog).message.toString())
        // The forced update clears the stored session, so userId is empty even though signIn ran.
        assertEquals("", SessionManager(app).userId)
        // While the update dialog is showing, no routing happens.
        assertNothingStarted(splash)

        // Positive opens the store page through a market URI for this package; negative then
        // finishes Splash.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val store = started(splash)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.syrivan.fmsmdvr", store.dataString)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { splash.isFinishing }
    }

    @Test
    fun grantingAskedPermissionsRoutesOnce() {
        // Denying these two permissions makes Splash ask for them on start, which Robolectric
        // records as an ACTION_REQUEST_PERMISSIONS start.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO)
        val controller = Robolectric.buildActivity(Splash::class.java).setup()
        val splash = controller.get()
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).nextStartedActivity.action)
        val asked = shadowOf(splash).lastRequestedPermission
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // The system pauses the screen for the prompt, hands it the result, then resumes it.
        controller.pause()
        // An IntArray of zeros is all PERMISSION_GRANTED, since that constant is 0.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        controller.resume()
        assertEquals(ClientLogin::class.java.name, started(splash).component?.className)
        // Routing happens once: the result callback and the resume together start only one screen.
        assertNothingStarted(splash)
    }

    @Test
    fun offlineShowsCardAndTryAgainRetries() {
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // With no active network Splash shows the no-internet card instead of routing.
        connectivity.setActiveNetworkInfo(null)

        val splash = launch(Splash::class.java)
        val card = splash.findViewById<View>(R.id.layout_no_internt_connection)
        assertEquals(View.VISIBLE, card.visibility)
        assertNothingStarted(splash)

        // Trying again while still offline keeps the card and routes nowhere.
        splash.findViewById<View>(R.id.card_try_again).performClick()
        assertEquals(View.VISIBLE, card.visibility)
        assertNothingStarted(splash)

        connectivity.setActiveNetworkInfo(network)
        // Once the network is back, try again hides the card and runs the normal routing.
        splash.findViewById<View>(R.id.card_try_again).performClick()
        assertEquals(View.GONE, card.visibility)
        assertEquals(ClientLogin::class.java.name, started(splash).component?.className)
    }

    @Test
    fun alertNotificationOpensLocateVehicleWithTheAlert() {
        signIn()
        val splash = splashFromPush("Overspeed|501")
        // The push path routes straight to LocateVehicle, marked as opened by push through the
        // "from" extra.
        val next = started(splash)
        assertEquals(LocateVehicle::class.java.name, next.component?.className)
        assertEquals("alertsFCM", next.getStringExtra("from"))
        val session = SessionManager(app)
        assertEquals(1, session.fcmNavigation)
        // The fetched alert is stored in the session as JSON before LocateVehicle opens, so that
        // screen can read it.
        val alert = Gson().fromJson(session.alertDetails, AlertsModel::class.java)
        assertEquals("NF-01-AB-1101", alert.vehicleno)
        assertEquals("Tipper 1101", alert.vehiclename)
        assertEquals("Overspeed", alert.alerttype)
        assertEquals("92", alert.speed)
        assertEquals("14/05/2024 09:12:40", alert.alertdatetime)
        // The driver's name, mobile number and location stay out of Splash's log.
        assertTrue(ShadowLog.getLogsForTag("Splash").none { "Arun Pillai" in it.msg || "9000000101" in it.msg || "Ring Road" in it.msg })
        // The push start skips the update check and the login routing.
        assertNothingStarted(splash)
        // On the push path Splash stays open, while the normal start finishes it.
        assertFalse(splash.isFinishing)

        val locate = launch(LocateVehicle::class.java, next)
        assertEquals("NF-01-AB-1101", locate.findViewById<TextView>(R.id.text_title).text.toString())
        // For an alert, the ignition field shows the alert type.
        assertEquals("Overspeed", locate.findViewById<TextView>(R.id.txtIgnitionVehicle).text.toString())
    }

    @Test
    fun unknownAlertOpensHomeAndOtherMessagesStartNormally() {
        signIn()
        // Alert 999 matches nothing: Home opens with the server's toast, and fcmNavigation stays
        // 0.
        val splash = splashFromPush("Overspeed|999")
        assertEquals(HomeActivity::class.java.name, started(splash).component?.className)
        assertEquals("No Records found", toast())
        assertEquals(0, SessionManager(app).fcmNavigation)
        assertNothingStarted(splash)
        // A message without "|" names no alert either.
        assertEquals(HomeActivity::class.java.name, started(splashFromPush("Overspeed")).component?.className)

        // A "message" extra that is no alert push (no title) takes the normal start.
        val plain = launch(Splash::class.java, Intent(app, Splash::class.java).putExtra("message", """{"message":"x|1"}"""))
        // Without a title the extra is not taken as an alert push, so normal routing sends the
        // signed-in user Home and finishes Splash.
        assertEquals(HomeActivity::class.java.name, started(plain).component?.className)
        assertTrue(plain.isFinishing)
    }
}
