/*
 * Shows one vehicle's trip on a map and replays it. The start and end times from the intent are
 * reformatted, encrypted and sent to the trip history service. The decrypted points that carry a
 * coordinate fill tripRouteList, and the map is requested only when that list is not empty.
 * onMapReady places the start, end and moving markers, then drawLine builds latlonglist and the
 * route line and only then wires the playback and map controls. Playback steps, their per-frame
 * marker moves and an idle repeating task all run on the one main-thread Handler in handler, with
 * count marking the next segment, so clearing that Handler pauses everything and count lets play
 * resume.
 */
package com.syrivan.fmsmdvr

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.syrivan.fmsmdvr.commonclasses.Encrypted
import com.syrivan.fmsmdvr.model.IgnitionHistoryDetails

import commonclasses.AppUtils

import interfases.MdvrApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_view_trips_route_and_animate.*

import model.TripsHistory

class ViewTripsRouteAndAnimate : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener {
    private  val TAG = "ViewTripsRouteAndAnim"
    private  var mapFragment: SupportMapFragment?=null
    private  var mMap: GoogleMap?=null
    private lateinit var appUtils: AppUtils
    private lateinit var dialog: AlertDialog
    private var isConnected: Boolean?=null
    private var vehicleNo: String =""
    private var startDate: String =""
    private var endDate: String =""
    private var distance: String =""
    /**
     * Shared by every playback runnable; whichever of the three starters runs first creates it on
     * the main looper, and the others reuse it.
     */
    private var handler: Handler?=null
    private lateinit var timerTask: TimerTask
    /**
     * Value shown on progress_bar; it is reset to count whenever playback starts, so the bar
     * matches the resume point.
     */
    private var progress_count: Int = 0
    private var marker: Marker?=null
    /**
     * Index of the point the marker leaves on the next step, in both latlonglist and
     * tripRouteList. Stop keeps it so play resumes there, and only replay sets it back to 0.
     */
    private var count: Int = 0
    private lateinit var timer: Timer
    private var polyLine: PolylineOptions?=null
    /**
     * The pending history request, disposed in onDestroy.
     */
    private var disposable: Disposable? = null
    private val mdvrApiService: MdvrApiService by lazy {
        MdvrApiService.create(true, this,"")
    }
    /**
     * Decrypted points in server order, each with a non-null lat and lon.
     */
    private var tripRouteList: MutableList<TripsHistory> = ArrayList()
    /**
     * Coordinates parsed from tripRouteList in the same order, so index i names the same point in
     * both lists; drawLine fills it.
     */
    private var latlonglist: MutableList<LatLng> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_trips_route_and_animate)
        appUtils = AppUtils(this)
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        image_refresh.visibility = View.GONE
        text_title.text = getString(R.string.View_Track)
        vehicleNo = intent.extras?.getString("vehicleNo").toString()
        startDate = intent.extras?.getString("startDate").toString()
        endDate = intent.extras?.getString("endDate").toString()
        distance = intent.extras?.getString("distance").toString()
        txt_vehicleNo_animateroute.text = vehicleNo
        txt_date_animateroute.text = startDate
        txt_vehicleNo_animateroute.text = vehicleNo
        txtspeed_animateroute.text = "0 km/hr"
        Log.d(TAG, "vehivle no == " + vehicleNo + "startdtae  == " + startDate + "end date = " + endDate)
        // Both dates must arrive as dd/MM/yyyy HH:mm:ss or parse throws; they are rewritten with
        // dashes, the form getTripsHistoryData parses.
        val startd = SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(startDate)
        val startdt = SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(startd)
        val endd = SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(endDate)
        val enddt = SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(endd)
        isConnected = appUtils.checkInternetConnection(this)
        // With no connection nothing is requested, so the map is never asked for and the playback
        // controls stay unwired.
        if (isConnected!!) {
            getTripsHistoryData(vehicleNo, startdt, enddt)
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet))
        }
        // The result is delivered on the main thread only after onCreate returns, so mapFragment
        // is already set when the success branch calls getMapAsync on it.
        intializeMap()
        image_back.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Repeats the lookup only while no map has arrived yet.
        intializeMap()
    }

    /**
     * Turns the dashed dates into year-month-day order, encrypts the vehicle number and both
     * times, and requests the ignition history. The progress dialog shown here is dismissed on
     * every outcome: success, a non-success status, or an error.
     */
    fun getTripsHistoryData(vehicleNo: String, startDate: String, EndDate: String) {
        Log.d(TAG, "getTripsHistoryData: "+startDate)
        Log.d(TAG, "getTripsHistoryData: "+EndDate)
        val startd = SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(startDate)
        val startdt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(startd)
        val endd = SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(EndDate)
        val enddt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(endd)
        Log.d(TAG, "getTripsHistoryData: GetIgnitionHistoryDetails?VehicleNo=$vehicleNo&ignitionStartDateTime=$startdt&ignitionOffDateTime=$enddt")
        dialog.show()
        val details = IgnitionHistoryDetails(VehicleNo = Encrypted.encryptData(vehicleNo), ignitionStartDateTime = Encrypted.encryptData(startdt), ignitionOffDateTime = Encrypted.encryptData(enddt))
        logError("TAG", "TRIPS "+ details.VehicleNo)
        logError("TAG", "TRIPS "+details.ignitionStartDateTime)
        logError("TAG", "TRIPS "+ details.ignitionOffDateTime)
        logError("TAG", "TRIPS "+ Encrypted.decryptData(details.VehicleNo))
        logError("TAG", "TRIPS "+ Encrypted.decryptData(details.ignitionStartDateTime))
        logError("TAG", "TRIPS "+ Encrypted.decryptData(details.ignitionOffDateTime))
        // The request runs on the io scheduler and results come back on the main thread, where
        // views and the map can be touched.
        disposable = mdvrApiService.getTripHistroyDetails(details)!!.subscribeOn(Schedulers.io())!!
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val status = Encrypted.decryptData(result.status)
                val message = Encrypted.decryptData(result.message)
                // status and message arrive encrypted and are compared only after decryption.
                if (status == "success") {
                    dialog.dismiss()
                    val data = result.historyData
                    // Each nullable field is decrypted in place. Null fields are left as null, and a
                    // point without a coordinate is left out of the route.
                    for (i in data) {
                        if(i.lat!=null) { i.lat = Encrypted.decryptData(i.lat!!) }
                        if(i.lon!=null) { i.lon = Encrypted.decryptData(i.lon!!) }
                        if(i.speed!=null) { i.speed = Encrypted.decryptData(i.speed!!) }
                        if(i.time!=null) { i.time = Encrypted.decryptData(i.time!!) }
                        if(i.direction!=null) { i.direction = Encrypted.decryptData(i.direction!!) }
                        if (i.lat != null && i.lon != null) tripRouteList.add(i)
                    }
                    Log.d(TAG, "show result for trip history: " + tripRouteList.toString())
                    Log.d(TAG, "getTripsHistoryData " + tripRouteList.toString())
                    // An empty result draws nothing, which also keeps onMapReady from reading the
                    // first and last entries of an empty list.
                    if (tripRouteList.isNotEmpty()) mapFragment!!.getMapAsync(this@ViewTripsRouteAndAnimate)
                } else {
                    dialog.dismiss()
                    // This one server message is replaced with the localized string; any other
                    // message is shown as sent.
                    if (message == "No Records found") {
                        appUtils.showToastMessage(getString(R.string.No_Records_found))
                    } else {
                        appUtils.showToastMessage(message)
                    }
                    Log.d(TAG, "getTripsHistoryData " + status)
                    Log.d(TAG, "getTripsHistoryData " + message)
                }


            }) { throwable ->
                Log.d(TAG, "getTripsHistoryData " + throwable.printStackTrace())
                Log.d(TAG, "getTripsHistoryData " + throwable.message)
                Log.e(TAG, "" + throwable.printStackTrace())
                dialog.dismiss()
                appUtils.showToastMessage(getString(R.string.server_error))
            }
    }

    /**
     * Finds the map fragment; getMapAsync is called on it only after route data arrives.
     */
    private fun intializeMap(){
        if(mMap==null){
            mapFragment=supportFragmentManager.findFragmentById(R.id.trip_route_map) as SupportMapFragment
        }
    }

    /**
     * Runs only after a non-empty route has loaded. The moving marker starts on the first point,
     * and the camera is centred there at zoom 15.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        this.mMap = googleMap
        val endLat = tripRouteList.last().lat!!.toDouble()
        val endLon = tripRouteList.last().lon!!.toDouble()
        val startLat = tripRouteList[0].lat!!.toDouble()
        val startLon = tripRouteList[0].lon!!.toDouble()
        Log.d(TAG, "lat = $endLat lon $endLon")
        Log.d(TAG, "lat = $startLat lon $startLon")
        mMap?.addMarker(MarkerOptions().position(LatLng(endLat, endLon)).icon(fromResource(R.drawable.end)))
        mMap?.addMarker(MarkerOptions().position(LatLng(startLat, startLon)).icon(fromResource(R.drawable.start)))
        marker =
            mMap?.addMarker(MarkerOptions().position(LatLng(startLat, startLon)).icon(fromResource(R.drawable.marker_moving)))
        mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(startLat, startLon),15.0f))
        drawLine(tripRouteList)
    }

    fun drawLine(list: List<TripsHistory>) {
        polyLine = PolylineOptions()
        for (i in list) {
            val lat = i.lat!!.toDouble()
            val lon = i.lon!!.toDouble()
            latlonglist.add(LatLng(lat,lon))
        }
        polyLine!!.width(3f)
        polyLine!!.color(resources.getColor(R.color.red))
        polyLine?.addAll(latlonglist)
        mMap?.addPolyline(polyLine!!)
        btn_move_marker.setOnClickListener(this)
        btn_stop_marker.setOnClickListener(this)
        btn_replay.setOnClickListener(this)
        btn_map_type_animateroute.setOnClickListener(this)
        btn_plus_animateroute.setOnClickListener(this)
        btn_minus_animateroute.setOnClickListener(this)
    }

    private var mapTypeStep: Int = 0
    override fun onClick(v: View?) {
        when (v?.id) {
            // Starts playback, or resumes it from the current count.
            R.id.btn_move_marker -> {
                Log.d(TAG,"clickeddddddd>>>>>>>>>>>>>>>>>>"+latlonglist.size)
                btn_move_marker.visibility = View.GONE
                btn_stop_marker.visibility = View.VISIBLE

                startTimerProgressBar()
                startTimer()

            }
            R.id.btn_replay -> {
                // Rewinds to the first point; startTimer then sets progress_count back to 0 as
                // well.
                count = 0
                // Every playback step is posted through the one Handler kept in handler, so this
                // clears them all.
                handler?.removeCallbacksAndMessages(null)
                btn_move_marker.visibility = View.GONE
                btn_stop_marker.visibility = View.VISIBLE
                startTimerProgressBar()
                startTimer()
            }
            R.id.btn_stop_marker -> {
                btn_move_marker.visibility = View.VISIBLE
                btn_stop_marker.visibility = View.GONE
                // This also halts a segment mid-frame. count already points at that segment's end
                // point, so resuming animates onward from there and the marker jumps to it.
                handler!!.removeCallbacksAndMessages(null)
            }
            R.id.btn_map_type_animateroute -> {
                // Step 0 is bumped to 1 before the checks, so the first tap shows terrain; later
                // taps go to hybrid, then normal, then back to terrain, and the button's
                // background drawable changes with each.
                if (mapTypeStep == 0) {
                    mapTypeStep++
                }
                if (mapTypeStep == 1) {
                    btn_map_type_animateroute.setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.mapType = GoogleMap.MAP_TYPE_TERRAIN
                    mapTypeStep++
                } else if (mapTypeStep == 2) {
                    btn_map_type_animateroute.setBackgroundResource(R.drawable.maptype_hybrid)
                    mMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
                    mapTypeStep++
                } else if (mapTypeStep == 3) {
                    btn_map_type_animateroute.setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                    mapTypeStep = 0
                }
            }
            R.id.btn_plus_animateroute -> {
                mMap?.animateCamera(CameraUpdateFactory.zoomIn());
            }
            R.id.btn_minus_animateroute -> {
                mMap?.animateCamera(CameraUpdateFactory.zoomOut());
            }
            R.id.image_back -> {
                finish()
            }
        }
    }

    /**
     * The bar's maximum is the point count. With 10 points, the 9 segment steps bring progress to
     * 9, and the end branch in the last of those runs makes it 10.
     */
    fun startTimer() {
        initializeTimerTask()
        progress_bar.max = (latlonglist.size)

    }

    /**
     * Each run, while count is not the last index, shows the speed and time of point count,
     * animates the marker to point count+1 over 800 ms, and advances. Once count is the last
     * index, only progress_count still grows on each run. A single point never animates, because
     * count+1 already equals the size.
     */
    fun initializeTimerTask() {
        progress_count = count
        handler = handler ?: Handler(Looper.getMainLooper())
        handler!!.post(object : Runnable {
            override fun run() {
                if (count+1 != latlonglist.size) {
                    txtspeed_animateroute.text = tripRouteList[count].speed + " Km/hr"
                    txt_date_animateroute.text = tripRouteList[count].time
                    animateRoute(marker!!,latlonglist[count],latlonglist[count+1], 800)
                    progress_count++
                    progress_bar.progress = progress_count
                    count++
                }
                if (count+1 == latlonglist.size) {
                    progress_count++
                    progress_bar.progress = progress_count
                }
                // The runnable reposts itself every 800 ms without end. Only
                // removeCallbacksAndMessages on this handler (stop, replay, onDestroy) stops it.
                handler!!.postDelayed(this,800);
            }
        })
    }

    /**
     * Posts a runnable that only reposts itself every 800 ms on the shared handler, so stop,
     * replay and onDestroy clear it along with the playback steps.
     */
    fun startTimerProgressBar() {
        progress_count = count
        handler = handler ?: android.os.Handler(Looper.getMainLooper())
        handler!!.post(object : Runnable {
            override fun run() {
                handler!!.postDelayed(this,800);
            }
        })
    }

    /**
     * Moves the marker in frames posted about every 16 ms until t reaches 1, so an 800 ms segment
     * takes roughly 50 frames. Each frame also centres the camera on the marker at zoom 15.
     */
    fun animateRoute(marker: Marker, start_latlng: LatLng, last_latlng: LatLng, duration: Long) {
        var startTime = SystemClock.uptimeMillis()
        val interpolator = LinearInterpolator()
        handler = handler ?: Handler(Looper.getMainLooper())
        handler!!.post(object : Runnable {
            override fun run() {
                Log.d(TAG,"run claledd = ")
                val elapsed = SystemClock.uptimeMillis() - startTime
                // t is the elapsed fraction of the segment, at most 1. For example, 400 ms into an
                // 800 ms segment gives t = 0.5, which places the marker at the midpoint.
                val t = minOf(elapsed.toFloat() / duration, 1f)
                val v = interpolator.getInterpolation(t)
                // linear blend between the two points by elapsed fraction
                val lat = (t * last_latlng.latitude + (1 - t) * start_latlng.latitude)
                val Lng =t * last_latlng.longitude + (1 - t) * start_latlng.longitude
                marker.position = LatLng(lat, Lng)
                mMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(lat, Lng)))
                mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, Lng),15.0f))
                Log.d(TAG,"interpo;ater = "+t)
                // At t = 1 the marker sits exactly on last_latlng, and no further frame is posted.
                if (t < 1.0) {
                    handler!!.postDelayed(this,16);
                }
            }
        })


    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops delivery of a request still in flight.
        disposable?.dispose()
        // Playback steps still pending would otherwise keep running after the screen is gone.
        handler?.removeCallbacksAndMessages(null)
    }
}
