package com.syrivan.fmsmdvr

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import commonclasses.URLs
import fleetserver.FleetServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Base of the screen tests: each test gets the fleet server stand-in on 127.0.0.1 with its data
 * file, the app pointed at it, and the permissions Splash asks for granted.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: FleetServer
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = FleetServer.start()
        URLs.PRODUCTION_URL = server.baseUrl
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    @After
    fun stopServer() = server.shutdown()

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Runs the main looper (and its clock) until [done] holds, failing after [millis]. */
    fun waitUntil(millis: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** The next activity [from] started, waited for. */
    fun started(from: Activity): Intent {
        var next: Intent? = null
        waitUntil { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Signs in through the real client and user login screens, as a person would. */
    fun signIn(client: String = "northfleet", clientPassword: String = "Nf#2024pass",
               user: String = "asha.k", userPassword: String = "Asha@12345") {
        val clientLogin = launch(ClientLogin::class.java)
        clientLogin.findViewById<EditText>(R.id.edt_clinet_name_login).setText(client)
        clientLogin.findViewById<EditText>(R.id.edt_client_password_login).setText(clientPassword)
        clientLogin.findViewById<android.view.View>(R.id.btn_client_login).performClick()
        started(clientLogin)
        val userLogin = launch(UserLogin::class.java)
        userLogin.findViewById<EditText>(R.id.edt_username_login).setText(user)
        userLogin.findViewById<EditText>(R.id.edt_user_password_login).setText(userPassword)
        userLogin.findViewById<android.view.View>(R.id.btn_user_login).performClick()
        started(userLogin)
    }
}
