/*
 * Shows the user's vehicles on a Google map, lets them pick one from a spinner or by tapping its
 * marker, and shows that vehicle's status in a bottom panel. A fetch encrypts the user id and the
 * listType filter, requests the status list off the main thread, decrypts each record into
 * vehiclestatusList, rebuilds the spinner entries and then asks the map fragment for the map.
 * onMapReady stores the map and draws one marker for each record whose position parses as numbers.
 * Selecting a vehicle finds its record by vehicle number, enlarges its marker, restores the
 * previously enlarged one from selectedMarker and selectedType, and zooms in. The options menu
 * changes listType and refetches, the drawer opens other screens or logs out, and onDestroy
 * disposes the subscription held in disposable.
 */
package com.syrivan.fmsmdvr

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.navigation.NavigationView
import com.syrivan.fmsmdvr.commonclasses.Encrypted
import com.syrivan.fmsmdvr.model.UserIdModel
import com.syrivan.fmsmdvr.model.VehicleStatusListModel
import com.syrivan.fmsmdvr.services.SessionManager

import commonclasses.AppUtils

import interfases.MdvrApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import model.VehicleStatus

/**
 * Serves as map callback, click handler for its own buttons, marker click listener, spinner
 * listener and drawer listener, so all of these route back into the shared fields below.
 */
@Suppress("DEPRECATION")
@SuppressLint("StaticFieldLeak")
class TrackActivity : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMarkerClickListener, AdapterView.OnItemSelectedListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Null until onMapReady runs; every map call uses ?., so calls made before then do nothing.
     */
    private var mMap: GoogleMap? = null
    private lateinit var spinner: Spinner
    /**
     * Looked up in initializeMap; getMapAsync is called on it after each successful fetch.
     */
    private var mapFragment: SupportMapFragment? = null
    /**
     * Backing list of the spinner adapter; after a successful fetch index 0 holds the placeholder,
     * so spinner position p names vehiclestatusList[p - 1].
     */
    private lateinit var vehicleNumberList: MutableList<String>
    private lateinit var adapter: ArrayAdapter<String>
    /**
     * Built on first use, which is the first status fetch.
     */
    val mdvrApiService: MdvrApiService by lazy {
        MdvrApiService.create(true, this, "")
    }
    /**
     * Decrypted records from the last fetch; the spinner, the markers and the bottom panel all
     * read from it and find records by vehicleno or by position text.
     */
    private var vehiclestatusList: MutableList<VehicleStatus> = ArrayList()
    /**
     * Holds the marker most recently added by displayMarker.
     */
    private var marker: Marker? = null
    private var bitmap: Bitmap? = null
    private var polylineList: List<LatLng>? = null
    private val COLOR_BLACK_ARGB: Long = 0xff000000
    private val POLYLINE_STROKE_WIDTH_PX: Int = 3
    private lateinit var appUtils: AppUtils
    lateinit var session: SessionManager
    private var isConnected: Boolean? = null
    private var disposable: Disposable? = null
    private val TAG = TrackActivity::class.java.simpleName
    /**
     * Markers drawn by the last displayMarker call, in record order; a new list replaces it on
     * each redraw.
     */
    private var markersList: ArrayList<Marker> = ArrayList()
    /**
     * Vehicle number of the current selection, passed to the Trips screen; stays empty until a
     * spinner entry or a marker is picked.
     */
    private var vehichleNo: String = ""
    /**
     * Filter code sent to the server and used to choose marker icons: "a" by default, while the
     * options menu sets "m", "i", "s", "ia" or "io" from its moving, idle, stopped, inactive and
     * out of service items.
     */
    private var listType: String = "a"
    private var userId: String = ""
    /**
     * Position in the map type cycle driven by the map type button; stays between 0 and 3.
     */
    private var mapTypeStep=0
    /**
     * Progress dialog shown while each status fetch runs.
     */
    private lateinit var dialog: AlertDialog
    /**
     * lat through speed hold the fields of the last record found by getSelectedVehivleDetail.
     */
    private var lat: String = ""
    private var lon: String = ""
    private var duration: String? = ""
    private var fuellevel: String? = ""
    private var ignition: String? = ""
    private var location: String? = ""
    private var speed: String? = ""
    /**
     * Zoom used when the camera focuses on one vehicle.
     */
    private val zoomLevel = 15f
    /**
     * The marker that currently shows an enlarged icon, and below it the status text used to
     * enlarge it, kept so its normal icon can be restored when another marker is selected.
     */
    private var selectedMarker: Marker? = null
    var selectedType:String?=null
    /**
     * Sets up the toolbar, drawer, buttons and spinner, then starts the first fetch with listType
     * "a".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track)
        val toolbar = findViewById<Toolbar>(R.id.main_toolbar)
        setSupportActionBar(toolbar)
        findViewById<TextView>(R.id.text_title_track).text = ""
        appUtils = AppUtils(this)
        session = SessionManager(this)
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        vehicleNumberList = ArrayList()
        spinner = findViewById(R.id.spnr_vehicle_number_track)
        val headerView =
            findViewById<NavigationView>(R.id.nav_view_track).inflateHeaderView(R.layout.nav_header_home)
        val mNavigationView = findViewById<NavigationView>(R.id.nav_view_track)
        val menu = mNavigationView.menu
        val nav_video = menu.findItem(R.id.nav_video)
        // Drawer entries follow session flags: nav_video is hidden when mdvrEnabled is false, and
        // nav_tmstatus is shown only when isXTRAMIX is true.
        if (!session.mdvrEnabled) {
            nav_video.isVisible = false
        }
        val nav_tm_alerts = menu.findItem(R.id.nav_tmstatus)
        if (session.isXTRAMIX) {
            nav_tm_alerts.isVisible = true
        } else {
            nav_tm_alerts.isVisible = false
        }
        headerView.findViewById<TextView>(R.id.nav_header_title).text =
            getString(R.string.Welcome) + " " + appUtils.getSharedPrefernce("userName")

        // Shows the installed version name; if the lookup fails, only the stack trace is printed
        // and the label is left unchanged.
        try {
            val pInfo =
                packageManager.getPackageInfo(packageName, 0)
            val versionName = pInfo.versionName
            findViewById<TextView>(R.id.version_track).text =
                getString(R.string.Version) + ": " + versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // The toggle links the toolbar's drawer icon to the drawer; syncState below sets the icon
        // to match the drawer's current state.
        val toggle = ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawer_layout_track), toolbar, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout_track).addDrawerListener(toggle)
        findViewById<DrawerLayout>(R.id.drawer_layout_track).bringToFront()
        findViewById<NavigationView>(R.id.nav_view_track).bringToFront()
        findViewById<NavigationView>(R.id.nav_view_track).requestLayout()
        findViewById<DrawerLayout>(R.id.drawer_layout_track).requestLayout()
        toggle.syncState()
        findViewById<NavigationView>(R.id.nav_view_track).setNavigationItemSelectedListener(this)

        polylineList = ArrayList()
        findViewById<View>(R.id.btn_trips_track_activity).setOnClickListener(this)
        findViewById<View>(R.id.btn_crescent_arrow).setOnClickListener(this)
        findViewById<View>(R.id.image_refresh_track).setOnClickListener(this)
        findViewById<View>(R.id.btn_map_type_trackactivity).setOnClickListener(this)
        findViewById<View>(R.id.btn_plus_trackactivity).setOnClickListener(this)
        findViewById<View>(R.id.btn_minus_trackactivity).setOnClickListener(this)
        userId = appUtils.getSharedPrefernce("userId")
        // The fetch starts before adapter and the map fragment are assigned below; this works
        // because its result is posted to the main thread and runs after onCreate returns, when
        // both exist.
        checkInternetAndFetchApi(listType)
        initializeMap()
        adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item,
            vehicleNumberList
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        spinner.onItemSelectedListener = this
    }

    /**
     * Fetches only when AppUtils reports a connection; otherwise shows a toast and leaves the
     * current list, markers and spinner unchanged.
     */
    fun checkInternetAndFetchApi(listType: String) {
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected as Boolean) {
            getVehicleStatusList(userId, listType)
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet))
        }
    }

    override fun onResume() {
        super.onResume()
        initializeMap()
    }

    /**
     * Looks up the map fragment only while no map is held; the map itself is requested later by
     * getMapAsync after a successful fetch.
     */
    private fun initializeMap() {
        if (mMap == null) {
            mapFragment = supportFragmentManager.findFragmentById(R.id.location_map) as SupportMapFragment
        }
    }

    /**
     * Both arguments are encrypted before sending, and response fields are decrypted before use.
     * Both lists are cleared on any reply, so a non-success status leaves an empty spinner and a
     * count of 0, while a network or parsing error goes to the error callback and keeps the
     * previous lists.
     */
    fun getVehicleStatusList(userid: String, listType: String) {
        dialog.show()
        val useridenc = Encrypted.encryptData(userid)
        val listTypenc = Encrypted.encryptData(listType)
        val model = VehicleStatusListModel(useridenc, listTypenc)
        // The request runs on the IO scheduler and the result arrives on the main thread, where
        // views and the map may be touched.
        disposable = mdvrApiService.getVehicleStatusList(model).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
            val status = Encrypted.decryptData(result.status)
            val message = Encrypted.decryptData(result.message)
            Log.d(TAG, "result of vehilce = = " + result.data + "  success == " + status + "  message == " + message)
            vehiclestatusList.clear()
            vehicleNumberList.clear()
            if (status == "success") {
                val spnr_device = findViewById<Spinner>(R.id.spnr_vehicle_number_track)
                val params = spnr_device.layoutParams
                params.height = 100
                // Decrypts each record in place. drivername, temperature, mobileno, isActive and
                // mdvrunitno are decrypted only when non-null; most other fields only when
                // stringValidate accepts them; any other value is kept as received.
                for (i in result.data.indices) {
                    var data = result.data[i]
                    if (data.drivername != null) {
                        data.drivername = Encrypted.decryptData(data.drivername)
                    }
                    if (stringValidate(data.slno)) {
                        data.slno = Encrypted.decryptData(data.slno)
                    }
                    if (stringValidate(data.datetime)) {
                        data.datetime = Encrypted.decryptData(data.datetime)
                    }
                    if (stringValidate(data.vehicleno)) {
                        data.vehicleno = Encrypted.decryptData(data.vehicleno)
                    }
                    if (stringValidate(data.location)) {
                        data.location = Encrypted.decryptData(data.location)
                    }

                    if (stringValidate(data.lat)) {
                        data.lat = Encrypted.decryptData(data.lat)
                    }
                    if (stringValidate(data.vehiclename)) {
                        data.vehiclename = Encrypted.decryptData(data.vehiclename)
                    }

                    if (data.temperature != null) {
                        data.temperature = Encrypted.decryptData(data.temperature)
                    }
                    val validation = Validation()
                    // acstatus is always decrypted and passed through Validation.checkValidation,
                    // and then only the exact texts "ON" and "OFF" are replaced with localized
                    // strings.
                    data.acstatus = Encrypted.decryptData(data.acstatus)
                    data.acstatus = validation.checkValidation(data.acstatus, this)
                    if (data.acstatus == "ON") {
                        data.acstatus = getString(R.string.on)
                    } else if (data.acstatus == "OFF") {
                        data.acstatus = getString(R.string.off)
                    }
                    if (stringValidate(data.lon)) {
                        data.lon = Encrypted.decryptData(data.lon)
                    }
                    if (data.mobileno != null) {
                        data.mobileno = Encrypted.decryptData(data.mobileno)
                    }
                    if (stringValidate(data.vehiclestatus)) {
                        data.vehiclestatus = Encrypted.decryptData(data.vehiclestatus)
                    }
                    if (stringValidate(data.speed)) {
                        data.speed = Encrypted.decryptData(data.speed)
                    }
                    if (stringValidate(data.ignition)) {
                        data.ignition = Encrypted.decryptData(data.ignition)
                    }

                    // A null duration or fuellevel becomes the localized NA text, so the bottom
                    // panel has text to show.
                    if (data.duration != null) {
                        data.duration = Encrypted.decryptData(data.duration)
                    } else {
                        data.duration = resources.getString(R.string.NA)
                    }

                    if (data.fuellevel != null) {
                        data.fuellevel = Encrypted.decryptData(data.fuellevel)
                    } else {
                        data.fuellevel = resources.getString(R.string.NA)
                    }

                    if (data.isActive != null) {
                        data.isActive = Encrypted.decryptData(data.isActive)
                    }
                    if (data.mdvrunitno != null) {
                        data.mdvrunitno = Encrypted.decryptData(data.mdvrunitno)
                    }
                    vehiclestatusList.add(data)
                }

                // Order matters: the list must be filled before getMapAsync, because onMapReady
                // draws markers from vehiclestatusList.
                getVehicleNumberList()
                try {
                    // getMapAsync calls onMapReady on the main thread once the map is available;
                    // each successful fetch calls it again, so markers are redrawn.
                    mapFragment?.getMapAsync(this)
                } catch (e: Exception) {
                    Log.e(TAG, e.printStackTrace().toString())
                }
                dialog.dismiss()
            } else {
                // On a non-success status the spinner height is set to 0, the server message is
                // shown (a localized text replaces "No Records found"), the map is cleared and the
                // camera jumps to a fixed point at zoom 3.5.
                dialog.dismiss()
                val spnr_device = findViewById<Spinner>(R.id.spnr_vehicle_number_track)
                val params = spnr_device.layoutParams
                params.height = 0
                if (message == "No Records found") {
                    appUtils.showToastMessage(getString(R.string.No_Records_found))
                } else {
                    appUtils.showToastMessage(message)
                }
                mMap?.clear()
                moveCamera("20.5937", "78.9629", 3.5f)
                // The cleared vehicleNumberList reaches the spinner here, since
                // getVehicleNumberList is not called on this path.
                adapter.notifyDataSetChanged()
            }
            // Title is the track string followed by the record count in brackets; twelve kept
            // records give " (12)".
            findViewById<TextView>(R.id.text_title_track).text = (getString(R.string.track) + " (" + vehiclestatusList.size + ")")
        }, {
            // On a request error only the dialog and a toast change; the lists, markers and title
            // keep their earlier state.
            Log.e(TAG, "Show error message$it")
            dialog.dismiss()
            appUtils.showToastMessage(getString(R.string.server_error))
        })
    }

    /**
     * Appends to vehicleNumberList, which the caller has just cleared: the placeholder first, then
     * one "drivername (vehicleno)" entry per record in list order. Selecting position 0 picks the
     * placeholder, which onItemSelected ignores.
     */
    fun getVehicleNumberList() {
        vehicleNumberList.add(getString(R.string.Select_vehicle_number_Driver_Name))
        for (i in vehiclestatusList.indices) {
            vehicleNumberList.add(vehiclestatusList[i].drivername + " (" + vehiclestatusList[i].vehicleno + ")")
        }
        adapter.notifyDataSetChanged()
        spinner.setSelection(0)
    }

    /**
     * True for any non-empty text other than the literal "null"; it does not check that the text
     * is numeric.
     */
    fun stringValidate(text: String): Boolean {
        return !text.isEmpty() && text != "" && text != "null"
    }

    @SuppressLint("Range")
    override fun onClick(view: View?) {
        val id = view?.id
        when (id) {
            R.id.image_notification_track -> startActivity(Intent(this, NotificationActivity::class.java))
            // Opens Trips with the current vehichleNo, which is empty until a vehicle has been
            // selected.
            R.id.btn_trips_track_activity -> {
                val tripsIntent = Intent(this, Trips::class.java)
                tripsIntent.putExtra("vehicleNo", vehichleNo)
                startActivity(tripsIntent)
            }
            R.id.btn_crescent_arrow -> {
                findViewById<LinearLayout>(R.id.layout_info).visibility = View.GONE
            }
            R.id.image_refresh_track -> {
                // Refetches with the current listType and hides the info panel.
                checkInternetAndFetchApi(listType)
                findViewById<LinearLayout>(R.id.layout_info).visibility = View.GONE
            }
            R.id.btn_map_type_trackactivity -> {
                //map type
                if (mapTypeStep == 0) {
                    mapTypeStep++
                }
                if (mapTypeStep == 1) {
                    findViewById<Button>(R.id.btn_map_type_trackactivity).setBackgroundResource(R.drawable.maptype_normal)

                    //Make terrain My Car Map
                    mMap?.mapType = GoogleMap.MAP_TYPE_TERRAIN
                    mapTypeStep++
                } else if (mapTypeStep == 2) {
                    findViewById<Button>(R.id.btn_map_type_trackactivity).setBackgroundResource(R.drawable.maptype_hybrid)

                    //Make Hybrid My Car Map
                    mMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
                    mapTypeStep++
                } else if (mapTypeStep == 3) {
                    findViewById<Button>(R.id.btn_map_type_trackactivity).setBackgroundResource(R.drawable.maptype_normal)

                    //Make Normal My Car Map
                    mMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                    mapTypeStep = 0
                }
            }
            R.id.btn_plus_trackactivity -> {
                mMap?.animateCamera(CameraUpdateFactory.zoomIn())
            }
            R.id.btn_minus_trackactivity -> {
                mMap?.animateCamera(CameraUpdateFactory.zoomOut())
            }
            R.id.txtMobileNo -> {
                // The number label is clickable only when createBottomInfoWindow found a usable
                // number; ACTION_DIAL opens the dialer with the label text and does not place the
                // call itself.
                val callIntent = Intent(Intent.ACTION_DIAL)
                callIntent.data = Uri.parse("tel:" + findViewById<TextView>(R.id.txtMobileNo).text.toString())
                startActivity(callIntent)
            }
        }
    }

    /**
     * Storing the map makes the ?. calls elsewhere take effect; the current records are then
     * drawn.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        displayMarker()
    }

    @SuppressLint("SimpleDateFormat")
    private fun displayMarker() {
        mMap?.clear()
        markersList = ArrayList()
        for (i in vehiclestatusList.indices) {
            // A record whose coordinate is empty or not a number gets no marker.
            val lat = (vehiclestatusList[i].lat).toDoubleOrNull() ?: continue
            val lon = (vehiclestatusList[i].lon).toDoubleOrNull() ?: continue
            val title = vehiclestatusList[i].vehicleno
            Log.e(TAG, "track list api: $vehiclestatusList")
            marker = mMap?.addMarker(MarkerOptions().position(LatLng(lat, lon)).title(title))
            //set marker icon wrt its move type
            if (listType.equals("a")) {
                if (vehiclestatusList[i].vehiclestatus.contains("moving", true)) {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving))
                }
                if (vehiclestatusList[i].vehiclestatus.contains("idle", true)) {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_idle))
                }
                if (vehiclestatusList[i].vehiclestatus.contains("stop", true)) {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
                }
                if (vehiclestatusList[i].vehiclestatus.contains("inactive", true)) {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_inactive))
                }
                if (vehiclestatusList[i].vehiclestatus.contains("service", true)) {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_fleet_inactive))
                }
            } else {
                // With any other filter every marker gets that filter's icon, whatever its
                // record's status text says.
                if (listType.equals("m")) {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving))
                }
                if (listType.equals("i")) {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_idle))
                }
                if (listType.equals("s")) {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
                }
                if (listType.equals("ia")) {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_inactive))
                }
                if (listType.equals("io")) {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_fleet_inactive))
                }
            }
            // mMap is set in onMapReady before this runs, so addMarker returns a marker.
            // markersList then holds one marker per drawn record, in list order.
            markersList.add(marker!!)
        }

        if (vehiclestatusList.isNotEmpty() && vehiclestatusList[0].lat != null && vehiclestatusList[0].lon != null) {
            vehiclestatusList[0].lat
            vehiclestatusList[0].lon
        }
        // Fits all markers into view with 50 px padding; when no record had a usable position the
        // map is just left cleared.
        if (markersList.size > 0) {
            val builder = LatLngBounds.Builder()
            for (marker in markersList) {
                builder.include(marker.position)
            }
            val bounds = builder.build()
            mMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50))
        } else {
            mMap?.clear()
        }
        // Set again on each redraw; marker taps go to onMarkerClick.
        mMap?.setOnMarkerClickListener(this)
    }

    /**
     * For each record with the given vehicle number, copies its fields into lat through speed,
     * enlarges the matching marker and centres the camera on it at zoomLevel.
     */
    fun getSelectedVehivleDetail(vehicleNo: String) {
        for (i in vehiclestatusList.indices) {
            if (vehicleNo == vehiclestatusList[i].vehicleno) {
                lat = vehiclestatusList[i].lat
                lon = vehiclestatusList[i].lon
                duration = vehiclestatusList[i].duration
                fuellevel = vehiclestatusList[i].fuellevel
                ignition = vehiclestatusList[i].ignition
                location = vehiclestatusList[i].location
                speed = vehiclestatusList[i].speed
                Log.d(TAG, "lat " + lat + "lon " + lon + "duration " + duration + "ignition " + ignition + "location " + location + "speed " + speed)
                // Markers are matched by text: the marker's Double position is turned into a
                // string and compared with the record's lat and lon as received, so "12.5" matches
                // a marker at 12.5 but "12.50" does not.
                if (stringValidate(lat) && stringValidate(lon)) {
                    // The label lets the icon swap run once and then leave both loops. The inner
                    // loop takes the first record at the same position, which is not always the
                    // selected vehicle when two records share coordinates.
                    main@ for (marker in markersList) {
                        for (vehiclestatus in vehiclestatusList) {
                            if (marker.position.latitude.toString() == lat && marker.position.longitude.toString() == lon) {
                                marker.showInfoWindow()
                                if (marker.position.latitude.toString() == vehiclestatus.lat && marker.position.longitude.toString() == vehiclestatus.lon) {
                                    // The previously enlarged marker gets its normal icon back
                                    // before the new one is enlarged.
                                    if (selectedMarker != null && selectedType!=null) {
                                        setMarkerIcon(selectedMarker,selectedType!!)
                                    }
                                    selectedMarker = marker;
                                    setMarkerEnlargedIcon(marker, vehiclestatus)
                                    break@main
                                }
                            }
                        }
                    }
                    moveCamera(lat, lon, zoomLevel)
                }
            }
        }
    }

    /**
     * Parses both strings and jumps the camera without animation; used for values kept as text.
     */
    fun moveCamera(lat: String, lon: String, zoomLevel: Float) {
        mMap?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    lat.toDouble(),
                    lon.toDouble()
                ), zoomLevel
            )
        )
    }

    /**
     * Takes positions already in Double form, as read from a tapped marker.
     */
    fun moveCamera(lat: Double, lon: Double, zoomLevel: Float) {
        mMap?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    lat,
                    lon
                ), zoomLevel
            )
        )
    }

    /**
     * Position 0 is the placeholder and is only logged. Any other position yields a vehicle number
     * that is stored in the field, shown on the map and shown in the info panel.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        var vehichleNo: String
        Log.d(TAG, "item selected from spinner = " + vehicleNumberList[position])
        Log.d(TAG, "item selected from spinner = $position")
        if (position != 0) {
            // "(" is a regex metacharacter, so it is escaped. Entries are "name (vehicleno)" from
            // getVehicleNumberList; e.g. "Driver (V12)" splits to ["Driver ", "V12)"], and
            // dropping ")" from the last part leaves "V12", even when the name has a "(" too.
            val array = vehicleNumberList[position].split("\\(".toRegex()).toTypedArray()
            vehichleNo = array.last().replace(")", "")
        } else {
            vehichleNo = vehicleNumberList[position]
        }

        if (position > 0) {
            this.vehichleNo = vehichleNo
            getSelectedVehivleDetail(vehichleNo)
            findViewById<LinearLayout>(R.id.layout_info).visibility = View.VISIBLE
            createBottomInfoWindow(vehichleNo)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Returning true consumes the tap, so the map skips its default centring and info window; this
     * method does both itself.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        Log.d(TAG, "" + marker?.id + "clicked" + "and title == " + marker?.title)
        findViewById<LinearLayout>(R.id.layout_info).visibility = View.VISIBLE
        // The title is the vehicleno set in displayMarker, so it keys the bottom panel lookup.
        vehichleNo = marker!!.title
        marker.showInfoWindow()
        val markerLatitude = marker.position.latitude
        val markerLongitude = marker.position.longitude
        // Only the pass where drawnMarker equals the tapped marker can match; within it the first
        // record whose lat and lon text equals the marker's position text is enlarged, using the
        // same textual match as getSelectedVehivleDetail.
        exiticon@ for (drawnMarker in markersList) {
            for (vehiclestatus in vehiclestatusList) {
                if (marker == drawnMarker) {
                    if (markerLatitude.toString() == vehiclestatus.lat && markerLongitude.toString() == vehiclestatus.lon) {
                        if (selectedMarker != null && selectedType!=null) {
                            setMarkerIcon(selectedMarker, selectedType!!)
                        }
                        selectedMarker = marker;
                        setMarkerEnlargedIcon(marker, vehiclestatus)
                        break@exiticon
                    }
                }
            }
        }
        moveCamera(markerLatitude, markerLongitude, zoomLevel)
        createBottomInfoWindow(vehichleNo)
        return true
    }

    /**
     * Disposes only the subscription currently held in disposable; each fetch or logout request
     * replaces it when started.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.trackmenu, menu)
        return true
    }

    /**
     * Each filter item sets listType, refetches with it and hides the info panel; the new listType
     * also chooses the marker icons when the result is drawn. Returns true for every item, handled
     * or not.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mnu_all -> {
                listType = "a"
                checkInternetAndFetchApi(listType)
                findViewById<LinearLayout>(R.id.layout_info).visibility = View.GONE
            }
            R.id.mnu_moving -> {
                listType = "m"
                checkInternetAndFetchApi(listType)
                findViewById<LinearLayout>(R.id.layout_info).visibility = View.GONE
            }
            R.id.mnu_idle -> {
                listType = "i"
                checkInternetAndFetchApi(listType)
                findViewById<LinearLayout>(R.id.layout_info).visibility = View.GONE
            }
            R.id.mnu_stopdped -> {
                listType = "s"
                checkInternetAndFetchApi(listType)
                findViewById<LinearLayout>(R.id.layout_info).visibility = View.GONE
            }
            R.id.mnu_inactive -> {
                listType = "ia"
                checkInternetAndFetchApi(listType)
                findViewById<LinearLayout>(R.id.layout_info).visibility = View.GONE
            }
            R.id.mnu_out_of_service -> {
                listType = "io"
                checkInternetAndFetchApi(listType)
                findViewById<LinearLayout>(R.id.layout_info).visibility = View.GONE
            }
        }
        return true
    }

    /**
     * Fills the bottom panel from the first record whose vehicleno equals vehicleNo; with no match
     * the panel keeps its previous text.
     */
    fun createBottomInfoWindow(vehicleNo: String) {
        val selectedVehicle = vehiclestatusList.filter { it.vehicleno == vehicleNo }
        if (selectedVehicle.size > 0) {
            val address = selectedVehicle[0].location
            Log.d(TAG, "bottom info window = " + selectedVehicle.size)
            findViewById<TextView>(R.id.txtVehicleNO).text = (selectedVehicle[0].vehicleno + "::" + selectedVehicle[0].vehiclename)
            // Only an ignition value of exactly "ON" after trimming shows the on text; any other
            // value shows off.
            val ignitionText = selectedVehicle[0].ignition.trim()
            if (ignitionText == "ON") {
                findViewById<TextView>(R.id.txtIgnition).text = (getString(R.string.on))
            } else {
                findViewById<TextView>(R.id.txtIgnition).text = (getString(R.string.off))
            }
            findViewById<TextView>(R.id.txtSpeed).text = (selectedVehicle[0].speed + " " + "Km/hr")
            findViewById<TextView>(R.id.txtTrackTime).text = ("" + selectedVehicle[0].datetime)
            findViewById<TextView>(R.id.txtAddress).text = ("" + selectedVehicle[0].location)
            findViewById<TextView>(R.id.txtAddress).text = ("" + selectedVehicle[0].location)
            findViewById<TextView>(R.id.txtAddress).text = ("" + selectedVehicle[0].location)
            // Routes taps on the number to onClick, which opens the dialer; isClickable below
            // turns this on or off for each record.
            findViewById<TextView>(R.id.txtMobileNo).setOnClickListener(this)
            // null and the placeholder values "-", "" and "NA" all show the localized NA text.
            if (selectedVehicle[0].drivername != null) {
                if (selectedVehicle[0].drivername == "-" || selectedVehicle[0].drivername == "" || selectedVehicle[0].drivername == null || selectedVehicle[0].drivername == "NA") {
                    findViewById<TextView>(R.id.txtDriverName).text = getString(R.string.NA)
                } else {
                    findViewById<TextView>(R.id.txtDriverName).text = selectedVehicle[0].drivername
                }
            } else {
                findViewById<TextView>(R.id.txtDriverName).text = getString(R.string.NA)
            }

            // Temperature, fuel level and duration follow the same rule: null, "", "-" or "NA"
            // show the NA text, and any other value is shown as it is.
            if (selectedVehicle[0].temperature != null) {
                if (selectedVehicle[0].temperature == "" || selectedVehicle[0].temperature == "-" || selectedVehicle[0].temperature == "NA") {
                    findViewById<TextView>(R.id.txtTemperatureTrack)?.setText(getString(R.string.NA))
                } else {
                    findViewById<TextView>(R.id.txtTemperatureTrack)?.setText(selectedVehicle[0].temperature)
                }
            } else {
                findViewById<TextView>(R.id.txtTemperatureTrack)?.setText(getString(R.string.NA))
            }
            // acstatus was already localized in getVehicleStatusList.
            findViewById<TextView>(R.id.txtACStatusTrack)?.setText(selectedVehicle[0].acstatus)

            if (selectedVehicle[0].fuellevel != null) {
                if (selectedVehicle[0].fuellevel == "" || selectedVehicle[0].fuellevel == "-" || selectedVehicle[0].fuellevel == "NA") {
                    findViewById<TextView>(R.id.txtFuelLevel)?.setText(getString(R.string.NA))
                } else {
                    findViewById<TextView>(R.id.txtFuelLevel)?.setText(selectedVehicle[0].fuellevel)
                }
            } else {
                findViewById<TextView>(R.id.txtFuelLevel)?.setText(getString(R.string.NA))
            }

            if (selectedVehicle[0].duration != null) {
                if (selectedVehicle[0].duration == "" || selectedVehicle[0].duration == "-" || selectedVehicle[0].duration == "NA") {
                    findViewById<TextView>(R.id.txtDuration)?.setText(getString(R.string.NA))
                } else {
                    findViewById<TextView>(R.id.txtDuration)?.setText(selectedVehicle[0].duration)
                }
            } else {
                findViewById<TextView>(R.id.txtDuration)?.setText(getString(R.string.NA))
            }


            // A usable number gets a different text colour, an underline and a click handler;
            // otherwise the NA text is shown in another colour, the underline bit is cleared with
            // and inv(), and taps are ignored.
            if (selectedVehicle[0].mobileno != null) {
                if (selectedVehicle[0].mobileno == "-" || selectedVehicle[0].mobileno == "" || selectedVehicle[0].mobileno == null || selectedVehicle[0].mobileno == "NA") {
                    findViewById<TextView>(R.id.txtMobileNo).text = getString(R.string.NA)
                    findViewById<TextView>(R.id.txtMobileNo).setTextColor(Color.parseColor("#949494"))
                    findViewById<TextView>(R.id.txtMobileNo).paintFlags = findViewById<TextView>(R.id.txtMobileNo).paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                    findViewById<TextView>(R.id.txtMobileNo).isClickable = false

                } else {
                    findViewById<TextView>(R.id.txtMobileNo).text = selectedVehicle[0].mobileno
                    findViewById<TextView>(R.id.txtMobileNo).setTextColor(Color.parseColor("#0000EE"))
                    findViewById<TextView>(R.id.txtMobileNo).paintFlags = findViewById<TextView>(R.id.txtMobileNo).paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    findViewById<TextView>(R.id.txtMobileNo).isClickable = true
                }
                findViewById<TextView>(R.id.txtAddress).text = ("" + selectedVehicle[0].location)
            } else {
                findViewById<TextView>(R.id.txtMobileNo).text = getString(R.string.NA)
                findViewById<TextView>(R.id.txtMobileNo).setTextColor(Color.parseColor("#949494"))
                findViewById<TextView>(R.id.txtMobileNo).paintFlags = findViewById<TextView>(R.id.txtMobileNo).paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                findViewById<TextView>(R.id.txtMobileNo).isClickable = false
            }

        }
    }

    /**
     * Starts the chosen screen or asks to log out, and always closes the drawer afterwards.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId
        when (id) {
            R.id.nav_alerts -> startActivity(Intent(this, Alerts::class.java))
            R.id.nav_tmstatus -> startActivity(Intent(this, TMStatus::class.java))
            R.id.nav_track -> startActivity(Intent(this, TrackActivity::class.java))
            R.id.nav_dashboard -> startActivity(Intent(this, HomeActivity::class.java))
            R.id.nav_setting -> startActivity(Intent(this, SettingActivity::class.java))
            R.id.nav_logout -> showConfirmationDialog()
            R.id.nav_video -> startActivity(Intent(this, LiveVideoList::class.java))
            R.id.nav_dynamic -> startActivity(Intent(this, Dynamic::class.java))
        }
        findViewById<DrawerLayout>(R.id.drawer_layout_track).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * On yes, logout either goes through the server first (when fcmEnabled is true) or clears
     * local state right away.
     */
    private fun showConfirmationDialog() {
        val alertDialog = android.app.AlertDialog.Builder(this)
        alertDialog.setMessage(getString(R.string.Are_you_sure_want_to_Logout))
        alertDialog.setPositiveButton(getString(R.string.yes)) { _, _ ->
            if (session.fcmEnabled) callLogOutAPI()
            else {
                // baseUrl is read before clearSharedPreference and written back after it, so it
                // survives the logout; isClientLogin is set after the clear as well.
                val baseUrl = appUtils.getSharedPrefernce("baseUrl")
                appUtils.clearSharedPreference()

                appUtils.setSharedPreference("baseUrl", baseUrl)
                appUtils.setSharedPreference("isClientLogin", "true")
                session.isXTRAMIX = false
                session.clear()
                // NEW_TASK with CLEAR_TASK clears the current task, so Back cannot return to
                // screens of the logged-out session.
                val intent = Intent(this, UserLogin::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }
        alertDialog.setNegativeButton(R.string.no) { dialogInterface, _ -> dialogInterface.dismiss() }
        alertDialog.show()
    }

    /**
     * Local state is cleared only when the decrypted status is "success"; "failure" shows a toast,
     * any other status does nothing, and a request error shows the throwable's message.
     */
    private fun callLogOutAPI() {
        val mdvrApiServe: MdvrApiService by lazy {
            MdvrApiService.create(true, this, "")
        }
        val userIdENC = Encrypted.encryptData(session.userId.toString())
        val model = UserIdModel(userIdENC)
        // This assignment replaces the fetch subscription in disposable, so onDestroy then
        // disposes this logout request.
        disposable = mdvrApiServe.logOut(model).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->

            val status = Encrypted.decryptData(result.status)
            val message = Encrypted.decryptData(result.message)

            Log.d(TAG, "result of alert detail list FCM = =   success == " + status + "  message == " + message)
            if (status == "success") {
                Log.e(TAG, "callLogOutAPI: Success")
                val baseUrl = appUtils.getSharedPrefernce("baseUrl")
                appUtils.clearSharedPreference()

                appUtils.setSharedPreference("baseUrl", baseUrl)
                appUtils.setSharedPreference("isClientLogin", "true")
                session.isXTRAMIX = false
                session.clear()
                var intent = Intent(this, UserLogin::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            } else if (status == "failure") {
                Log.e(TAG, "callLogOutAPI: Failure")
                Log.e(TAG, "callLogOutAPI: $message")
                // With languageId "ja" a localized server error replaces the server's message; any
                // other language shows the message itself.
                if (session.languageId.equals("ja")) {
                    Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_SHORT).show()
                } else if (session.languageId.equals("en")) {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                } else { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }

                println(result)
            }
        }, {
            Log.e(TAG, "callLogOutAPI: " + it.message)
            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * Back asks for confirmation; finishAffinity then finishes this activity and those below it in
     * the task that share its affinity.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this).setTitle(getString(R.string.exit)).setMessage(getString(R.string.Do_you_really_want_to_Exit_the_Application)).setIcon(R.drawable.ic_warning_dialog).setPositiveButton(getString(R.string.yes)) { _, _ ->
            finishAffinity()
        }.setNegativeButton(getString(R.string.no), null).show()
    }

    /**
     * Saves the vehicle's status text in selectedType so setMarkerIcon can restore the normal icon
     * later, then applies the enlarged vector icon by the same rules displayMarker uses for normal
     * icons.
     */
    private fun setMarkerEnlargedIcon(marker: Marker?, vehicle: VehicleStatus) {
        selectedType=vehicle.vehiclestatus
        if (listType.equals("a")) {
            if (vehicle.vehiclestatus.contains("moving", true) && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_moving_enlarged))
            }

            if (vehicle.vehiclestatus.contains("idle", true) && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_idle_enlarged))
            }

            if (vehicle.vehiclestatus.contains("stop", true) && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_stop_enlarged))
            }
            if (vehicle.vehiclestatus.contains("inactive", true) && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_inactive_enlarged))
            }

            if (vehicle.vehiclestatus.contains("service", true) && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_service_enlarged))
            }
        } else {
            if (listType.equals("m") && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_moving_enlarged))
            }

            if (listType.equals("i") && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_idle_enlarged))
            }
            if (listType.equals("s") && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_stop_enlarged))
            }
            if (listType.equals("ia") && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_inactive_enlarged))
            }
            if (listType.equals("io") && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_service_enlarged))
            }
        }
    }

    /**
     * Draws the vector drawable into an ARGB_8888 bitmap at its intrinsic size, since
     * BitmapDescriptorFactory.fromResource cannot load vector drawables; drawable!! throws if the
     * resource cannot be loaded.
     */
    private fun bitmapDescriptorFromVector(vectorResId: Int): BitmapDescriptor? {
        val drawable = ContextCompat.getDrawable(this, vectorResId)
        drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Restores a normal icon with the same keyword and listType rules as displayMarker;
     * vehiclestatus is the text saved in selectedType.
     */
    private fun setMarkerIcon(marker: Marker?, vehiclestatus: String) {
        if (listType.equals("a")) {
            if (vehiclestatus.contains("moving", true) && marker != null)
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving))

            if (vehiclestatus.contains("idle", true) && marker != null)
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_idle))

            if (vehiclestatus.contains("stop", true) && marker != null)
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))

            if (vehiclestatus.contains("inactive", true) && marker != null)
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_inactive))

            if (vehiclestatus.contains("service", true) && marker != null)
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_fleet_inactive))
        } else {
            if (listType.equals("m") && marker != null)
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving))

            if (listType.equals("i") && marker != null)
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_idle))

            if (listType.equals("s") && marker != null)
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))

            if (listType.equals("ia") && marker != null)
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_inactive))

            if (listType.equals("io") && marker != null)
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_fleet_inactive))
        }
    }
}
