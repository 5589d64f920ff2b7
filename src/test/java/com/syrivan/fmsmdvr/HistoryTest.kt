/*
 * Robolectric tests for the trip history screen. Each test opens it with a vehicle number and sets
 * start and end through the date and time pickers. It presses Go, reading the validation toast or
 * waiting for the route polyline and three markers. Playback is driven by advancing the main
 * looper with idle: the moving marker, speed, date and progress bar step along the route. Stop,
 * resume, replay, a new search and leaving the screen must each leave no stray playback scheduled.
 */
package com.syrivan.fmsmdvr

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import kotlinx.android.synthetic.main.activity_history.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class HistoryTest : AppTest() {

    /** Opened as LocateVehicle's history button opens it. */
    private fun opened() = Robolectric.buildActivity(HistoryActivity::class.java,
        Intent(app, HistoryActivity::class.java).putExtra("vehicleNo", "" + "NF-01-AB-1101")).setup()

    /**
     * Used where the lifecycle controller is not needed later.
     */
    private fun history() = opened().get()

    private fun HistoryActivity.map(): GoogleMap =
        (supportFragmentManager.findFragmentById(R.id.trip_route_map_history) as SupportMapFragment).googleMap

    /** Taps the date field and picks the day, then the time, in the pickers it opens. */
    private fun pick(field: View, date: String) {
        // The text splits on '-', ' ' and ':' into five numbers; a time of 23:30 gives h = 23 and
        // min = 30.
        val (y, m, d, h, min) = date.split('-', ' ', ':').map { it.toInt() }
        field.performClick()
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Date picker months count from zero, hence m - 1.
        shadowOf(datePicker).onDateSetListenerCallback.onDateSet(datePicker.datePicker, y, m - 1, d)
        // Dismissing the date picker leaves the time picker as the latest dialog.
        datePicker.dismiss()
        val timePicker = ShadowDialog.getLatestDialog() as TimePickerDialog
        timePicker.updateTime(h, min)
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs what the time picker's OK posted before the field is read.
        idle(0)
        // The field shows the picked value in the same text form it was given.
        assertEquals(date, (field as android.widget.TextView).text.toString())
    }

    private fun HistoryActivity.go(): String? {
        // Resets first, so a null result means this press showed no message.
        ShadowToast.reset()
        goBtn.performClick()
        return toast()
    }

    @Test
    fun pickedDatesLoadTheRouteAndPlaybackMovesTheMarker() {
        signIn()
        val opened = opened()
        val screen = opened.get()
        val map = screen.map()
        assertEquals("NF-01-AB-1101", screen.txt_vehicleNo_animateroute.text.toString())
        pick(screen.startDateText, "2024-05-13 23:00")
        pick(screen.endDateText, "2024-05-13 23:30")
        // No toast: both dates passed the checks and the route request was sent.
        assertEquals(null, screen.go())
        waitUntil { map.polylines.size == 1 }
        assertEquals(route, map.polylines[0].points)
        // Marker order is end, start, then the moving one, which the destructuring below relies
        // on.
        assertEquals(listOf(R.drawable.end, R.drawable.start, R.drawable.marker_moving), map.markers.map { it.icon.resourceId })
        val (end, start, moving) = map.markers
        assertAt(route.last(), end.position)
        assertAt(route[0], start.position)
        val progress = screen.progress_bar_history

        screen.btn_move_marker.performClick()
        assertEquals(View.VISIBLE, screen.btn_stop_marker.visibility)
        // After 400 ms the first step has run: progress is 1 of 6, the speed is the first point's
        // and the marker lies on the first segment.
        idle(400)
        assertOnFirstSegment(moving.position)
        assertEquals("0 Km/hr", screen.txtspeed_animateroute_history.text.toString())
        assertEquals("13/05/2024 23:00:00", screen.txt_date_animateroute_history.text.toString())
        assertEquals(6, progress.max)
        assertEquals(1, progress.progress)
        // 800 ms more reaches the second step, with the next point's speed.
        idle(800)
        assertEquals("32 Km/hr", screen.txtspeed_animateroute_history.text.toString())
        assertEquals(2, progress.progress)

        screen.btn_stop_marker.performClick()
        assertEquals(View.VISIBLE, screen.btn_move_marker.visibility)
        val held = moving.position
        // Stopped, the marker and progress stay put and no playback task is left pending.
        idle(3000)
        assertEquals(held, moving.position)
        assertEquals(2, progress.progress)
        assertTrue(nothingScheduled())

        screen.btn_move_marker.performClick()
        // Resumed from step 2, 5 s is enough to reach the last point, with progress at its maximum
        // of 6.
        idle(5000)
        assertAt(route.last(), moving.position)
        assertEquals("13/05/2024 23:24:00", screen.txt_date_animateroute_history.text.toString())
        assertEquals(6, progress.progress)

        // Replay restarts from the first segment, not from where playback ended.
        screen.btn_replay.performClick()
        idle(400)
        assertOnFirstSegment(moving.position)
        assertEquals(1, progress.progress)
        idle(5000)
        assertAt(route.last(), moving.position)
        // Leaving the screen while it plays ends the playback.
        opened.pause().stop().destroy()
        idle(1000)
        assertTrue(nothingScheduled())
    }

    @Test
    fun datesAreCheckedBeforeLoading() {
        signIn()
        val screen = history()
        // With neither date set, the message asks for both; with only the end set, it asks for the
        // start.
        assertEquals("Please select the start and end date and time", screen.go())
        pick(screen.endDateText, "2024-05-13 23:30")
        assertEquals("Please select the start date and time", screen.go())
        val limit = "The difference between the start date and the end date should be at most 3 days"
        // A start one minute after the end gets the same limit message as a range that is too
        // long.
        pick(screen.startDateText, "2024-05-13 23:31")
        assertEquals(limit, screen.go())
        // Three days and one minute is over the limit.
        pick(screen.startDateText, "2024-05-10 23:29")
        assertEquals(limit, screen.go())
        // Exactly 3 days is within the limit: both trips' points load.
        pick(screen.startDateText, "2024-05-10 23:30")
        assertEquals(null, screen.go())
        waitUntil { screen.map().polylines.size == 1 }
        // The full three-day range takes in two trips, twelve points in all.
        assertEquals(12, screen.map().polylines[0].points.size)

        val other = history()
        pick(other.startDateText, "2024-05-13 23:00")
        // A fresh screen with only the start set asks for the end.
        assertEquals("Please select the end date and time", other.go())
    }

    @Test
    fun newSearchReplacesTheRouteAndAnEmptyRangeGetsTheMessage() {
        signIn()
        val screen = history()
        val map = screen.map()
        pick(screen.startDateText, "2024-05-13 23:00")
        pick(screen.endDateText, "2024-05-13 23:30")
        screen.go()
        waitUntil { map.polylines.size == 1 }
        screen.btn_move_marker.performClick()
        idle(1200)
        assertEquals(2, screen.progress_bar_history.progress)

        pick(screen.startDateText, "2024-05-13 15:00")
        pick(screen.endDateText, "2024-05-13 15:12")
        screen.go()
        // The new search replaces the six-point route with a three-point one and redraws the three
        // markers.
        waitUntil { map.markers.size == 3 && map.polylines.size == 1 && map.polylines[0].points.size == 3 }
        assertEquals(route.take(3), map.polylines[0].points)
        // A new search resets progress and shows the play button, stopping the playback that was
        // running.
        assertEquals(0, screen.progress_bar_history.progress)
        assertEquals(View.VISIBLE, screen.btn_move_marker.visibility)
        assertAt(route[0], map.markers[2].position)
        idle(3000)
        // 3 s later the moving marker has not moved, so the old playback is not still running.
        assertAt(route[0], map.markers[2].position)

        pick(screen.startDateText, "2024-05-12 08:00")
        pick(screen.endDateText, "2024-05-12 09:00")
        screen.go()
        waitUntil { toast() == "No records found" }
        // An empty range shows the message but leaves the previous route drawn.
        assertEquals(1, map.polylines.size)
    }
}
