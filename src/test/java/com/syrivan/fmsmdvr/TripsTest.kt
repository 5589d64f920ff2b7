/*
 * Checks the trip list and the trip-route playback screen. Trips is started with a vehicleNo
 * extra, and ViewTripsRouteAndAnimate with a vehicle number, a start, an end and a distance. A tap
 * on a trip row passes these extras from the first screen to the second. Playback is driven by
 * idling the main looper for set times, so the checks depend on one step every 800 ms. One test
 * serves extra trips relative to the current time and moves the default time zone, and it restores
 * that zone before it ends.
 */
package com.syrivan.fmsmdvr

import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class TripsTest : AppTest() {

    /**
     * Starts Trips with the vehicle number extra, the same extra the track screen sends.
     */
    private fun trips(vehicleNo: String) =
        launch(Trips::class.java, Intent(app, Trips::class.java).putExtra("vehicleNo", vehicleNo))

    private fun Trips.list() = findViewById<RecyclerView>(R.id.trip_list_recyclerview)

    /** ViewTripsRouteAndAnimate opened with the extras Trips sends for a trip. */
    private fun opened(start: String, end: String, distance: String) = Robolectric.buildActivity(ViewTripsRouteAndAnimate::class.java,
        Intent(app, ViewTripsRouteAndAnimate::class.java).putExtra("vehicleNo", "NF-01-AB-1101")
            .putExtra("startDate", start).putExtra("endDate", end).putExtra("distance", distance)).setup()

    /**
     * Returns only the activity, for tests that do not drive its lifecycle.
     */
    private fun route(start: String, end: String, distance: String) = opened(start, end, distance).get()


    private fun ViewTripsRouteAndAnimate.map(): GoogleMap =
        (supportFragmentManager.findFragmentById(R.id.trip_route_map) as SupportMapFragment).googleMap

    /**
     * performClick returns true only when a click listener ran, so this also checks that the
     * button is wired.
     */
    private fun ViewTripsRouteAndAnimate.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    @Test
    fun lastTripsLoadAndTapOpensTheTripsRoute() {
        signIn()
        val trips = trips("NF-01-AB-1101")
        val list = trips.list()
        // Two rows have to be laid out because row 1 is tapped below; the adapter itself holds all
        // ten trips.
        waitUntil { list.childCount >= 2 }
        assertEquals(10, list.adapter!!.itemCount)
        val first = list.getChildAt(0)
        assertEquals(listOf("13/05/2024 23:00:00", "13/05/2024 23:30:00", "Canal Bridge, Lakeview", "Depot Gate 2, Lakeview", "23.8 Km", "00:30:00"),
            listOf(R.id.txtStartDate, R.id.txtOffDate, R.id.txtFromPlace, R.id.txtToPlace, R.id.txtDistance, R.id.txtDurationDashboardList)
                .map { first.text(it) })

        list.getChildAt(1).performClick()
        val next = started(trips)
        assertEquals(ViewTripsRouteAndAnimate::class.java.name, next.component?.className)
        // The distance is passed as a bare number, without the " Km" the list row shows.
        assertEquals(listOf("NF-01-AB-1101", "13/05/2024 15:00:00", "13/05/2024 15:30:00", "22.5"),
            listOf("vehicleNo", "startDate", "endDate", "distance").map { next.getStringExtra(it) })
    }

    @Test
    fun refreshReplacesTheTripsAndAVehicleWithoutTripsGetsTheMessage() {
        signIn()
        val trips = trips("NF-01-AB-1101")
        val swipe = trips.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_trips)
        waitUntil { trips.list().adapter!!.itemCount == 10 }
        trips.onRefresh()
        // The refresh indicator stays on until the reload ends.
        assertTrue(swipe.isRefreshing)
        waitUntil { !swipe.isRefreshing }
        assertEquals(10, trips.list().adapter!!.itemCount)

        val none = trips("NF-01-AB-1103")
        // This screen's empty message is spelled "No Records found", and the check compares it
        // exactly.
        waitUntil { toast() == "No Records found" }
        assertEquals(0, none.list().adapter!!.itemCount)
    }

    @Test
    fun tripsUpToNowInUtcOnAPhoneElsewhereAndRefreshTakesNewTrips() {
        // The served trip times are written in UTC.
        val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
        val now = System.currentTimeMillis()
        // One trip an hour ago, one that starts 15 s from now, after the screen has opened.
        serve { data ->
            for (start in listOf(now - 3_600_000, now + 15_000)) data.getAsJsonArray("trips").add(JsonObject().apply {
                addProperty("vehicle", "NF-01-AB-1103")
                addProperty("start", utc.format(Date(start)))
                addProperty("end", utc.format(Date(start + 60_000)))
            })
        }
        val zone = TimeZone.getDefault()
        // The phone is put in a zone behind UTC. At first only the trip that has already started
        // should be listed.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            signIn()
            val trips = trips("NF-01-AB-1103")
            waitUntil { trips.list().adapter!!.itemCount == 1 }
            // Waits until 16 s after now, so the second trip has begun before the refresh; maxOf
            // keeps the wait from going below zero when that time has already passed.
            Thread.sleep(maxOf(0, now + 16_000 - System.currentTimeMillis()))
            trips.onRefresh()
            waitUntil { trips.list().adapter!!.itemCount == 2 }
        } finally {
            // Restores the default zone so that later tests run in their usual zone.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun tripRouteIsDrawnAndPlayedStoppedAndReplayed() {
        signIn()
        // The controller is kept so the activity can be paused, stopped and destroyed at the end.
        val opened = opened("13/05/2024 23:00:00", "13/05/2024 23:30:00", "23.8")
        val screen = opened.get()
        val map = screen.map()
        waitUntil { map.polylines.size == 1 }
        assertEquals("NF-01-AB-1101", screen.window.decorView.text(R.id.txt_vehicleNo_animateroute))
        assertEquals(route, map.polylines[0].points)
        // Markers come back oldest first, so the screen adds the end marker, then the start, then
        // the moving one.
        val (end, start, moving) = map.markers
        assertEquals(listOf(R.drawable.end, R.drawable.start, R.drawable.marker_moving), map.markers.map { it.icon.resourceId })
        assertAt(route.last(), end.position)
        assertAt(route[0], start.position)
        assertAt(route[0], moving.position)
        val progress = screen.findViewById<ProgressBar>(R.id.progress_bar)
        val speed = { screen.window.decorView.text(R.id.txtspeed_animateroute) }
        val time = { screen.window.decorView.text(R.id.txt_date_animateroute) }

        // Play: one segment per 800 ms, with the speed and time of the point it leaves.
        screen.click(R.id.btn_move_marker)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_stop_marker).visibility)
        // 400 ms is halfway through the first 800 ms step.
        idle(400)
        assertOnFirstSegment(moving.position)
        assertEquals("0 Km/hr" to "13/05/2024 23:00:00", speed() to time())
        // A maximum of 6 means six steps; the progress counts steps begun, so it reads 1 during
        // the first step and 2 after 1200 ms.
        assertEquals(6, progress.max)
        assertEquals(1, progress.progress)
        idle(800)
        assertEquals("32 Km/hr" to "13/05/2024 23:06:00", speed() to time())
        assertEquals(2, progress.progress)

        // Stop holds the marker where it is and leaves no step pending.
        screen.click(R.id.btn_stop_marker)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_move_marker).visibility)
        val held = moving.position
        idle(3000)
        assertEquals(held, moving.position)
        assertEquals(2, progress.progress)
        assertTrue(nothingScheduled())

        // Play again resumes to the end.
        screen.click(R.id.btn_move_marker)
        // Four steps remain, 3200 ms at 800 ms each, so 5000 ms reaches the last point.
        idle(5000)
        assertAt(route.last(), moving.position)
        assertEquals("40 Km/hr" to "13/05/2024 23:24:00", speed() to time())
        assertEquals(6, progress.progress)

        // Replay starts again from the first point.
        screen.click(R.id.btn_replay)
        idle(400)
        assertOnFirstSegment(moving.position)
        assertEquals("0 Km/hr" to "13/05/2024 23:00:00", speed() to time())
        assertEquals(1, progress.progress)
        idle(5000)
        assertAt(route.last(), moving.position)
        // Leaving the screen while it plays ends the playback.
        opened.pause().stop().destroy()
        idle(1000)
        assertTrue(nothingScheduled())
    }

    @Test
    fun replayBeforePlayStartsTheRouteAndATripWithoutPointsGetsTheMessage() {
        signIn()
        val screen = route("13/05/2024 15:00:00", "13/05/2024 15:30:00", "22.5")
        val map = screen.map()
        waitUntil { map.polylines.size == 1 }
        // Replay before any play starts from the first point and shows the stop button, the same
        // as play.
        screen.click(R.id.btn_replay)
        idle(5000)
        // Index 2 is the moving marker, following the order end, start, moving.
        assertAt(route.last(), map.markers[2].position)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_stop_marker).visibility)

        // This trip has no route points.
        val empty = route("13/05/2024 07:00:00", "13/05/2024 07:30:00", "21.2")
        waitUntil { toast() == "No records found" }
        // Lets pending posts run so that a late marker would show up before the check.
        idle(100)
        assertTrue(empty.map().markers.isEmpty())
    }
}
