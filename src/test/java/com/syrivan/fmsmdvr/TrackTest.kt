/*
 * Checks the live-tracking screen against the default account's six-vehicle fleet. Each test reads
 * the screen's GoogleMap through its map fragment: the markers, their icons, the camera target and
 * zoom. It also reads the vehicle spinner and the info panel. The screen loads asynchronously, so
 * every check that follows a load or a tap first waits on a condition. The third test signs in to
 * a three-vehicle account to check the case where a filter finds no vehicles.
 */
package com.syrivan.fmsmdvr

import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import kotlinx.android.synthetic.main.activity_track.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class TrackTest : AppTest() {

    /**
     * The fragment with id location_map hands out one map for its whole life, so the same map
     * object still holds the markers after a refresh.
     */
    private fun TrackActivity.map(): GoogleMap =
        (supportFragmentManager.findFragmentById(R.id.location_map) as SupportMapFragment).googleMap

    /**
     * Matches on the marker title, which is the vehicle number; first throws when no marker has
     * that title.
     */
    private fun TrackActivity.marker(vehicleNo: String): Marker = map().markers.first { it.title == vehicleNo }

    /**
     * Gives 0 for a bitmap icon and null when the marker has no icon.
     */
    private fun Marker.iconId() = icon?.resourceId

    /** Drawn from a bitmap: the enlarged icons are drawn that way, the normal ones are resources. */
    private fun Marker.enlarged() = icon?.bitmap != null

    /**
     * Reads every adapter entry by index, including the prompt that fills position 0.
     */
    private fun TrackActivity.spinnerItems() = (0 until spnr_vehicle_number_track.adapter.count).map { spnr_vehicle_number_track.adapter.getItem(it) }

    /**
     * Six is the size of the default account's fleet, so opened does not fit the three-vehicle
     * sign-in below.
     */
    private fun TrackActivity.opened(): TrackActivity = also { waitUntil { map().markers.size == 6 } }

    @Test
    fun tracksFleetAndOpensTripsOfChosenVehicle() {
        signIn()
        val track = launch(TrackActivity::class.java).opened()
        val map = track.map()
        assertEquals("Track (6)", track.text_title_track.text.toString())
        assertEquals(listOf("NF-01-AB-1101", "NF-01-AB-1102", "NF-01-AB-1103", "NF-01-AB-1104", "NF-01-AB-1105", "NF-01-AB-1106"),
            map.markers.map { it.title })
        // Only the first five markers have their icons checked; each one shows a different status
        // icon.
        assertEquals(listOf(R.drawable.marker_moving, R.drawable.marker_idle, R.drawable.marker, R.drawable.marker_inactive,
            R.drawable.marker_fleet_inactive), map.markers.take(5).map { it.iconId() })
        // The camera fits the markers: it centres on their bounds.
        val lats = map.markers.map { it.position.latitude }
        val lngs = map.markers.map { it.position.longitude }
        // newLatLngBounds centres the camera on the bounds' centre. For example, latitudes 21.1
        // and 21.3 put the target at 21.2.
        assertEquals((lats.minOrNull()!! + lats.maxOrNull()!!) / 2, map.cameraTarget.latitude, 1e-9)
        assertEquals((lngs.minOrNull()!! + lngs.maxOrNull()!!) / 2, map.cameraTarget.longitude, 1e-9)
        // A prompt, then "driver (vehicle)" in the same order as the markers.
        assertEquals(listOf("Select Vehicle Number / Driver Name", "Arun Pillai (NF-01-AB-1101)", "Meera Joshi (NF-01-AB-1102)",
            "Karan Shah (NF-01-AB-1103)", "Farah Ali (NF-01-AB-1104)", "Dev Rao (NF-01-AB-1105)", "Lina Thomas (NF-01-AB-1106)"),
            track.spinnerItems())
        // The info panel stays hidden until a vehicle is chosen.
        assertEquals(View.GONE, track.layout_info.visibility)

        // Choosing a vehicle in the spinner.
        track.spnr_vehicle_number_track.setSelection(2)
        // setSelection(2) skips the prompt at index 0 and picks Meera Joshi's 1102.
        waitUntil { track.layout_info.visibility == View.VISIBLE }
        assertEquals("NF-01-AB-1102::Van 1102", track.txtVehicleNO.text.toString())
        assertEquals(listOf("ON", "0 Km/hr", "14/05/2024 10:01:50", "Meera Joshi", "9000000102", "Depot Gate 2, Lakeview", "26", "OFF", "44", "00:12:30"),
            listOf(track.txtIgnition, track.txtSpeed, track.txtTrackTime, track.txtDriverName, track.txtMobileNo, track.txtAddress,
                track.txtTemperatureTrack, track.txtACStatusTrack, track.txtFuelLevel, track.txtDuration).map { it.text.toString() })
        assertTrue(track.marker("NF-01-AB-1102").enlarged())
        // The camera centres on the chosen vehicle and zooms to 15.
        assertEquals(21.1855, map.cameraTarget.latitude, 1e-9)
        assertEquals(15f, map.cameraZoom)

        // Tapping another marker: its values, it enlarged, the one chosen before restored.
        assertTrue(map.clickMarker(track.marker("NF-01-AB-1101")))
        assertEquals("NF-01-AB-1101::Tipper 1101", track.txtVehicleNO.text.toString())
        assertEquals("46 Km/hr", track.txtSpeed.text.toString())
        assertEquals("Arun Pillai", track.txtDriverName.text.toString())
        assertTrue(track.marker("NF-01-AB-1101").enlarged())
        // The previously chosen vehicle gets its resource icon back instead of the enlarged
        // bitmap.
        assertEquals(R.drawable.marker_idle, track.marker("NF-01-AB-1102").iconId())
        assertEquals(21.1702, map.cameraTarget.latitude, 1e-9)

        // The trips button opens Trips for the chosen vehicle, as Trips reads it.
        track.btn_trips_track_activity.performClick()
        val trips = started(track)
        assertEquals(Trips::class.java.name, trips.component?.className)
        // The extra carries the tapped 1101, not the 1102 chosen earlier in the spinner.
        assertEquals("NF-01-AB-1101", trips.getStringExtra("vehicleNo"))

        // Refresh reloads: the panel closes and the markers are drawn anew.
        val before = map.markers.map { it.id }
        track.image_refresh_track.performClick()
        // The panel closes at once, before the reload finishes.
        assertEquals(View.GONE, track.layout_info.visibility)
        waitUntil { map.markers.size == 6 && map.markers.none { it.id in before } }
        assertEquals(R.drawable.marker_moving, track.marker("NF-01-AB-1101").iconId())
        // The prompt plus six vehicles again.
        assertEquals(7, track.spinnerItems().size)
    }

    @Test
    fun menuFiltersLoadTheirVehiclesWithTheirIcons() {
        signIn()
        val track = launch(TrackActivity::class.java).opened()
        val map = track.map()
        // Each filter in the overflow menu is expected to leave exactly one vehicle, drawn with
        // that status's icon.
        val filters = listOf(
            Triple(R.id.mnu_moving, "NF-01-AB-1101", R.drawable.marker_moving),
            Triple(R.id.mnu_idle, "NF-01-AB-1102", R.drawable.marker_idle),
            Triple(R.id.mnu_stopdped, "NF-01-AB-1103", R.drawable.marker),
            Triple(R.id.mnu_inactive, "NF-01-AB-1104", R.drawable.marker_inactive),
            Triple(R.id.mnu_out_of_service, "NF-01-AB-1105", R.drawable.marker_fleet_inactive))
        for ((item, vehicleNo, icon) in filters) {
            assertTrue(shadowOf(track).clickMenuItem(item))
            waitUntil { map.markers.map { it.title } == listOf(vehicleNo) }
            // The vehicle number is the failure message, so a failure names the filter that broke.
            assertEquals(vehicleNo, icon, map.markers[0].iconId())
            assertEquals("Track (1)", track.text_title_track.text.toString())
            // The prompt plus the one filtered vehicle.
            assertEquals(2, track.spinnerItems().size)
            assertTrue(map.clickMarker(map.markers[0]))
            assertTrue(vehicleNo, map.markers[0].enlarged())
        }
        // Under a filter a tapped marker is enlarged too; going back to all closes the panel.
        assertTrue(map.clickMarker(map.markers[0]))
        assertTrue(map.markers[0].enlarged())
        assertEquals("NF-01-AB-1105::Bus 1105", track.txtVehicleNO.text.toString())
        // A vehicle with no temperature reading shows NA.
        assertEquals("NA", track.txtTemperatureTrack.text.toString())
        assertTrue(shadowOf(track).clickMenuItem(R.id.mnu_all))
        assertEquals(View.GONE, track.layout_info.visibility)
        waitUntil { map.markers.size == 6 }
        assertEquals("Track (6)", track.text_title_track.text.toString())
    }

    @Test
    fun filterWithoutVehiclesShowsMessageAndWideView() {
        signIn("harbourmix", "Hm@mixer55", "kenji.t", "Kenji@1234")
        // Not opened(), because that would wait for six markers.
        val track = launch(TrackActivity::class.java)
        val map = track.map()
        waitUntil { map.markers.size == 3 }
        assertEquals("Track (3)", track.text_title_track.text.toString())
        assertTrue(shadowOf(track).clickMenuItem(R.id.mnu_stopdped))
        // The empty result is reported only by a toast.
        waitUntil { toast() == "No records found" }
        assertEquals("Track (0)", track.text_title_track.text.toString())
        assertTrue(map.markers.isEmpty())
        // With no markers to fit, the camera moves to a fixed wide view at zoom 3.5.
        assertEquals(20.5937, map.cameraTarget.latitude, 1e-9)
        assertEquals(78.9629, map.cameraTarget.longitude, 1e-9)
        assertEquals(3.5f, map.cameraZoom)
        assertEquals(0, track.spinnerItems().size)
        // The spinner is emptied and collapsed to zero height.
        assertEquals(0, track.spnr_vehicle_number_track.layoutParams.height)
    }
}
