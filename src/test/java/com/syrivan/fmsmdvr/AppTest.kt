package com.syrivan.fmsmdvr

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import commonclasses.AppUtils
import commonclasses.URLs
import fleetserver.FleetServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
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

    /** Restarts the server on its data file changed by [edit]; call before signing in. */
    fun serve(edit: (JsonObject) -> Unit) {
        val data = JsonParser.parseString(File(FleetServer.DEFAULT_DATA).readText()).asJsonObject.also(edit)
        val file = File.createTempFile("fleet", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        server.shutdown()
        server = FleetServer.start(file.path)
        URLs.PRODUCTION_URL = server.baseUrl
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Pulls [screen] to refresh offline: the no-internet message shows and the [swipe] spinner stops. */
    fun refreshOffline(screen: SwipeRefreshLayout.OnRefreshListener, swipe: SwipeRefreshLayout) {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        screen.onRefresh()
        assertEquals(app.getString(R.string.nointernet), toast())
        assertFalse(swipe.isRefreshing)
    }

    /** True when nothing is left waiting on the main looper. */
    fun nothingScheduled() = shadowOf(Looper.getMainLooper()).nextScheduledTaskTime == Duration.ZERO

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

    val prefs get() = AppUtils(app)

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Every row of the RecyclerView [id], laid out tall enough to bind them all. */
    fun rows(activity: Activity, id: Int): List<View> {
        val list = activity.findViewById<RecyclerView>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 20000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** Each query typed into [search] leaves its count of rows in [list]. */
    fun assertSearches(search: EditText, list: RecyclerView, vararg counts: Pair<String, Int>) {
        for ((query, count) in counts) {
            search.setText(query)
            assertEquals(query, count, list.adapter!!.itemCount)
        }
    }

    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The route points of NF-01-AB-1101's latest trip in the data file. */
    val route = listOf(LatLng(21.1855, 72.8102), LatLng(21.1822, 72.8144), LatLng(21.1789, 72.8186),
        LatLng(21.1756, 72.8228), LatLng(21.1723, 72.827), LatLng(21.169, 72.8312))

    fun assertAt(expected: LatLng, actual: LatLng) {
        assertEquals(expected.latitude, actual.latitude, 1e-9)
        assertEquals(expected.longitude, actual.longitude, 1e-9)
    }

    /** Strictly between the first two route points: the marker is on its way along the first segment. */
    fun assertOnFirstSegment(p: LatLng) {
        assertTrue("$p", p.latitude < route[0].latitude && p.latitude > route[1].latitude)
        assertTrue("$p", p.longitude > route[0].longitude && p.longitude < route[1].longitude)
    }

    /** Signs in through the real client and user login screens, as a person would. */
    fun signIn(client: String = "northfleet", clientPassword: String = "Nf#2024pass",
               user: String = "asha.k", userPassword: String = "Asha@12345") {
        val clientLogin = launch(ClientLogin::class.java)
        clientLogin.findViewById<EditText>(R.id.edt_clinet_name_login).setText(client)
        clientLogin.findViewById<EditText>(R.id.edt_client_password_login).setText(clientPassword)
        clientLogin.findViewById<View>(R.id.btn_client_login).performClick()
        started(clientLogin)
        val userLogin = launch(UserLogin::class.java)
        userLogin.findViewById<EditText>(R.id.edt_username_login).setText(user)
        userLogin.findViewById<EditText>(R.id.edt_user_password_login).setText(userPassword)
        userLogin.findViewById<View>(R.id.btn_user_login).performClick()
        started(userLogin)
    }
}
