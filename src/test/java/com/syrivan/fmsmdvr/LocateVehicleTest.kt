/*
 * Drives the LocateVehicle screen from four sources: the vehicles-by-status list, the dynamic
 * list, the alerts list and a push notification's pending intent. Each test launches a source
 * screen and clicks a row with open, which waits for the row to exist and returns the intent the
 * click started. That intent goes to locate, which launches LocateVehicle and waits for a map
 * marker. The helpers map, text and panel then read the map fragment and the info panel so whole
 * rows of values are compared at once. Each test calls signIn before opening any source.
 */
package com.syrivan.fmsmdvr

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import services.FireBaseMessagingServices

/** Locate vehicle (job 3), opened from each of its sources as they open it. */
class LocateVehicleTest : AppTest() {

    /** Clicks row [position] of the list [id] once it has loaded, and returns the intent that click started. */
    private fun open(from: Activity, id: Int, position: Int): Intent {
        // The list fills asynchronously, so the row at position exists only once itemCount is
        // greater than position; clicking earlier would index past the rows that rows returns.
        waitUntil { from.findViewById<RecyclerView>(id).adapter!!.itemCount > position }
        rows(from, id)[position].performClick()
        return started(from)
    }

    private fun locate(intent: Intent): LocateVehicle {
        // A click that routed to some other screen fails here as a class-name mismatch, rather
        // than later as a missing view.
        assertEquals(LocateVehicle::class.java.name, intent.component?.className)
        val locate = launch(LocateVehicle::class.java, intent)
        // The marker is a sign that loading has finished, so callers can read the panel and the
        // camera right after this returns.
        waitUntil { map(locate).markers.isNotEmpty() }
        return locate
    }


    /**
     * Each call looks the fragment up again by id, so callers can call this repeatedly instead of
     * holding the map.
     */
    private fun map(locate: LocateVehicle): GoogleMap =
        (locate.supportFragmentManager.findFragmentById(R.id.locat_vehicle_map) as SupportMapFragment).googleMap

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The panel's values, in the layout's order. */
    private fun panel(locate: LocateVehicle) = listOf(R.id.txtVehicleNOVehicle, R.id.txtIgnitionVehicle, R.id.txtSpeedVehicle,
        R.id.txtDurationLocate, R.id.txtFuelLevelLocate, R.id.txtDriverNameVehicle, R.id.txtMobileNoVehicle,
        R.id.txtACStatusVehicle, R.id.txtTemperatureVehicle, R.id.txtTrackTimeVehicle, R.id.txtAddressVehicle).map { locate.text(it) }

    /**
     * single() throws if the screen drew no marker or more than one. The camera must be centred on
     * the marker at zoom 13, which is the starting level for the zoom-button steps in the first
     * test.
     */
    private fun assertMarker(locate: LocateVehicle, lat: Double, lng: Double, icon: Int) {
        val marker = map(locate).markers.single()
        assertEquals(LatLng(lat, lng), marker.position)
        assertEquals(icon, marker.icon.resourceId)
        assertEquals(LatLng(lat, lng), map(locate).cameraTarget)
        assertEquals(13f, map(locate).cameraZoom)
    }

    @Test
    fun fromVehiclesByStatusShowsTheVehicleAndItsMapControlsWork() {
        signIn()
        // The list type is a static field set before launch, so the vehicle list is built for that
        // status group.
        HomeActivity.mSeletedListtype = "IO"
        val locate = locate(open(launch(PieChartVehicleDetails::class.java), R.id.vehicle_detail_list, 0))
        assertEquals("NF-01-AB-1105", locate.text(R.id.text_title))
        // An inactive vehicle: fuel and temperature read NA, and the marker below uses the
        // inactive fleet icon.
        assertEquals(listOf("NF-01-AB-1105::Bus 1105", "OFF", "0 Km/hr", "9 days", "NA", "Dev Rao", "9000000105", "OFF", "NA",
            "05/05/2024 11:00:00", "Service Bay 3, Eastfield"), panel(locate))
        assertMarker(locate, 21.162, 72.8555, R.drawable.marker_fleet_inactive)
        assertEquals("NF-01-AB-1105", map(locate).infoWindowView.findViewById<TextView>(R.id.txtVehicleNOInfoWindow).text.toString())

        val map = map(locate)
        // The fourth click gives the same type as the first, so the button cycles through three
        // map types and wraps around.
        val types = (1..4).map { locate.findViewById<View>(R.id.btn_map_type_locatevehicle).performClick(); map.mapType }
        assertEquals(listOf(GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_TERRAIN), types)
        // From zoom 13, plus gives 14 and two minus clicks give 12, so each button press moves the
        // zoom by exactly one level.
        locate.findViewById<View>(R.id.btn_plus_locatevehicle).performClick()
        assertEquals(14f, map.cameraZoom)
        locate.findViewById<View>(R.id.btn_minus_locatevehicle).performClick()
        locate.findViewById<View>(R.id.btn_minus_locatevehicle).performClick()
        assertEquals(12f, map.cameraZoom)

        val panel = locate.findViewById<View>(R.id.layoutInfoVehicle)
        // The crescent arrow hides the info panel; tapping the marker shows the panel again and
        // opens the marker's info window.
        locate.findViewById<View>(R.id.btn_crescent_arrow_vehicle).performClick()
        assertEquals(View.GONE, panel.visibility)
        map.clickMarker(map.markers.single())
        assertEquals(View.VISIBLE, panel.visibility)
        assertTrue(map.markers.single().isInfoWindowShown)

        // Tapping the mobile number opens the dialer with a tel: URI and does not place the call,
        // which is why ACTION_DIAL is expected.
        locate.findViewById<View>(R.id.txtMobileNoVehicle).performClick()
        val dial = shadowOf(locate).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:9000000105", dial.dataString)
    }

    /**
     * Edits the server data so two vehicles carry direction suffixes, opens the second
     * dynamic-list row, then checks status text, distances and the share, history and route
     * buttons.
     */
    @Test
    fun fromDynamicListSharesOpensHistoryAndRoute() {
        // Statuses that carry a direction.
        serve { data -> data.getAsJsonArray("vehicles").take(2).zip(listOf("Moving S", "Idle NE")) { v, s -> v.asJsonObject.addProperty("status", s) } }
        signIn()
        val dynamic = launch(Dynamic::class.java)
        // Row 1 is the vehicle whose status was set to "Idle NE", which is why the marker below is
        // the idle icon.
        val locate = locate(open(dynamic, R.id.dynamic_list_recyclerview, 1))
        // The list spells out the compass abbreviation after a dash, so "Moving S" becomes "Moving
        // - South". A status with no direction still gets the dash and an empty suffix, as the
        // third row shows.
        assertEquals(listOf("Moving - South", "Idle - North East", "Stopped - "),
            rows(dynamic, R.id.dynamic_list_recyclerview).take(3).map { it.text(R.id.txtStatus) })
        assertEquals(listOf("NF-01-AB-1102::Van 1102", "ON", "0", "00:12:30", "44", "Meera Joshi", "9000000102", "OFF", "26",
            "14/05/2024 10:01:50", "Depot Gate 2, Lakeview"), panel(locate))
        // Current and previous distances are shown as plain decimals, with no unit.
        assertEquals("31.5", locate.text(R.id.txtCurrentDistance))
        assertEquals("58.0", locate.text(R.id.txtPreviousDistance))
        assertMarker(locate, 21.1855, 72.8102, R.drawable.marker_idle)

        // Share goes through a chooser, so the real send intent is read from the chooser's
        // EXTRA_INTENT.
        locate.findViewById<View>(R.id.shareBtn).performClick()
        val chooser = shadowOf(locate).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text has one field per line: it starts with the vehicle number line, contains
        // the driver and ignition lines, and ends with a map search link built from the marker's
        // coordinates.
        assertTrue(text, text.startsWith("Vehicle Number: NF-01-AB-1102\n"))
        assertTrue(text, text.contains("Driver Name: Meera Joshi\n") && text.contains("Ignition Status: ON\n"))
        assertTrue(text, text.endsWith(": https://www.google.com/maps/search/?api=1&query=21.1855,72.8102"))

        // History receives only the vehicle number, in the "vehicleNo" extra.
        locate.findViewById<View>(R.id.historyBtn).performClick()
        val history = shadowOf(locate).nextStartedActivity
        assertEquals(HistoryActivity::class.java.name, history.component?.className)
        assertEquals("NF-01-AB-1102", history.getStringExtra("vehicleNo"))

        // Route starts a view intent with the vehicle position as the start address and an empty
        // destination.
        locate.findViewById<View>(R.id.routeBtn).performClick()
        val route = shadowOf(locate).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, route.action)
        assertEquals("http://maps.google.com/maps?saddr=21.1855,72.8102&daddr=", route.dataString)
    }

    /** Taps the alert's "Download Video" button and waits until it shows the request in progress. */
    private fun downloadVideo(locate: LocateVehicle) {
        // For an alert the routeBtn view is reused as the video button, so its label is checked
        // before the click.
        val button = locate.findViewById<TextView>(R.id.routeBtn)
        assertEquals(app.getString(R.string.download_video), button.text.toString())
        button.performClick()
        // The label change to in_progress shows the request went out, so the caller can check the
        // server's record right after.
        waitUntil { button.text.toString() == app.getString(R.string.in_progress) }
    }

    /**
     * Walks the four alert rows; each video state gives the button a different label and action.
     */
    @Test
    fun fromAlertsTheVideoButtonFollowsTheVideoState() {
        signIn()
        val alerts = launch(Alerts::class.java)
        // Newest first: 501 (video 1), 502 (video 0), 503 (video 2), 504 (no MDVR unit).
        val requested = locate(open(alerts, R.id.alerts_list_recyclerview, 1))
        // Row 1 is alert 502 with video state 0. The panel puts the alert type in the ignition
        // field and the speed without units, and share is hidden for alerts.
        assertEquals(listOf("NF-01-AB-1102::Van 1102", "Harsh Braking", "54", "00:00:05", "44", "Meera Joshi", "9000000102", "OFF",
            "26", "14/05/2024 08:47:05", "Canal Bridge, Lakeview"), panel(requested))
        assertMarker(requested, 21.1841, 72.812, R.drawable.marker)
        assertEquals(View.GONE, requested.findViewById<View>(R.id.shareBtn).visibility)
        // Requesting 502's video makes the server record that id, and it is the only id requested.
        downloadVideo(requested)
        assertEquals(setOf("502"), server.requestedVideos)

        // Video state 1 is ready: the button reads view_video and opens AlertVideoActivity.
        val ready = locate(open(alerts, R.id.alerts_list_recyclerview, 0))
        assertEquals(app.getString(R.string.view_video), ready.text(R.id.routeBtn))
        ready.findViewById<View>(R.id.routeBtn).performClick()
        assertEquals(AlertVideoActivity::class.java.name, shadowOf(ready).nextStartedActivity.component?.className)

        // State 2 already reads in_progress. Tapping it shows a confirmation dialog and sends no
        // new request, so the server still holds only 502.
        val pending = locate(open(alerts, R.id.alerts_list_recyclerview, 2))
        assertEquals(app.getString(R.string.in_progress), pending.text(R.id.routeBtn))
        pending.findViewById<View>(R.id.routeBtn).performClick()
        val notice = ShadowDialog.getLatestDialog()
        assertTrue(notice.isShowing)
        assertEquals(app.getString(R.string.download_video_server_confirmation),
            notice.findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(setOf("502"), server.requestedVideos)

        // An alert with no MDVR unit hides the video button altogether.
        val noUnit = locate(open(alerts, R.id.alerts_list_recyclerview, 3))
        assertEquals(View.GONE, noUnit.findViewById<View>(R.id.routeBtn).visibility)
    }

    /**
     * Opens ready alert 501 from the list, then pushes 502, and checks that the pushed screen
     * shows 502's own panel and download button.
     */
    @Test
    fun fromPushShowsTheAlertWithItsOwnVideoState() {
        signIn()
        // An alert with a ready video opened from the list first must not lend the push its video state.
        val ready = locate(open(launch(Alerts::class.java), R.id.alerts_list_recyclerview, 0))
        assertEquals(app.getString(R.string.view_video), ready.text(R.id.routeBtn))
        // The messaging service is built directly and fed a RemoteMessage whose message JSON
        // carries the alert type and id joined by "|".
        val service = Robolectric.buildService(FireBaseMessagingServices::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("message", """{"title":"Alert","message":"Harsh Braking|502"}""")
        }))
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The notification is posted after the message is handled, so the test polls for it.
        waitUntil { notifications.allNotifications.isNotEmpty() }
        // savedIntent is the intent wrapped in the notification's pending intent; its "from" extra
        // marks the screen as opened by push.
        val intent = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        assertEquals("alertsFCM", intent.getStringExtra("from"))
        val locate = locate(intent)
        assertEquals("NF-01-AB-1102", locate.text(R.id.text_title))
        assertEquals(listOf("NF-01-AB-1102::Van 1102", "Harsh Braking", "54", "00:00:05", "44", "Meera Joshi", "9000000102", "OFF",
            "26", "14/05/2024 08:47:05", "Canal Bridge, Lakeview"), panel(locate))
        assertMarker(locate, 21.1841, 72.812, R.drawable.marker)
        // The download request succeeds only because the button shows 502's own state 0, not the
        // ready state of 501 opened before.
        downloadVideo(locate)
        assertEquals(setOf("502"), server.requestedVideos)
    }
}
