/*
 * Exercises the two-step sign-in through the real ClientLogin and UserLogin screens against the
 * fake server. clientLogin and userLogin reset toasts, fill the two fields and click login, and
 * shown then waits for the toast that attempt produced. signedInClient completes a client login,
 * takes the intent it started and launches UserLogin, which every user-login test needs first.
 * Assertions read stored values through prefs and a fresh SessionManager, and server-side records
 * such as the set of opened sessions.
 */
package com.syrivan.fmsmdvr

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.EditText
import com.syrivan.fmsmdvr.services.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Client login (job 3) and user login (job 4) through the real screens. */
class LoginTest : AppTest() {

    /**
     * A getter, so each read builds a new SessionManager and sees whatever the screens last
     * stored.
     */
    private val session get() = SessionManager(app)

    /** Types into the client login and taps Login, with the toasts reset. */
    private fun clientLogin(screen: ClientLogin, name: String, password: String) {
        // Resetting first stops toast() from returning a message left by an earlier attempt, which
        // would let shown() return the wrong text.
        ShadowToast.reset()
        screen.findViewById<EditText>(R.id.edt_clinet_name_login).setText(name)
        screen.findViewById<EditText>(R.id.edt_client_password_login).setText(password)
        screen.findViewById<android.view.View>(R.id.btn_client_login).performClick()
    }

    private fun userLogin(screen: UserLogin, name: String, password: String) {
        ShadowToast.reset()
        screen.findViewById<EditText>(R.id.edt_username_login).setText(name)
        screen.findViewById<EditText>(R.id.edt_user_password_login).setText(password)
        screen.findViewById<android.view.View>(R.id.btn_user_login).performClick()
    }

    /** The toast the last action showed, waited for. */
    private fun shown(): String? {
        // The toast can appear after the click returns, so it is polled until one exists.
        waitUntil { toast() != null }
        return toast()
    }

    private fun signedInClient(client: String, password: String): UserLogin {
        val screen = launch(ClientLogin::class.java)
        clientLogin(screen, client, password)
        // Waits for the client login to finish by taking the intent it started; UserLogin is then
        // launched directly rather than from that intent.
        started(screen)
        return launch(UserLogin::class.java)
    }

    @Test
    fun clientLoginStoresClientAndOpensUserLogin() {
        // switchToClient is set beforehand so the test can check that a successful client login
        // clears it to an empty string.
        prefs.setSharedPreference("switchToClient", "true")
        val screen = launch(ClientLogin::class.java)
        clientLogin(screen, "northfleet", "Nf#2024pass")
        assertEquals(UserLogin::class.java.name, started(screen).component?.className)
        assertTrue(screen.isFinishing)
        assertEquals("true", prefs.getSharedPrefernce("isClientLogin"))
        // The stored base URL is the fake server's URL with the client name as a path segment.
        assertEquals(server.url("northfleet/"), prefs.getSharedPrefernce("baseUrl"))
        assertEquals("", prefs.getSharedPrefernce("switchToClient"))
        assertEquals("en", session.languageId)
        assertEquals("127.0.0.1", session.mdvripaddress)
        assertTrue(session.fcmEnabled)
        assertTrue(session.mdvrEnabled)
        assertTrue(session.passwordValidation)
    }

    /**
     * Rejections come in this order: empty name, then empty password, then wrong credentials. None
     * of them sets isClientLogin or starts a screen.
     */
    @Test
    fun clientLoginRejectsEmptyAndWrongInputAndStoresFlagsOff() {
        val screen = launch(ClientLogin::class.java)
        clientLogin(screen, "", "Nf#2024pass")
        assertEquals(app.getString(R.string.Client_name_should_not_be_empty), shown())
        clientLogin(screen, "northfleet", "")
        assertEquals(app.getString(R.string.Password_should_not_be_empty), shown())
        // This password is valid for another client but fails for this one, so credentials are
        // checked per client.
        clientLogin(screen, "northfleet", "Hm@mixer55")
        assertEquals(app.getString(R.string.Please_enter_valid_clientname_and_password), shown())
        assertEquals("", prefs.getSharedPrefernce("isClientLogin"))
        assertNull(shadowOf(screen).nextStartedActivity)

        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        // With no active network the screen shows the no-internet toast. The earlier network info
        // is put back so the rest of the test can reach the server.
        shadowOf(cm).setActiveNetworkInfo(null)
        clientLogin(screen, "northfleet", "Nf#2024pass")
        assertEquals(app.getString(R.string.nointernet), shown())
        shadowOf(cm).setActiveNetworkInfo(network)

        // A client with push, MDVR and password validation off, after one with them on.
        clientLogin(screen, "northfleet", "Nf#2024pass")
        started(screen)
        // A second client login overwrites the flags stored by the first, so the values checked
        // below come only from harbourmix.
        val again = launch(ClientLogin::class.java)
        clientLogin(again, "harbourmix", "Hm@mixer55")
        started(again)
        assertEquals(server.url("harbourmix/"), prefs.getSharedPrefernce("baseUrl"))
        assertEquals("", session.mdvripaddress)
        assertFalse(session.fcmEnabled)
        assertFalse(session.mdvrEnabled)
        assertFalse(session.passwordValidation)
    }

    @Test
    fun userLoginStoresUserAndOpensHome() {
        val screen = signedInClient("northfleet", "Nf#2024pass")
        userLogin(screen, "asha.k", "Asha@12345")
        assertEquals(HomeActivity::class.java.name, started(screen).component?.className)
        assertTrue(screen.isFinishing)
        assertEquals("true", prefs.getSharedPrefernce("isUserLogin"))
        assertEquals("1001", prefs.getSharedPrefernce("userId"))
        assertEquals("asha.k", prefs.getSharedPrefernce("userName"))
        assertEquals("1001", session.userId)
        assertFalse(session.isXTRAMIX)
        // server.sessions records the user ids that logged in, which shows the login reached the
        // server.
        assertTrue("1001" in server.sessions)
    }

    @Test
    fun userLoginChecksFieldsAndPasswordRules() {
        val screen = signedInClient("northfleet", "Nf#2024pass")
        userLogin(screen, "", "Asha@12345")
        assertEquals(app.getString(R.string.User_name_should_not_be_empty), shown())
        userLogin(screen, "asha.k", "")
        assertEquals(app.getString(R.string.Password_should_not_be_empty), shown())
        val length = app.getString(R.string.Password_must_contain_atleast_10_to_15_characters)
        val kinds = app.getString(R.string.Password_must_contain_atleast_One_Upper_Case_character_One_Lower_Case_character_and_One_Special_Character)
        // Each case is rejected on the device. Lengths 9 and 16 fall outside the 10 to 15 rule.
        // The four 10-character passwords lack, in turn, an uppercase letter, a lowercase letter,
        // a digit and a special character, and all get the same message.
        for ((password, message) in listOf("Asha@1234" to length, "Asha@12345678901" to length,
                "asha@12345" to kinds, "ASHA@12345" to kinds, "Asha@bcdef" to kinds, "Asha012345" to kinds)) {
            userLogin(screen, "asha.k", password)
            // The password is the assertion message, so a failure names the case that broke.
            assertEquals(password, message, shown())
        }
        // No session was opened, so none of the rejected passwords reached the server.
        assertTrue(server.sessions.isEmpty())
        // A valid password of the wrong user reaches the server and gets its failure message.
        userLogin(screen, "asha.k", "Ravi@12345")
        // This text comes from the server's failure response, not from a string resource.
        assertEquals("Invalid username or password", shown())
        assertEquals("", prefs.getSharedPrefernce("isUserLogin"))
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun userLoginWithoutValidationSendsAnyPasswordAndStoresXmix() {
        // This client has password validation off, so a short lowercase password skips the local
        // rules and is refused by the server instead.
        val screen = signedInClient("harbourmix", "Hm@mixer55")
        userLogin(screen, "kenji.t", "kenji")
        assertEquals("Invalid username or password", shown())
        userLogin(screen, "kenji.t", "Kenji@1234")
        assertEquals(HomeActivity::class.java.name, started(screen).component?.className)
        assertEquals("2001", session.userId)
        assertTrue(session.isXTRAMIX)
    }

    @Test
    fun switchToClientAsksThenReturnsToClientLogin() {
        val screen = signedInClient("northfleet", "Nf#2024pass")
        // The switch button asks first. Negative closes the dialog, leaves the screen open and
        // starts nothing.
        screen.findViewById<android.view.View>(R.id.btn_swithch_to_client).performClick()
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.Are_you_sure_to_switch_the_client), shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { !dialog.isShowing }
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(screen.isFinishing)

        screen.findViewById<android.view.View>(R.id.btn_swithch_to_client).performClick()
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Confirming starts ClientLogin with FLAG_ACTIVITY_CLEAR_TOP, finishes this screen and
        // stores switchToClient, which Splash then follows back to client login, as StartTest
        // checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val next: Intent = started(screen)
        assertEquals(ClientLogin::class.java.name, next.component?.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(screen.isFinishing)
        assertEquals("true", prefs.getSharedPrefernce("switchToClient"))
    }
}
