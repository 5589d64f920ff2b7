/*
 * Shows one vehicle's position on a Google map next to a detail panel, filled from the record that
 * the launching intent's "from" extra selects. onCreate loads that record: an alert from the
 * intent, an alert parsed from the session's stored push payload, a dynamic vehicle or a vehicle
 * status. setValues then fills the panel and chooses the buttons, and only after that is the map
 * requested; onMapReady calls displayMarker, which places one marker, picks its icon and centres
 * the camera. Every later method branches on the stored from string, so the matching record field
 * must be set before setValues, displayMarker or the info window adapter reads it. In alert modes
 * routeBtn becomes a video button driven by session values, and callDownloadVideoToServerApi posts
 * an encrypted RxJava request that onDestroy disposes.
 */
package com.syrivan.fmsmdvr

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.syrivan.fmsmdvr.commonclasses.Encrypted
import com.syrivan.fmsmdvr.model.RequestVideoModel
import com.syrivan.fmsmdvr.services.SessionManager
import commonclasses.AppUtils
import interfases.MdvrApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.activity_locate_vehicle.*
import model.AlertsModel
import model.DynamicModel
import model.VehicleStatus

/**
 * Acts as its own map-ready callback, its own click listener for every view wired in onCreate and
 * setValues, and its own marker click listener, so onClick dispatches purely on view id.
 */
class LocateVehicle : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMarkerClickListener {

    private val TAG = LocateVehicle::class.java.simpleName
    /**
     * Last marker added by addMarker; displayMarker sets its icon and onMapReady reopens its info
     * window. Stays null until the map is ready and a position exists.
     */
    private var marker: Marker? = null
    /**
     * Null until onMapReady; every use is a safe call, so zoom and map-type taps before then do
     * nothing.
     */
    private var mMap: GoogleMap? = null
    private var mapFragment: SupportMapFragment? = null
    /**
     * Set only in the last branch of onCreate; reading it in any other mode throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var vehicleStatusList: VehicleStatus
    /**
     * Set only in the alerts and alertsFCM branches of onCreate, with the same rule as
     * vehicleStatusList for other modes.
     */
    private lateinit var alertlist: AlertsModel
    /**
     * Set only when from is "dynamic"; the share, history and route handlers dereference it with
     * !!, so they depend on their buttons being wired only in that mode.
     */
    private var dynamiclist: DynamicModel? = null
    lateinit var validation: Validation
    lateinit var session: SessionManager
    private lateinit var appUtils: AppUtils
    /**
     * Position in the map-type cycle handled in onClick; between presses it holds 0, 2 or 3.
     */
    private var mapTypeStep: Int = 0
    /**
     * Last position parsed by displayMarker; it stays null when the mode has no coordinates, which
     * also skips the camera move.
     */
    private var lat: Double? = null
    private var lon: Double? = null
    /**
     * Source mode taken from the intent: "alerts", "alertsFCM", "dynamic", or anything else, which
     * setValues and the info window treat as a vehicle-status record.
     */
    private var from = ""
    /**
     * Progress dialog from AppUtils, shown by the video request and dismissed in both its success
     * and error callbacks.
     */
    private lateinit var dialog: AlertDialog
    /**
     * Holds only the most recent video request subscription so onDestroy can dispose it.
     */
    private var disposable: Disposable? = null
    /**
     * Created lazily, so no service is built unless callDownloadVideoToServerApi runs.
     */
    val mdvrApiService by lazy {
        MdvrApiService.create(
            true,
            this,
            ""
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locate_vehicle)
        session = SessionManager(this)
        appUtils = AppUtils(this)
        // The dialog is created here but shown only when a video request starts.
        dialog = appUtils.showProgressDialog(this)
        validation = Validation()
        session.fcmNavigation = 0


        // Only looks up the fragment; the map itself is requested at the end of onCreate.
        initializeMap()
        image_back.setOnClickListener(this)
        btn_crescent_arrow_vehicle.setOnClickListener(this)
        btn_map_type_locatevehicle.setOnClickListener(this)
        btn_plus_locatevehicle.setOnClickListener(this)
        btn_minus_locatevehicle.setOnClickListener(this)
        image_refresh.setOnClickListener(this)
        // image_refresh gets the share icon and the shared onClick handler but is hidden, so the
        // visible share path is shareBtn.
        image_refresh.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_share))
        image_refresh.visibility = View.GONE

        // A missing extra makes toString return the text "null", which falls through to the
        // vehicle-status branch.
        from = intent.extras?.getString("from").toString()
        if (from == "alerts") {
            // The cast throws if the list extra is missing or is not an AlertsModel.
            alertlist = intent.extras?.getSerializable("list") as AlertsModel
            Log.d(TAG, alertlist.vehicleno)
            text_title.text = "" + alertlist.vehicleno

        } else if (from == "alertsFCM") {
            val gson = Gson()
            // Rebuilds the alert from the JSON kept in session.alertDetails instead of from an
            // intent extra. The plain alerts branch writes no session values, so setValues reads
            // whatever video values are already stored there.
            alertlist = gson.fromJson(session.alertDetails.toString(), AlertsModel::class.java)
            // The pushed alert's own video values, stored as Alerts.onItemClick does for a list alert.
            val validation = Validation()
            session.alerttypeid = validation.checkValidation(Encrypted.decryptData(alertlist.alerttypeid), this)
            session.isVideoAvailable = validation.checkValidation(Encrypted.decryptData(alertlist.videopresent), this)
            session.videobaseurl = validation.checkValidation(Encrypted.decryptData(alertlist.videobaseurl), this)
            session.unitNo = validation.checkValidation(Encrypted.decryptData(alertlist.unitno), this)
            session.videofiles = validation.checkValidation(Encrypted.decryptData(alertlist.videofiles), this)
            // Unlike the decrypted fields above, vehicleno is stored exactly as it came.
            session.vehicleno = alertlist.vehicleno
            Log.d(TAG, alertlist.vehicleno)
            text_title.text = "" + alertlist.vehicleno

        } else if (from == "dynamic") {
            // as? yields null for a missing or wrongly typed extra, and !! then throws
            // NullPointerException, so this mode requires a DynamicModel.
            dynamiclist =
                (intent.extras?.getSerializable("list") as? DynamicModel)!!
            Log.d(TAG, "${dynamiclist?.vehicleno}")
            text_title.text = "" + dynamiclist?.vehicleno

        } else {
            // Same rule with VehicleStatus; a launch without a from extra also lands here.
            vehicleStatusList =
                (intent.extras?.getSerializable("list") as? VehicleStatus)!!
            Log.d(TAG, vehicleStatusList.vehicleno)
            text_title.text = "" + vehicleStatusList.vehicleno
        }
        // getMapAsync comes after the record is stored because onMapReady reads it through
        // displayMarker.
        setValues()
        mapFragment?.getMapAsync(this)
    }

    /**
     * Fills the detail panel from the record that from selects and decides which of shareBtn,
     * historyBtn, routeBtn and the distance row appear. There are three branches: alert modes,
     * dynamic, and every other mode using vehicleStatusList. Blank-like values are shown as the NA
     * string, and ON or OFF values are localized.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setValues() {
        // In alert modes routeBtn is reused as the video button. It stays hidden unless unitNo and
        // isVideoAvailable are both different from the NA string and isVideoAvailable is "0", "1"
        // or "2".
        if (from == "alerts" || from == "alertsFCM") {
            shareBtn.visibility = View.GONE
            historyBtn.visibility = View.GONE
            routeBtn.visibility = View.GONE
            routeBtn.textSize = 9f
            if (session.unitNo != getString(R.string.NA)) {
                if (session.isVideoAvailable != getString(R.string.NA)) {
                    // Each state replaces the button's click listener, so the onClick routeBtn
                    // branch is never reached in alert modes.
                    when {

                        // State 0 means no video yet: a tap posts the request, and on success the
                        // button takes on the state 2 look.
                        session.isVideoAvailable == "0" -> {
                            routeBtn.visibility = View.VISIBLE
                            routeBtn.text = getString(R.string.download_video)
                            routeBtn.textSize = 13f
                            routeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

                            routeBtn.setOnClickListener {
                                callDownloadVideoToServerApi()
                            }

                        }


                        // State 1 opens AlertVideoActivity with an empty vehicle extra.
                        session.isVideoAvailable == "1" -> {
                            routeBtn.visibility = View.VISIBLE
                            routeBtn.text = getString(R.string.view_video)
                            routeBtn.textSize = 13f
                            routeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                            routeBtn.setOnClickListener {
                                val i = Intent(this, AlertVideoActivity::class.java)
                                i.putExtra("vehicle", "")
                                startActivity(i)
                            }
                        }

                        // State 2 never calls the server; each tap only repeats the pending
                        // notice.
                        session.isVideoAvailable == "2" -> {
                            routeBtn.visibility = View.VISIBLE
                            routeBtn.text = getString(R.string.in_progress)
                            routeBtn.textSize = 13f
                            routeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

                            routeBtn.setOnClickListener {
                                AlertDialog.Builder(this)
                                    .setMessage(getString(R.string.download_video_server_confirmation))
                                    .setCancelable(true)
                                    .setNegativeButton(
                                        "Ok",
                                        null
                                    )
                                    .show()

                            }
                        }

                    }

                }
            }


            // In Japanese the size is 13, whatever the branch above chose.
            if (session.languageId == "ja") {
                routeBtn.textSize = 13f
            }
            distanceLinearLayout.visibility = View.GONE

            txtIgnitionVehicle.text = alertlist.alerttype
            txtTrackTimeVehicle.text = alertlist.alertdatetime
            txtSpeedVehicle.text = alertlist.speed

            // Duration, fuel level and vehicle name each treat null, empty, "-" and "NA" as
            // missing and show the NA string instead.
            val duration = alertlist.duration
            if (duration != null
                && duration != ""
                && duration != "-"
                && duration != "NA"
            ) {
                txtDurationLocate?.text = duration
            } else {
                txtDurationLocate?.text = getString(R.string.NA)
            }

            val fuellevel = alertlist.fuellevel
            if (fuellevel != null
                && fuellevel != ""
                && fuellevel != "-"
                && fuellevel != "NA"
            ) {
                txtFuelLevelLocate?.text = fuellevel
            } else {
                txtFuelLevelLocate?.text = getString(R.string.NA)
            }

            /*Vehicle Name */
            val vehicleName = alertlist.vehiclename
            if (vehicleName != null
                && vehicleName != ""
                && vehicleName != "NA"
                && vehicleName != "-"
            ) {
                // With vehicleno "KA01" and vehiclename "Van" the panel reads "KA01::Van"; a
                // missing name shows the number alone.
                txtVehicleNOVehicle.text = "${alertlist.vehicleno}::$vehicleName"
            } else {
                txtVehicleNOVehicle.text = alertlist.vehicleno
            }


            txtAddressVehicle.text = alertlist.location
            imgIgnitionVehicle.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_alert_type1
                )
            )
            // Tapping the number dials it through onClick; checkMobileValidation receives the
            // whole record along with the view.
            txtMobileNoVehicle.setOnClickListener(this)

            txtACStatusVehicle.text =
                validation.checkValidation(alertlist.acstatus, this)
            // Only the exact texts ON and OFF are localized; any other text from checkValidation
            // is shown as it came.
            if (txtACStatusVehicle.text == "ON") {
                txtACStatusVehicle.text = getString(R.string.on)
            } else if (txtACStatusVehicle.text == "OFF") {
                txtACStatusVehicle.text = getString(R.string.off)
            }

            if (alertlist.temperature != null) {
                (validation.checkValidation(
                    alertlist.temperature,
                    this
                ).also { txtTemperatureVehicle.text = it })
            } else {
                txtTemperatureVehicle.text =
                    getString(R.string.NA)
            }
            // A null mobileno skips checkMobileValidation, and the view only goes through
            // removeUnderline.
            if (alertlist.mobileno != null) {
                validation.checkMobileValidation(
                    txtMobileNoVehicle,
                    alertlist,
                    this
                )
            } else {
                validation.removeUnderline(txtMobileNoVehicle)
            }
            if (alertlist.username != null) {
                txtDriverNameVehicle.text =
                    validation.checkValidation(
                        alertlist.username,
                        this
                    )
            } else {
                txtDriverNameVehicle.text =
                    getString(R.string.NA)
            }
        } else if (from == "dynamic") {
            txtIgnitionVehicle.text = dynamiclist?.ignition
            // A null ignition throws here. The value is trimmed, so " ON " counts as on, and every
            // other value, NA included, shows as off.
            if (dynamiclist?.ignition!!.trim() == "ON") {
                txtIgnitionVehicle.text = getString(R.string.on)
            } else {
                txtIgnitionVehicle.text = getString(R.string.off)
            }

            txtTrackTimeVehicle.text = dynamiclist?.tracktime
            txtSpeedVehicle.text = dynamiclist?.speed

            val duration = dynamiclist!!.duration
            if (duration != null
                && duration != ""
                && duration != "-"
                && duration != "NA"
            ) {
                txtDurationLocate?.text = duration
            } else {
                txtDurationLocate?.text = getString(R.string.NA)
            }

            val fuellevel = dynamiclist!!.fuellevel
            if (fuellevel != null
                && fuellevel != ""
                && fuellevel != "-"
                && fuellevel != "NA"
            ) {
                txtFuelLevelLocate?.text = fuellevel
            } else {
                txtFuelLevelLocate?.text = getString(R.string.NA)
            }

            txtAddressVehicle.text = dynamiclist?.location

            // Dynamic is the only mode that shows history, route and the distance row, and the
            // only one that wires share, history and route to onClick.
            historyBtn.visibility = View.VISIBLE
            routeBtn.visibility = View.VISIBLE
            routeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_directions, 0, 0, 0)
            routeBtn.textSize = 9f
            if (session.languageId == "ja") {
                routeBtn.textSize = 13f
            }

            distanceLinearLayout.visibility = View.VISIBLE
            shareBtn.setOnClickListener(this)
            historyBtn.setOnClickListener(this)
            routeBtn.setOnClickListener(this)
            /*Vehicle Name */
            val vehicleName = dynamiclist!!.vehiclename
            if (vehicleName != null
                && vehicleName != ""
                && vehicleName != "NA"
                && vehicleName != "-"
            ) {
                txtVehicleNOVehicle.text = "${dynamiclist?.vehicleno}::$vehicleName"
            } else {
                txtVehicleNOVehicle.text = dynamiclist?.vehicleno
            }

            txtMobileNoVehicle.setOnClickListener(this)
            imgIgnitionVehicle.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_ignition
                )
            )
            if (dynamiclist!!.mobileno != null) {
                validation.checkMobileValidation(
                    txtMobileNoVehicle,
                    dynamiclist!!,
                    this
                )
            } else {
                validation.removeUnderline(txtMobileNoVehicle)
            }
            if (dynamiclist!!.username != null) {
                txtDriverNameVehicle.text =
                    validation.checkValidation(
                        dynamiclist!!.username,
                        this
                    )
            } else {
                txtDriverNameVehicle.text = getString(R.string.NA)
            }

            if (dynamiclist!!.currentDistance != null) {
                txtCurrentDistance.text =
                    validation.checkValidation(dynamiclist!!.currentDistance, this)
            } else {
                txtCurrentDistance.text = getString(R.string.NA)
            }

            if (dynamiclist!!.previousDistance != null) {
                txtPreviousDistance.text =
                    validation.checkValidation(dynamiclist!!.previousDistance, this)
            } else {
                txtPreviousDistance.text = getString(R.string.NA)
            }

            txtACStatusVehicle.text = validation.checkValidation(dynamiclist!!.acstatus, this)
            if (txtACStatusVehicle.text == "ON") {
                txtACStatusVehicle.text = getString(R.string.on)
            } else if (txtACStatusVehicle.text == "OFF") {
                txtACStatusVehicle.text = getString(R.string.off)
            }

            if (dynamiclist!!.temperature != null) {
                (validation.checkValidation(dynamiclist!!.temperature, this)
                        .also { txtTemperatureVehicle.text = it })
            } else {
                txtTemperatureVehicle.text = getString(R.string.NA)
            }
        } else {
            // Vehicle-status mode hides every action button and the distance row, leaving only the
            // panel.
            shareBtn.visibility = View.GONE
            historyBtn.visibility = View.GONE
            routeBtn.visibility = View.GONE
            distanceLinearLayout.visibility = View.GONE

            // A null ignition throws; trimmed ON shows as on and every other value as off.
            if (vehicleStatusList.ignition!!.trim() == "ON") {
                txtIgnitionVehicle.text = getString(R.string.on)
            } else {
                txtIgnitionVehicle.text = getString(R.string.off)
            }

            txtTrackTimeVehicle.text = vehicleStatusList.datetime
            // Only this mode appends a literal " Km/hr" to the speed; the other modes show the raw
            // speed text.
            txtSpeedVehicle.text = vehicleStatusList.speed + " Km/hr"

            val duration = vehicleStatusList.duration
            if (duration != null
                && duration != ""
                && duration != "-"
                && duration != "NA"
            ) {
                txtDurationLocate?.text = duration
            } else {
                txtDurationLocate?.text = getString(R.string.NA)
            }

            val fuellevel = vehicleStatusList.fuellevel
            if (fuellevel != null
                && fuellevel != ""
                && fuellevel != "-"
                && fuellevel != "NA"
            ) {
                txtFuelLevelLocate?.text = fuellevel
            } else {
                txtFuelLevelLocate?.text = getString(R.string.NA)
            }


            txtAddressVehicle.text = vehicleStatusList.location
            /*Vehicle Name */
            val vehicleName = vehicleStatusList.vehiclename
            if (vehicleName != null
                && vehicleName != ""
                && vehicleName != "NA"
                && vehicleName != "-"
            ) {
                txtVehicleNOVehicle.text = "${vehicleStatusList.vehicleno}::$vehicleName"
            } else {
                txtVehicleNOVehicle.text = vehicleStatusList.vehicleno
            }

            txtMobileNoVehicle.setOnClickListener(this)
            imgIgnitionVehicle.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_ignition
                )
            )
            if (vehicleStatusList.mobileno != null) {
                Log.v(TAG, "getInfoWindow: " + vehicleStatusList.mobileno)
                validation.checkMobileValidation(
                    txtMobileNoVehicle,
                    vehicleStatusList,
                    this
                )
            } else {
                validation.removeUnderline(txtMobileNoVehicle)
            }

            txtACStatusVehicle.text = validation.checkValidation(vehicleStatusList.acstatus, this)
            if (txtACStatusVehicle.text == "ON") {
                txtACStatusVehicle.text = getString(R.string.on)
            } else if (txtACStatusVehicle.text == "OFF") {
                txtACStatusVehicle.text = getString(R.string.off)
            }

            if (vehicleStatusList.temperature != null) {
                (validation.checkValidation(vehicleStatusList.temperature, this)
                        .also { txtTemperatureVehicle.text = it })
            } else {
                txtTemperatureVehicle.text = getString(R.string.NA)
            }
            // Driver name prefers username, then drivername, then the NA string.
            if (vehicleStatusList.username != null) {
                Log.v(TAG, "getInfoWindow: " + vehicleStatusList.username)
                txtDriverNameVehicle.text =
                    validation.checkValidation(
                        vehicleStatusList.username,
                        this
                    )
            } else if (vehicleStatusList.drivername != null) {
                Log.v(TAG, "getInfoWindow: " + vehicleStatusList.drivername)
                txtDriverNameVehicle.text =
                    validation.checkValidation(
                        vehicleStatusList.drivername,
                        this
                    )
            } else {
                txtDriverNameVehicle.text = getString(R.string.NA)
            }


        }


    }

    /**
     * Asks the server to fetch the video for the alert whose type id is in the session. Status
     * "2", the current time and the alert type id are each encrypted and sent in a
     * RequestVideoModel. The call runs on the io scheduler and its result is handled on the main
     * thread.
     */
    fun callDownloadVideoToServerApi() {
        dialog.show()
        val alertTypeId = Encrypted.encryptData(session.alerttypeid)
        // The pattern is a four-digit year with a 24-hour clock, formatted in the device's default
        // time zone.
        val currentDate: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        // The requested status is the same "2" that setValues shows as in progress.
        val status = Encrypted.encryptData("2")
        val date = Encrypted.encryptData(currentDate)
        val model = RequestVideoModel(status, date, alertTypeId)

        disposable = mdvrApiService.requestAlertVideo(model)
            .subscribeOn(Schedulers.io())!!
            .observeOn(AndroidSchedulers.mainThread())!!
            .subscribe(
                { result ->
                    dialog.dismiss()
                    // The reply's status and message arrive encrypted like the request and are
                    // decrypted before any comparison.
                    val status = Encrypted.decryptData(result.status)
                    val message = Encrypted.decryptData(result.message)
                    Log.d(
                        TAG,
                        "result of alert list = =   success == $status  message == $message"
                    )
                    // session.isVideoAvailable is not updated here; only the button's text, icon
                    // and listener change.
                    if (status == "success") {
                        routeBtn.text = getString(R.string.in_progress)
                        routeBtn.textSize = 13f
                        routeBtn.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            0,
                            0
                        )
                        // Further taps only show the pending notice, as for state "2" in setValues.
                        routeBtn.setOnClickListener {
                            AlertDialog.Builder(this).setMessage(getString(R.string.download_video_server_confirmation))
                                .setCancelable(true).setNegativeButton("Ok", null).show()
                        }

                        AlertDialog.Builder(this)
                            .setMessage(getString(R.string.request_video_done))
                            .setCancelable(true)
                            .setNegativeButton(
                                "Ok",
                                null
                            )
                            .show()
                    } else if (message == "No Records found") {
                        // The server text "No Records found" is swapped for the localized string;
                        // any other failure message is shown as received.
                        appUtils.showToastMessage(getString(R.string.No_Records_found))
                    } else {
                        appUtils.showToastMessage(message)
                    }

                },
                { error ->
                    Log.e(TAG, "" + error.message)
                    // Errors dismiss the dialog and show a generic server error; the cause goes
                    // only to the log.
                    dialog.dismiss()
                    appUtils.showToastMessage(getString(R.string.server_error))
                })
    }

    /**
     * Dispatches every click this activity registered, by view id; a null view matches no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_back -> finish()

            R.id.btn_map_type_locatevehicle -> {
                // mapTypeStep is 0 before the first press and after a full cycle, so it is bumped
                // to 1 here. Presses then run terrain, hybrid, normal and repeat. For example, the
                // first press shows terrain and leaves mapTypeStep at 2, the second shows hybrid
                // and leaves 3, and the third shows normal and resets mapTypeStep to 0.
                if (mapTypeStep == 0) mapTypeStep++
                when (mapTypeStep) {
                    1 -> {
                        btn_map_type_locatevehicle!!.setBackgroundResource(R.drawable.maptype_normal)
                        mMap?.mapType = GoogleMap.MAP_TYPE_TERRAIN //3
                        mapTypeStep++
                    }
                    2 -> {
                        btn_map_type_locatevehicle!!.setBackgroundResource(R.drawable.maptype_hybrid)
                        mMap?.mapType = GoogleMap.MAP_TYPE_HYBRID //4
                        mapTypeStep++
                    }
                    3 -> {
                        btn_map_type_locatevehicle!!.setBackgroundResource(R.drawable.maptype_normal)
                        mMap?.mapType = GoogleMap.MAP_TYPE_NORMAL //1
                        mapTypeStep = 0
                    }
                }
            }

            R.id.btn_plus_locatevehicle -> mMap?.animateCamera(CameraUpdateFactory.zoomIn())

            R.id.btn_minus_locatevehicle -> mMap?.animateCamera(CameraUpdateFactory.zoomOut())

            // Hides the detail panel; onMarkerClick shows it again.
            R.id.btn_crescent_arrow_vehicle -> layoutInfoVehicle.visibility = View.GONE
            R.id.txtMobileNoVehicle -> {
                // Opens the dialer with the panel's number text, so whatever checkMobileValidation
                // left in the view becomes the tel URI.
                val u = Uri.parse("tel:" + txtMobileNoVehicle.text.toString())
                val i = Intent(Intent.ACTION_DIAL, u)
                startActivity(i)
            }
            // Builds a plain-text summary of dynamiclist and offers it through the system chooser;
            // each optional field falls back to the NA string when null.
            R.id.shareBtn, R.id.image_refresh -> {
                // With lat 12.9 and lon 77.6 the link ends in query=12.9,77.6; the values are
                // inserted as text and are not parsed.
                val mapUrl =
                    "https://www.google.com/maps/search/?api=1&query=" + dynamiclist!!.lat + ',' + dynamiclist!!.lon

                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                val driverName = if (dynamiclist!!.username != null) validation.checkValidation(
                    dynamiclist!!.username,
                    this
                ) else getString(R.string.NA)
                val vehicleName = if (dynamiclist!!.vehiclename != null) validation.checkValidation(
                    dynamiclist!!.vehiclename,
                    this
                ) else getString(R.string.NA)
                val mobileNo = if (dynamiclist!!.mobileno != null) validation.checkValidation(
                    dynamiclist!!.mobileno,
                    this
                ) else getString(R.string.NA)
                val temperature = if (dynamiclist!!.temperature != null) {
                    validation.checkValidation(dynamiclist!!.temperature, this)
                } else {
                    getString(R.string.NA)
                }

                var ignition = ""
                // A null ignition gives NA, and an NA result from checkValidation stays NA. ON
                // gives on and anything else gives off, unlike acstatus below, which keeps unknown
                // text as it is.
                if (dynamiclist!!.ignition != null) {
                    ignition = validation.checkValidation(dynamiclist!!.ignition, this)
                    if (ignition != getString(R.string.NA)) {
                        if (ignition == "ON") {
                            ignition = getString(R.string.on)
                        } else {
                            ignition = getString(R.string.off)
                        }
                    }
                } else {
                    ignition = getString(R.string.NA)
                }

                val location = if (dynamiclist!!.location != null) validation.checkValidation(
                    dynamiclist!!.location,
                    this
                ) else getString(R.string.NA)

                val duration = if (dynamiclist?.duration != null) {
                    validation.checkValidation(dynamiclist!!.duration, this)
                } else {
                    getString(R.string.NA)
                }

                val fuellevel = if (dynamiclist?.fuellevel != null) {
                    validation.checkValidation(dynamiclist!!.fuellevel, this)
                } else {
                    getString(R.string.NA)
                }

                var acstatus = ""
                if (dynamiclist?.acstatus != null) {
                    acstatus = validation.checkValidation(dynamiclist!!.acstatus, this)
                    if (acstatus == "ON") {
                        acstatus = getString(R.string.on)
                    } else if (acstatus == "OFF") {
                        acstatus = getString(R.string.off)
                    }
                } else {
                    acstatus = getString(R.string.NA)
                }

                val previousDistance = if (dynamiclist?.previousDistance != null) {
                    validation.checkValidation(dynamiclist!!.previousDistance, this)
                } else {
                    getString(R.string.NA)
                }

                val currentDistance = if (dynamiclist?.currentDistance != null) {
                    validation.checkValidation(dynamiclist!!.currentDistance, this)
                } else {
                    getString(R.string.NA)
                }


                // Lines follow a fixed order ending with the map link, and every label comes from
                // string resources, so the text follows the app language.
                val shareBody = ("" + getString(R.string.vehicle_number) + ": " + dynamiclist!!.vehicleno + "\n"
                        + getString(R.string.vehicle_name) + ": " + vehicleName + "\n"
                        + getString(R.string.driver_name) + ": " + driverName + "\n"
                        + getString(R.string.mobile_number) + ": " + mobileNo + "\n"
                        + getString(R.string.temperature) + ": " + temperature + "\n"
                        + getString(R.string.ignition_Status) + ": " + ignition + "\n"
                        + getString(R.string.speed) + ": " + dynamiclist!!.speed + "\n"
                        + getString(R.string.location) + ": " + location + "\n"
                        + getString(R.string.fuellevel) + ": " + fuellevel + "\n"
                        + getString(R.string.acstatus) + ": " + acstatus + "\n"
                        + getString(R.string.previousDistance) + ": " + previousDistance + "\n"
                        + getString(R.string.currentDistance) + ": " + currentDistance + "\n"
                        + getString(R.string.duration) + ": " + duration + "\n"
                        + getString(R.string.location) + ": " + location + "\n"
                        + getString(R.string.map) + ": " + mapUrl)

                intent.putExtra(Intent.EXTRA_TEXT, shareBody)
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, null))
            }
            R.id.historyBtn -> {
                val intent = Intent(this, HistoryActivity::class.java)
                // HistoryActivity receives only the vehicle number, as text.
                intent.putExtra("vehicleNo", "" + dynamiclist!!.vehicleno)
                startActivity(intent)
            }
            R.id.routeBtn -> {
                // Opens maps with the vehicle position as the start address
                val uri = Uri.parse(
                    "http://maps.google.com/maps?saddr=" + dynamiclist!!.lat + "," + dynamiclist!!.lon + "&daddr="
                )
                // ACTION_VIEW leaves the choice of handler to the system, and the destination
                // address is left empty.
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
    }

    /**
     * mMap is still null when onCreate calls this, so the lookup runs; the as cast throws if
     * locat_vehicle_map is not a SupportMapFragment.
     */
    private fun initializeMap() {
        if (mMap == null) {
            mapFragment = supportFragmentManager.findFragmentById(R.id.locat_vehicle_map) as SupportMapFragment
        }
    }

    /**
     * Stores the map so zoom and map-type taps start working, then places the marker for the
     * current record.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap
        displayMarker()

        // addMarker already opened the window; opening it again after displayMarker has set the
        // icon shows it on the finished marker.
        marker?.showInfoWindow()
    }

    /**
     * Clears the map, adds one marker at the record's coordinates, picks its icon, centres the
     * camera at zoom 13 and registers the marker click listener. Only alerts, alertsFCM, dynamic
     * and pichart place a marker; any other from value leaves lat and lon null, so there is no
     * marker and no camera move.
     */
    private fun displayMarker() {
        mMap?.clear()

        if (from == "alerts" || from == "alertsFCM") {
            // Alert coordinates that are null, empty or NA become 0.0, so lat and lon are never
            // null here and a missing position puts the marker at 0,0.
            lat = if (alertlist.lat != null && alertlist.lat != "" && alertlist.lat != "NA") {
                alertlist.lat!!.toDouble()
            } else {
                0.00
            }
            lon = if (alertlist.lon != null && alertlist.lon != "" && alertlist.lon != "NA") {
                alertlist.lon!!.toDouble()
            } else {
                0.00
            }
            if (lat != null && lon != null) {
                addMarker(lat!!, lon!!)
            }
            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
        }
        if (from == "dynamic") {
            lat = dynamiclist?.lat?.toDouble()
            lon = dynamiclist?.lon?.toDouble()
            if (lat != null && lon != null) {
                addMarker(lat!!, lon!!)
            }
            Log.d(TAG, "status of vehicle == ${dynamiclist?.vehiclestatus}")
            val status = dynamiclist!!.vehiclestatus
            // Checks run in order on substrings, so a status containing both Idle and Moving gets
            // the idle icon; a status matching none gets the fleet-inactive icon.
            when {
                status.contains("Idle") -> {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_idle))
                }
                status.contains("Moving") -> {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving))
                }
                status.contains("Stop") -> {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
                }
                status.contains("Inactive") -> {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_inactive))
                }
                else -> {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_fleet_inactive))
                }
            }
        }
        // pichart applies the same icon rules to vehicleStatusList.
        if (from == "pichart") {
            lat = vehicleStatusList.lat?.toDouble()
            lon = vehicleStatusList.lon?.toDouble()
            if (lat != null && lon != null) {
                addMarker(lat!!, lon!!)
            }
            Log.d(TAG, "status of vehicle == ${vehicleStatusList.vehiclestatus}")
            val status = vehicleStatusList.vehiclestatus
            when {
                status.contains("Idle") -> {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_idle))
                }
                status.contains("Moving") -> {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving))
                }
                status.contains("Stop") -> {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
                }
                status.contains("Inactive") -> {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_inactive))
                }
                else -> {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_fleet_inactive))
                }
            }
        }

        // Centres on the marker at zoom 13; with missing alert coordinates the camera moves to 0,0
        // as well.
        if (lat != null && lon != null) {
            mMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(lat!!, lon!!),
                    13f
                )
            )
        }

        // Registered after the marker exists, so a tap reopens the panel through onMarkerClick.
        mMap?.setOnMarkerClickListener(this)
    }

    /**
     * Adds a marker at the given position, keeps it in marker, installs the info window adapter
     * and opens the window. While mMap is null nothing is added and marker becomes null.
     */
    fun addMarker(lat: Double, lon: Double) {
        val markerOption = MarkerOptions()
        markerOption.position(
            LatLng(
                lat,
                lon
            )
        )
        marker = mMap?.addMarker(markerOption)
        createInfoWindow()
        marker?.showInfoWindow()
    }


    /**
     * Installs an adapter that shows the vehicle number from the current mode's record. Because
     * getInfoWindow always returns a view, the Maps library uses it as the whole window and does
     * not call getInfoContents.
     */
    fun createInfoWindow() {
        mMap?.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            override fun getInfoContents(marker: Marker?): View? {
                val v = layoutInflater.inflate(R.layout.infowindow, null)
                v.findViewById<TextView>(R.id.txtVehicleNOInfoWindow)
                return v
            }

            override fun getInfoWindow(marker: Marker?): View? {
                val v = layoutInflater.inflate(R.layout.infowindow, null)
                if (from == "alerts" || from == "alertsFCM") {
                    v.findViewById<TextView>(R.id.txtVehicleNOInfoWindow).text =
                        alertlist.vehicleno
                } else if (from == "dynamic") {
                    v.findViewById<TextView>(R.id.txtVehicleNOInfoWindow).text =
                        dynamiclist!!.vehicleno
                } else {
                    v.findViewById<TextView>(R.id.txtVehicleNOInfoWindow).text =
                        vehicleStatusList.vehicleno
                }
                return v
            }
        })
    }

    /**
     * Returning true consumes the tap, so the map skips its default camera move and info window.
     * This method shows the window itself and reopens the detail panel that the crescent arrow
     * button hides.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        layoutInfoVehicle.visibility = View.VISIBLE
        marker?.showInfoWindow()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the video request keeps its callbacks from touching views after destroy.
        disposable?.dispose()
    }
}
