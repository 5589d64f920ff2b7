/*
 * Robolectric tests for the dashboard screen and the per-status vehicle list it opens. Each test
 * signs in as a fixture user against the shared test server and launches the screen. It waits for
 * the load to settle, then checks the toolbar total, the pie chart's slices and colours, and the
 * status rows. Taps on the pie are computed from angles on a fixed 400x400 chart. The selected
 * status travels between screens through the static HomeActivity.mSeletedListtype: tests read it
 * after a tap and write it before launching the detail list.
 */
package com.syrivan.fmsmdvr

import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import model.VehicleStatus
import org.achartengine.GraphicalView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import services.FireBaseMessagingServices

/** Dashboard (job 1) and vehicles by status (job 2). */
class DashboardTest : AppTest() {

    private fun home(): HomeActivity {
        // Waits for either outcome of the dashboard load, a chart or a toast, so the failure case
        // does not wait forever for a chart that never comes.
        val home = launch(HomeActivity::class.java)
        waitUntil { chart(home) != null || toast() != null }
        return home
    }

    /**
     * getChildAt(0) gives null while the chart box is empty, and the nullable cast lets callers
     * use that as "no chart yet".
     */
    private fun chart(home: HomeActivity) = home.findViewById<LinearLayout>(R.id.chart).getChildAt(0) as GraphicalView?

    /** A tap at [degrees] clockwise from 3 o'clock, half way out on the pie (the view sized 400x400 first). */
    private fun tap(chart: GraphicalView, degrees: Double) {
        // Measuring and laying out at exactly 400x400 gives the chart a known box, so the pie
        // centre the tap maths assumes, (200,200), is where the pie is drawn.
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        chart.layout(0, 0, 400, 400)
        val a = Math.toRadians(degrees)
        // Screen y grows downward, so positive angles run clockwise from 3 o'clock; 150 degrees
        // gives x = 200 + 70·cos150 ≈ 139.4 and y = 200 + 70·sin150 = 235, lower left of centre.
        val x = (200 + 70 * Math.cos(a)).toFloat()
        val y = (200 + 70 * Math.sin(a)).toFloat()
        // Down and up share one downTime and are 50 ms apart, so they form a single short click at
        // one point.
        val t = SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * One renderer per slice, read in slice order.
     */
    private fun sliceColors(chart: GraphicalView) =
        (0 until chart.renderer.seriesRendererCount).map { chart.renderer.getSeriesRendererAt(it).color }

    @Test
    fun dashboardLoadsCountsChartAndOpensTheTappedStatus() {
        signIn()
        // A fresh token is delivered before the dashboard starts, so the dashboard's startup
        // upload carries it.
        Robolectric.buildService(FireBaseMessagingServices::class.java).create().get().onNewToken("token-t7")
        val home = home()
        // The token upload and the version upload for user 1001 are separate requests; the test
        // waits for both before asserting.
        waitUntil { server.tokens["1001"] != null && server.versions["1001"] != null }
        assertEquals("token-t7", server.tokens["1001"]!!["deviceToken"])
        assertEquals("1.1.10", server.tokens["1001"]!!["appSubVersion"])
        assertEquals("1.1.10", server.versions["1001"]!!["appSubVersion"])

        // The total, 6, is the sum of six status counts of 1 each.
        assertEquals("Dashboard ( Fleet Total - 6 )", home.findViewById<Toolbar>(R.id.toolbar).title.toString())
        val chart = chart(home)!!
        assertEquals(View.VISIBLE, chart.visibility)
        // Every status has a vehicle, so each of the six gets a slice.
        assertEquals(6, chart.series.itemCount)
        assertEquals(listOf("Moving", "Idle", "Stopped", "Inactive", "Out Of Service", "Not Polling"),
            rows(home, R.id.recyclerviewVehicleStatus).map { it.text(R.id.lstTxtStatus) })
        assertTrue(rows(home, R.id.recyclerviewVehicleStatus).all { it.text(R.id.lstTxtNoOfVehicle) == "1" })

        // Six equal slices of 60 degrees: the third is Stopped.
        tap(chart, 150.0)
        assertEquals(PieChartVehicleDetails::class.java.name, started(home).component?.className)
        assertEquals("S", HomeActivity.mSeletedListtype)

        // Pull to refresh loads again: a new chart, the same six rows.
        home.onRefresh()
        // Identity, not equality: refresh must build a new chart view in place of the old one.
        waitUntil { chart(home) !== chart }
        assertEquals(6, rows(home, R.id.recyclerviewVehicleStatus).size)
        assertTrue(!home.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipe_to_refresh_home).isRefreshing)
    }

    @Test
    fun zeroStatusesGetARowButNoSliceAndSlicesKeepTheirStatus() {
        signIn(user = "ravi.m", userPassword = "Ravi@12345")
        val home = home()
        assertEquals("Dashboard ( Fleet Total - 2 )", home.findViewById<Toolbar>(R.id.toolbar).title.toString())
        val chart = chart(home)!!
        // Only the two non-zero statuses get slices, while all six statuses still get rows.
        assertEquals(2, chart.series.itemCount)
        // The colours are those of Moving and Idle, so a slice keeps its status colour even when
        // the statuses before it in the list are missing.
        assertEquals(listOf(Color.parseColor("#0cc003"), Color.parseColor("#ffb848")), sliceColors(chart))
        assertEquals(listOf("1", "1", "0", "0", "0", "0"),
            rows(home, R.id.recyclerviewVehicleStatus).map { it.text(R.id.lstTxtNoOfVehicle) })

        // Half the pie each: Moving from 0 to 180 degrees, Idle from 180 to 360.
        tap(chart, 270.0)
        // Consuming each started intent keeps the queue empty, which the off-pie check below
        // depends on.
        started(home)
        assertEquals("I", HomeActivity.mSeletedListtype)
        tap(chart, 90.0)
        started(home)
        assertEquals("M", HomeActivity.mSeletedListtype)
        // A touch off the pie opens nothing.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2f, 2f, 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2f, 2f, 0))
        assertNull(shadowOf(home).nextStartedActivity)
        // A list row (one per status) selects its own status.
        rows(home, R.id.recyclerviewVehicleStatus)[2].performClick()
        assertEquals("S", HomeActivity.mSeletedListtype)
    }

    @Test
    fun failureReplyShowsItsMessageAndPushOffSendsNoToken() {
        signIn(user = "guest.n", userPassword = "Guest@12345")
        val home = home()
        // The server's failure text is replaced by the localized No_Records_found string.
        assertEquals(app.getString(R.string.No_Records_found), toast())
        assertEquals("Dashboard", home.findViewById<Toolbar>(R.id.toolbar).title.toString())
        // A failed load adds no chart, and the title has no total.
        assertEquals(0, home.findViewById<LinearLayout>(R.id.chart).childCount)

        signIn("harbourmix", "Hm@mixer55", "kenji.t", "Kenji@1234")
        home()
        // The failed-load user, 1003, still had its app version uploaded, while the push-off
        // client's user 2001 sent neither token nor version.
        assertTrue("1003" in server.versions)
        assertTrue("2001" !in server.tokens && "2001" !in server.versions)
    }

    @Test
    fun vehiclesByStatusListSearchAndOpenLocateVehicle() {
        signIn()
        // Set before launch because the detail list reads the selected status when it starts.
        HomeActivity.mSeletedListtype = "S"
        val details = launch(PieChartVehicleDetails::class.java)
        val list = details.findViewById<RecyclerView>(R.id.vehicle_detail_list)
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("Stopped Vehicle List ( 1 )", details.findViewById<TextView>(R.id.text_title).text.toString())
        val row = rows(details, R.id.vehicle_detail_list)[0]
        assertEquals("NF-01-AB-1103", row.text(R.id.txt_vehicleno_pi_detail))
        assertEquals("Karan Shah", row.text(R.id.txtUserNameDashboardList))
        // A vehicle without a temperature reading shows NA.
        assertEquals("NA", row.text(R.id.txtTemperatureDashboardList))

        val search = details.findViewById<EditText>(R.id.edt_search_piechart_detail)
        // Each pair is a query and the expected row count: vehicle number and user name match
        // without regard to case, "1101" matches nothing because only the Stopped vehicle is
        // listed, and an empty query restores the full list.
        assertSearches(search, list, "ab-1103" to 1, "KARAN" to 1, "1101" to 0, "meera" to 0, "" to 1)
        // Filtering to one row first makes row 0 the vehicle being opened.
        search.setText("karan")
        rows(details, R.id.vehicle_detail_list)[0].performClick()
        val next = started(details)
        assertEquals(LocateVehicle::class.java.name, next.component?.className)
        assertEquals("pichart", next.getStringExtra("from"))
        assertEquals("NF-01-AB-1103", (next.getSerializableExtra("list") as VehicleStatus).vehicleno)

        // Pull to refresh offline: the message, and the spinner stops.
        refreshOffline(details, details.findViewById(R.id.swipe_to_refresh_pichart_details))
    }
}
