/*
 * Checks the Alerts screen after signing in: the list built from the server's five alerts, the
 * search box, the click into LocateVehicle, the alert type filter, and pull to refresh. Search and
 * filter both change the adapter's rows, so the tests read row views and the adapter count after
 * each change, laying the list out tall enough that every row is bound.
 */
package com.syrivan.fmsmdvr

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import adapter.AlertsAdapter
import model.AlertsModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Alerts (job 4). */
class AlertsTest : AppTest() {

    private fun alerts(): Alerts {
        signIn()
        val alerts = launch(Alerts::class.java)
        // The list fills after an asynchronous reply, so the looper runs until all five rows are
        // there.
        waitUntil { adapter(alerts).itemCount == 5 }
        return alerts
    }

    private fun adapter(alerts: Alerts) = alerts.findViewById<RecyclerView>(R.id.alerts_list_recyclerview).adapter as AlertsAdapter

    private fun title(alerts: Alerts) = alerts.findViewById<TextView>(R.id.toolbar_text).text.toString()

    /** Opens the type filter; returns the dialog and its list. */
    private fun filter(alerts: Alerts): Pair<AlertDialog, ListView> {
        alerts.findViewById<View>(R.id.txt_filter).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Laid out, so its rows (which set the checks) are made.
        dialog.listView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        dialog.listView.layout(0, 0, 1000, 5000)
        return dialog to dialog.listView
    }

    /**
     * Indexes of the checked rows in the dialog's list, in ascending order.
     */
    private fun ListView.checked() = (0 until adapter.count).filter { isItemChecked(it) }

    @Test
    fun alertsLoadDecryptedSearchAndOpenLocateVehicle() {
        val alerts = alerts()
        // The title counts the rows shown.
        assertEquals("Recent Alerts ( 5 )", title(alerts))
        val rows = rows(alerts, R.id.alerts_list_recyclerview)
        assertEquals(listOf("Overspeed", "Harsh Braking", "Panic Button", "Geofence Exit", "Idle Too Long"), rows.map { it.text(R.id.txtAlert) })
        val first = rows[0]
        assertEquals(listOf("NF-01-AB-1101", "14/05/2024 09:12:40", "92", "Ring Road, Sector 4, Lakeview", "Arun Pillai", "9000000101", "ON", "24", "61", "00:01:20"),
            listOf(R.id.txtVehicleNoAlertList, R.id.txtDateTime, R.id.txtSpeedAlertList, R.id.txtLocation, R.id.txtUserNameAlertList,
                R.id.txtMobileAlertList, R.id.txtACStatusAlertList, R.id.txtTemperatureAlertList, R.id.txtFuelLeveldetail,
                R.id.txtDurationAlertList).map { first.text(it) })
        // The fifth alert shows "NA" for fuel and temperature where the first shows numbers.
        assertEquals("NA", rows[4].text(R.id.txtFuelLeveldetail))
        assertEquals("NA", rows[4].text(R.id.txtTemperatureAlertList))

        val search = alerts.findViewById<EditText>(R.id.edt_search_alert)
        // Matching ignores case, and an empty query brings back all five rows.
        assertSearches(search, alerts.findViewById(R.id.alerts_list_recyclerview), "ab-1101" to 2, "MEERA" to 1, "zzz" to 0, "" to 5)
        search.setText("arun")
        // The click index counts the rows left by the search, so row 1 here is the second matching
        // alert, and its model travels in the intent as "list".
        rows(alerts, R.id.alerts_list_recyclerview)[1].performClick()
        val next = started(alerts)
        assertEquals(LocateVehicle::class.java.name, next.component?.className)
        assertEquals("alerts", next.getStringExtra("from"))
        assertEquals("Panic Button", (next.getSerializableExtra("list") as AlertsModel).alerttype)
    }

    @Test
    fun typeFilterKeepsTheCheckedTypesUntilRefresh() {
        val alerts = alerts()
        val (dialog, list) = filter(alerts)
        assertEquals(listOf("Overspeed", "Harsh Braking", "Panic Button", "Geofence Exit", "Idle Too Long"),
            (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        assertEquals(emptyList<Int>(), list.checked())
        // Each item click toggles that type's check.
        list.performItemClick(null, 0, 0)
        list.performItemClick(null, 1, 1)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !dialog.isShowing }
        // Only checked types stay listed, in their original order.
        assertEquals(listOf("Overspeed", "Harsh Braking"), rows(alerts, R.id.alerts_list_recyclerview).map { it.text(R.id.txtAlert) })
        assertTrue(title(alerts), title(alerts).endsWith("( 2 )"))

        // The search runs within the checked types.
        alerts.findViewById<EditText>(R.id.edt_search_alert).setText("meera")
        assertEquals(listOf("Harsh Braking"), rows(alerts, R.id.alerts_list_recyclerview).map { it.text(R.id.txtAlert) })

        val (again, checked) = filter(alerts)
        // Reopening shows the earlier choices still checked; cancelling leaves the filter as it
        // was.
        assertEquals(listOf(0, 1), checked.checked())
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { !again.isShowing }

        // Pull to refresh loads the alerts again and forgets the filter and the search.
        val before = adapter(alerts).alertlist
        alerts.onRefresh()
        // Five rows alone would also appear if only the filter were cleared, so the wait also
        // needs a different first object in alertlist, showing the alerts were fetched again.
        waitUntil { adapter(alerts).itemCount == 5 && adapter(alerts).alertlist[0] !== before.getOrNull(0) }
        assertEquals("", alerts.findViewById<EditText>(R.id.edt_search_alert).text.toString())
        // The filter dialog opens with nothing checked after the reload.
        assertEquals(emptyList<Int>(), filter(alerts).second.checked())
    }
}
