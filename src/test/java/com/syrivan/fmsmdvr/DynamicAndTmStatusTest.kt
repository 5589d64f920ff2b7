/*
 * Robolectric tests for the dynamic status list and the TM status dashboard. The dynamic test
 * loads six vehicles and checks their row fields. It then filters by search and opens
 * LocateVehicle from a filtered row, and refreshes offline. The TM status test signs in as the
 * second client and checks its three-slice chart. It checks fourteen status rows, including the
 * zero ones, then refreshes both online and offline.
 */
package com.syrivan.fmsmdvr

import android.graphics.Color
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import model.DynamicModel
import org.achartengine.GraphicalView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Dynamic list (job 5) and TM status (job 6). */
class DynamicAndTmStatusTest : AppTest() {

    @Test
    fun dynamicListLoadsWithStatusSearchesAndOpensLocateVehicle() {
        signIn()
        val dynamic = launch(Dynamic::class.java)
        val list = dynamic.findViewById<RecyclerView>(R.id.dynamic_list_recyclerview)
        // Waits on the adapter count because the list loads asynchronously.
        waitUntil { list.adapter!!.itemCount == 6 }
        assertEquals("Dynamic Status ( 6 )", dynamic.findViewById<TextView>(R.id.toolbar_text).text.toString())
        val rows = rows(dynamic, R.id.dynamic_list_recyclerview)
        assertEquals(listOf("NF-01-AB-1101", "NF-01-AB-1102", "NF-01-AB-1103", "NF-01-AB-1104"), rows.take(4).map { it.text(R.id.txtvehiclenumber) })
        // Only the start of each status text is checked, so anything after the status name does
        // not matter.
        assertEquals(listOf(true, true, true, true), listOf("Moving", "Idle", "Stopped", "Inactive").mapIndexed { i, s -> rows[i].text(R.id.txtStatus).startsWith(s) })
        assertEquals(listOf("Arun Pillai", "ON", "ON", "ON", "46", "61", "24"),
            listOf(R.id.txtUserNameDynamicList, R.id.txtIgnition, R.id.txtGPS, R.id.txtACStatusDynamicList, R.id.txtSpeed,
                R.id.txtFuelLevel, R.id.txtTemperatureDynamicList).map { rows[0].text(it) })
        // The fifth vehicle reports ignition and GPS off, with no fuel or temperature reading
        // (NA).
        assertEquals(listOf("OFF", "OFF", "NA", "NA"),
            listOf(R.id.txtIgnition, R.id.txtGPS, R.id.txtFuelLevel, R.id.txtTemperatureDynamicList).map { rows[4].text(it) })

        val search = dynamic.findViewById<EditText>(R.id.edt_search_dynamic)
        // "ab-110" is part of all six vehicle numbers; "LINA" shows user-name matching ignores
        // case; an empty query gives back all six.
        assertSearches(search, list, "ab-110" to 6, "1104" to 1, "LINA" to 1, "zzz" to 0, "" to 6)
        // Narrows to one row, so row 0 is the vehicle whose extras are checked.
        search.setText("meera")
        rows(dynamic, R.id.dynamic_list_recyclerview)[0].performClick()
        val next = started(dynamic)
        assertEquals(LocateVehicle::class.java.name, next.component?.className)
        // The "from" extra tells LocateVehicle which list opened it; here the vehicle travels as a
        // DynamicModel.
        assertEquals("dynamic", next.getStringExtra("from"))
        assertEquals("NF-01-AB-1102", (next.getSerializableExtra("list") as DynamicModel).vehicleno)
        refreshOffline(dynamic, dynamic.findViewById(R.id.swipe_to_refresh_dynamic))
    }

    @Test
    fun tmStatusLoadsCountsChartAndRefreshes() {
        signIn("harbourmix", "Hm@mixer55", "kenji.t", "Kenji@1234")
        val tm = launch(TMStatus::class.java)
        val chartBox = tm.findViewById<LinearLayout>(R.id.chart)
        // The chart is the box's only child once loaded.
        waitUntil { chartBox.childCount == 1 }
        assertEquals("TM Status ( Fleet Total- 3 )", tm.findViewById<Toolbar>(R.id.toolbar).title.toString())
        val chart = chartBox.getChildAt(0) as GraphicalView
        // One vehicle in each of three statuses gives three equal slice values.
        assertEquals(listOf(1.0, 1.0, 1.0), (0 until chart.series.itemCount).map { chart.series.getValue(it) })
        // Queuing, On Route and TM Inactive, each in its own list colour.
        assertEquals(listOf("#0cc003", "#852b99", "#a52a2a").map { Color.parseColor(it) },
            (0 until chart.renderer.seriesRendererCount).map { chart.renderer.getSeriesRendererAt(it).color })

        val rows = rows(tm, R.id.recyclerviewVehicleStatus)
        assertEquals(listOf("Queuing", "Plant", "Loading", "Check Point", "On Route", "Paused", "On Site", "Unloading", "Left Site",
            "Idle", "Workshop", "Washing", "TM Inactive", "State NA"), rows.map { it.text(R.id.lstTxtStatus) })
        // All fourteen statuses have rows, but only Queuing, On Route and TM Inactive hold a
        // vehicle, which matches the three slices.
        assertEquals(listOf("1", "0", "0", "0", "1", "0", "0", "0", "0", "0", "0", "0", "1", "0"), rows.map { it.text(R.id.lstTxtNoOfVehicle) })

        tm.onRefresh()
        // The old chart is replaced, not kept: the box again holds one child, a new instance.
        waitUntil { chartBox.childCount == 1 && chartBox.getChildAt(0) !== chart }
        assertEquals(14, rows(tm, R.id.recyclerviewVehicleStatus).size)
        assertTrue(!tm.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipe_to_refresh_tmstatus).isRefreshing)
        refreshOffline(tm, tm.findViewById(R.id.swipe_to_refresh_tmstatus))
    }
}
