/*
 * Tests the navigation drawer shared by six screens. Each screen is checked through its own
 * NavigationView id. Entries are triggered with performIdentifierAction, and the test reads the
 * intent each screen starts. Logout is checked in both push modes: the dialog's No and Yes
 * buttons, the intent flags, and the shared preferences and SessionManager state that remain.
 * After every logout the user signs in again, so the next screen in the loop starts logged in.
 * Each assertion carries the screen's simple name so a failure names its screen.
 */
package com.syrivan.fmsmdvr

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.syrivan.fmsmdvr.services.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The navigation drawer of every drawer screen: entries, their visibility, logout and Back (job 5). */
class DrawerTest : AppTest() {

    /** Each drawer screen with its NavigationView. */
    private val screens = listOf<Pair<Class<out Activity>, Int>>(
        HomeActivity::class.java to R.id.nav_view, Alerts::class.java to R.id.nav_view_alert,
        Dynamic::class.java to R.id.nav_view_dynamic, TrackActivity::class.java to R.id.nav_view_track,
        TMStatus::class.java to R.id.nav_view, LiveVideoList::class.java to R.id.nav_view_video)

    /**
     * Each drawer entry id and the activity it must start, from every screen.
     */
    private val entries = mapOf(
        R.id.nav_dashboard to HomeActivity::class.java, R.id.nav_dynamic to Dynamic::class.java,
        R.id.nav_track to TrackActivity::class.java, R.id.nav_alerts to Alerts::class.java,
        R.id.nav_tmstatus to TMStatus::class.java, R.id.nav_video to LiveVideoList::class.java,
        R.id.nav_setting to SettingActivity::class.java)

    /** Opens [type] and drops what earlier screens started. */
    private fun open(type: Class<out Activity>): Activity =
        launch(type).also { a -> while (shadowOf(a).nextStartedActivity != null) Unit }

    /**
     * The menu is found through the NavigationView id passed in, because each screen uses its own.
     */
    private fun Activity.drawer(id: Int) = findViewById<NavigationView>(id).menu

    /**
     * Only the user step of login is repeated; the client login survives logout, so UserLogin is
     * enough.
     */
    private fun userSignIn(user: String, password: String) {
        val login = launch(UserLogin::class.java)
        login.findViewById<EditText>(R.id.edt_username_login).setText(user)
        login.findViewById<EditText>(R.id.edt_user_password_login).setText(password)
        login.findViewById<android.view.View>(R.id.btn_user_login).performClick()
        // Consumes UserLogin's started intent so it cannot be mistaken for the next screen's.
        started(login)
    }

    private fun click(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        // Waiting for dismissal lets the button's work finish before the caller asserts on its
        // results.
        waitUntil { !dialog.isShowing }
    }

    /** Logs out from each drawer screen: No keeps the user, Yes lands on UserLogin keeping the client. */
    private fun logOutFromEachScreen(client: String, user: String, password: String, checkServer: () -> Unit) {
        for ((type, nav) in screens) {
            val screen = open(type)
            screen.drawer(nav).performIdentifierAction(R.id.nav_logout, 0)
            val ask = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(type.simpleName, app.getString(R.string.Are_you_sure_want_to_Logout), shadowOf(ask).message.toString())
            // No must start nothing and leave the "true" login flag as it was.
            click(ask, DialogInterface.BUTTON_NEGATIVE)
            assertNull(type.simpleName, shadowOf(screen).nextStartedActivity)
            assertEquals("true", prefs.getSharedPrefernce("isUserLogin"))

            screen.drawer(nav).performIdentifierAction(R.id.nav_logout, 0)
            click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE)
            val next = started(screen)
            assertEquals(type.simpleName, UserLogin::class.java.name, next.component?.className)
            assertTrue(type.simpleName, screen.isFinishing)
            // CLEAR_TASK makes UserLogin the only activity left, so Back cannot return to the
            // logged-out screen.
            assertTrue(type.simpleName, next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
            // Runs the push-mode server check after each logout.
            checkServer()
            // The base URL and client flag survive, so only the user step is asked for again.
            assertEquals(type.simpleName, server.url("$client/"), prefs.getSharedPrefernce("baseUrl"))
            assertEquals("true", prefs.getSharedPrefernce("isClientLogin"))
            // The user keys are left as empty strings rather than absent.
            assertEquals("", prefs.getSharedPrefernce("isUserLogin"))
            assertEquals("", prefs.getSharedPrefernce("userId"))
            assertEquals("", SessionManager(app).userId)
            assertFalse(SessionManager(app).isXTRAMIX)
            // Must run last in each pass: the next screen needs a signed-in user.
            userSignIn(user, password)
        }
    }

    @Test
    fun drawerEntriesOpenTheirScreens() {
        signIn()
        // Six screens by seven entries gives 42 navigations.
        for ((type, nav) in screens) {
            val screen = open(type)
            for ((entry, target) in entries) {
                screen.drawer(nav).performIdentifierAction(entry, 0)
                // started consumes each intent, so the next entry reads its own.
                assertEquals(type.simpleName, target.name, started(screen).component?.className)
            }
        }
    }

    @Test
    fun videoEntryNeedsMdvrAndTmStatusEntryNeedsXmix() {
        signIn()
        for ((type, nav) in screens) {
            val menu = open(type).drawer(nav)
            assertTrue(type.simpleName, menu.findItem(R.id.nav_video).isVisible)
            assertFalse(type.simpleName, menu.findItem(R.id.nav_tmstatus).isVisible)
        }
        // The second client reverses both rules: no video entry, but a TM status entry.
        signIn("harbourmix", "Hm@mixer55", "kenji.t", "Kenji@1234")
        for ((type, nav) in screens) {
            val menu = open(type).drawer(nav)
            assertFalse(type.simpleName, menu.findItem(R.id.nav_video).isVisible)
            assertTrue(type.simpleName, menu.findItem(R.id.nav_tmstatus).isVisible)
        }
    }

    @Test
    fun logoutWithPushCallsTheServer() {
        signIn()
        // With push on, logout ends the session on the server, so user 1001 leaves the server's
        // sessions.
        logOutFromEachScreen("northfleet", "asha.k", "Asha@12345") { assertFalse("1001" in server.sessions) }
    }

    @Test
    fun logoutWithoutPushClearsLocally() {
        signIn("harbourmix", "Hm@mixer55", "kenji.t", "Kenji@1234")
        // With push off, logout stays local and user 2001's server session remains.
        logOutFromEachScreen("harbourmix", "kenji.t", "Kenji@1234") { assertTrue("2001" in server.sessions) }
    }

    @Test
    fun backAsksBeforeExiting() {
        signIn()
        for ((type, _) in screens) {
            val screen = open(type)
            screen.onBackPressed()
            // The exit dialog is an androidx AlertDialog, read through ShadowDialog; the logout
            // dialog above is an android.app one, read through ShadowAlertDialog.
            val ask = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            assertEquals(type.simpleName, app.getString(R.string.Do_you_really_want_to_Exit_the_Application),
                ask.findViewById<TextView>(android.R.id.message)?.text.toString())
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            waitUntil { !ask.isShowing }
            // No keeps the screen open; the second Back's Yes must finish it.
            assertFalse(type.simpleName, screen.isFinishing)
            screen.onBackPressed()
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil { screen.isFinishing }
        }
    }

    @Test
    fun dashboardNotificationsActionOpensNotificationActivity() {
        signIn()
        val home = open(HomeActivity::class.java)
        shadowOf(home).clickMenuItem(R.id.action_notification)
        val next = started(home)
        assertEquals(NotificationActivity::class.java.name, next.component?.className)
        // Launched with the very intent the dashboard sent, NotificationActivity must stay open.
        assertFalse(launch(NotificationActivity::class.java, next).isFinishing)
    }
}
