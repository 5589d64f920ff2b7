/*
 * Shows a vehicle's recorded route for a chosen time window on a Google map and replays it with a
 * moving marker. The Go button validates the two picked date-times and sends an encrypted request.
 * On success, the decrypted points that have coordinates fill tripRouteList, and getMapAsync leads
 * to onMapReady, which places markers and draws the polyline that also fills latlonglist. Playback
 * runs on one main-thread Handler: an 800 ms tick advances count and progress, and each tick
 * starts a 16 ms frame loop that slides the marker along one segment. Stop, replay, a new result
 * and onDestroy each clear that handler.
 */
package com.syrivan.fmsmdvr

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.syrivan.fmsmdvr.commonclasses.Encrypted
import com.syrivan.fmsmdvr.model.IgnitionHistoryDetails
import com.syrivan.fmsmdvr.services.SessionManager
import commonclasses.AppUtils
import interfases.MdvrApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_history.*
import model.TripsHistory

class HistoryActivity : AppCompatActivity(), View.OnClickListener, OnMapReadyCallback {

    val TAG = "com"


    lateinit var session: SessionManager
    lateinit var validation: Validation
    private lateinit var appUtils: AppUtils
    private lateinit var dialog: androidx.appcompat.app.AlertDialog

    var vehicleNo = ""

    private var mapFragment: SupportMapFragment? = null
    private var mMap: GoogleMap? = null

    /**
     * Position in the map-type button cycle used by onClick; only the values 0 to 3 occur.
     */
    private var mapTypeStep = 0
    /**
     * Index of the current playback point in both tripRouteList and latlonglist, which hold the
     * same points in the same order. It survives stop, so play resumes from there, while replay
     * and a new result reset it to 0.
     */
    private var count = 0
    var date: Calendar? = null
    private var marker: Marker? = null
    private var polyLine: PolylineOptions? = null
    /**
     * Decrypted points with non-empty lat and lon from the latest successful search. mapReady
     * reads its first and last entries, so it must be non-empty when the map is requested.
     */
    private var tripRouteList = ArrayList<TripsHistory>()
    /**
     * Coordinates appended by drawLine and cleared only at the start of a successful search. Its
     * size sets the progress bar maximum and where playback ends.
     */
    private var latlonglist: MutableList<LatLng> = ArrayList<LatLng>()
    /**
     * A single main-thread handler shared by the tick loop, the progress loop and every segment
     * animation, so one removeCallbacksAndMessages(null) call halts all of them together.
     */
    private var handler: Handler? = null
    /**
     * Progress bar value. It starts from count when playback starts and gains one per tick.
     */
    private var progress_count = 0
    private var disposable: Disposable? = null

    private val mdvrApiService: MdvrApiService by lazy { MdvrApiService.create(true, this, "") }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_history)
        session = SessionManager(this)
        validation = Validation()
        appUtils = AppUtils(this)
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)

        // Read from the launching intent and sent, encrypted, with each search.
        vehicleNo = intent.extras?.getString("vehicleNo").toString()
        txt_vehicleNo_animateroute.text = vehicleNo

        intializeMap()

        image_refresh.visibility = View.GONE

        text_title.text = getString(R.string.Trip_History)
        goBtn.setOnClickListener(this)
        startDateText.setOnClickListener(this)
        endDateText.setOnClickListener(this)

        image_back.setOnClickListener(this)


    }

    override fun onClick(v: View?) {

        when (v?.id) {
            // Only a pair of dates accepted by validateDates reaches the API. The fields hold the
            // yyyy-MM-dd HH:mm text written by showDateTimePicker.
            R.id.goBtn -> {
                if (validation.validateDates(this, startDateText.text.toString(), endDateText.text.toString())) {
                    callHistoryApi(startDateText.text.toString(), endDateText.text.toString())
                }

            }

            R.id.endDateText -> {
                showDateTimePicker(endDateText)

            }

            R.id.startDateText -> {
                showDateTimePicker(startDateText)

            }

            // Starts or resumes playback from the current count. The move button is swapped for
            // stop, so the two never show together.
            R.id.btn_move_marker -> {
                Log.d(TAG, "clickeddddddd>>>>>>>>>>>>>>>>>>" + latlonglist.size)
                btn_move_marker.visibility = View.GONE
                btn_stop_marker.visibility = View.VISIBLE
                startTimerProgressBar()
                startTimer()

            }
            // Clears pending steps and starts again from the first point. The marker jumps back
            // because the next segment begins at latlonglist[0].
            R.id.btn_replay -> {
                count = 0
                handler?.removeCallbacksAndMessages(null)
                btn_move_marker.visibility = View.GONE
                btn_stop_marker.visibility = View.VISIBLE
                startTimerProgressBar()
                startTimer()
            }
            // Cancels the tick loop and any half-done segment. count is kept, so the next play
            // continues from the same point.
            R.id.btn_stop_marker -> {
                btn_move_marker.visibility = View.VISIBLE
                btn_stop_marker.visibility = View.GONE
                handler?.removeCallbacksAndMessages(null)
            }

            // A first press moves the step from 0 to 1 and falls straight into the terrain branch.
            // Successive presses therefore give terrain, hybrid, normal, then terrain again.
            R.id.btn_map_type_animateroute -> {
                if (mapTypeStep == 0) {
                    mapTypeStep++
                }
                if (mapTypeStep == 1) {
                    btn_map_type_animateroute.setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.setMapType(GoogleMap.MAP_TYPE_TERRAIN)
                    mapTypeStep++
                } else if (mapTypeStep == 2) {
                    btn_map_type_animateroute.setBackgroundResource(R.drawable.maptype_hybrid)
                    mMap?.setMapType(GoogleMap.MAP_TYPE_HYBRID)
                    mapTypeStep++
                } else if (mapTypeStep == 3) {
                    btn_map_type_animateroute.setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                    mapTypeStep = 0
                }

            }
            R.id.btn_plus_animateroute -> {
                mMap?.animateCamera(CameraUpdateFactory.zoomIn())
            }
            R.id.btn_minus_animateroute -> {
                mMap?.animateCamera(CameraUpdateFactory.zoomOut())
            }
            R.id.image_back -> {
                finish()
            }

        }
    }

    //Function to initial the map
    private fun intializeMap() {
        // mMap is still null at this point, so only the fragment is looked up; the map itself is
        // requested after each search in callHistoryApi.
        if (mMap == null) {
            mapFragment = supportFragmentManager.findFragmentById(R.id.trip_route_map_history) as SupportMapFragment
        }


    }

    private fun callHistoryApi(startDate: String, endDate: String) {

        Log.d(TAG, "getTripsHistoryData: $startDate")
        Log.d(TAG, "getTripsHistoryData: GetIgnitionHistoryDetails?VehicleNo=$vehicleNo&ignitionStartDateTime=$startDate&ignitionOffDateTime=$endDate")
        // The progress dialog stays up until the success or failure branch below dismisses it.
        dialog.show()

        Log.d(TAG, "getTripsHistoryData: GetIgnitionHistoryDetails?VehicleNo=" + Encrypted.encryptData(vehicleNo) +
                "&ignitionStartDateTime=" + Encrypted.encryptData(startDate) +
                "&ignitionOffDateTime=" + Encrypted.encryptData(endDate))

        // The vehicle number and both dates are each encrypted before sending. The request runs on
        // the IO scheduler and its result is handled on the main thread, so the handlers below can
        // touch views directly. The subscription is kept so onDestroy can dispose it.
        disposable = mdvrApiService.getTripHistroyDetails(IgnitionHistoryDetails(Encrypted.encryptData(vehicleNo),
                Encrypted.encryptData(startDate), Encrypted.encryptData(endDate)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    val status = Encrypted.decryptData(result.status)
                    val message = Encrypted.decryptData(result.message)

                    // Status and message arrive encrypted and are compared only after decryption.
                    // Any status other than success shows a toast and leaves the current route and
                    // playback state as they were.
                    if (status == "success") {
                        // A fresh result resets playback: count, progress, coordinates and any
                        // pending handler work are cleared before the new points are read.
                        count = 0
                        progress_count = 0
                        latlonglist.clear()
                        if (dialog != null) dialog.dismiss()
                        handler?.removeCallbacksAndMessages(null)
                        progress_bar_history.progress = progress_count
                        tripRouteList.clear()
                        for (i in result.historyData) {


                            // Fields are decrypted in place. lat and lon must then parse as Double
                            // in mapReady and drawLine; a point without them is left out.
                            i.lat = Encrypted.decryptData(i.lat)
                            i.lon = Encrypted.decryptData(i.lon)

                            i.speed = Encrypted.decryptData(i.speed)
                            i.time = Encrypted.decryptData(i.time)

                            i.direction = Encrypted.decryptData(i.direction)

                            if (i.lat.isNotEmpty() && i.lon.isNotEmpty()) tripRouteList.add(i)


                        }
                        // Old markers and the old polyline are removed, and the move button shows
                        // again for the route about to be drawn.
                        mMap?.clear()
                        btn_move_marker.visibility = View.VISIBLE
                        btn_stop_marker.visibility = View.GONE
                        // Each search asks for the map again, so onMapReady and mapReady run once
                        // per successful result that has points.
                        if (tripRouteList.isNotEmpty()) mapFragment!!.getMapAsync(this@HistoryActivity)

                        Log.d(TAG, "show result for trip history: $tripRouteList")


                        Log.d(TAG, "getTripsHistoryData $tripRouteList")
                    } else {
                        if (dialog != null) dialog.dismiss()
                        // Both capitalizations of the no-records message map to one localized
                        // string; any other message is shown as received.
                        if (message == "No Records found" || message == "No records found")
                            appUtils.showToastMessage(getString(R.string.No_Records_found))
                        else
                            appUtils.showToastMessage(message)
                        Log.d(TAG, "getTripsHistoryData $status")
                        Log.d(TAG, "getTripsHistoryData $message")
                    }

                }, { error ->
                    Log.d(TAG, "getTripsHistoryData ${error.printStackTrace()}")
                    Log.d(TAG, "getTripsHistoryData ${error.message}")
                    Log.e(TAG, "" + error.printStackTrace())

                    if (dialog != null) dialog.dismiss()
                    if (appUtils != null) {
                        appUtils.showToastMessage(getString(R.string.server_error))
                    }

                }
                )


    }


    /**
     * Chains a date picker into a time picker and writes the result into the given field. Both
     * open on the current date and time. The date picker's maxDate is now, so future days can't be
     * picked. The time picker uses a 12-hour view.
     */
    private fun showDateTimePicker(editText: TextView) {
        val currentDate = Calendar.getInstance()
        val cal = Calendar.getInstance()
        DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            cal.set(year, monthOfYear, dayOfMonth)
            TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
                cal.set(Calendar.MINUTE, minute)
                Log.d("TAG", "showDateTimePicker: " + cal.time)

                // drop the seconds part, keeping "yyyy-MM-dd HH:mm"
                editText.text = formatDateTime(cal.time)!!.removeRange(startIndex = 16, endIndex = 19)
            }, currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), false).show()
        },
                currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DATE)).apply {
            datePicker.maxDate = Date().time
        }.show()
    }


    /**
     * Gives 19 characters in the form yyyy-MM-dd HH:mm:ss. showDateTimePicker then removes indices
     * 16 to 18, the :ss part, which leaves 16 characters.
     */
    internal fun formatDateTime(time: Date): CharSequence? =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time)


    /**
     * Runs after getMapAsync for each search that has points. It replaces the map reference and
     * draws the route again on the cleared map.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap
        mapReady()
    }

    /**
     * Places the end marker on the last point and both the start marker and the moving marker on
     * the first point, centers on the start at zoom 15, then draws the line. The list is non-empty
     * because callHistoryApi requests the map only in that case.
     */
    private fun mapReady() {

        val lat = tripRouteList.last().lat.toDouble()
        val lng = tripRouteList.last().lon.toDouble()

        val lat_start = tripRouteList[0].lat.toDouble()
        val lng_start = tripRouteList[0].lon.toDouble()



        Log.d(TAG, "lat = $lat lon $lng")
        Log.d(TAG, "lat = $lat_start lon $lng_start")

        mMap?.addMarker(MarkerOptions().position(LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.end)))
        mMap?.addMarker(MarkerOptions().position(LatLng(lat_start, lng_start)).icon(BitmapDescriptorFactory.fromResource(R.drawable.start)))
        // Only this marker is kept, because animateRoute moves it while the two fixed markers stay
        // where they are.
        marker = mMap?.addMarker(MarkerOptions().position(LatLng(lat_start, lng_start)).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving)))


        mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat_start, lng_start), 15f))
        drawLine(tripRouteList)

    }

    /**
     * Appends every point of list to latlonglist and adds them all as one red polyline 3 px wide.
     * Only after that are the playback and map controls wired, so those buttons do nothing before
     * a route has been drawn.
     */
    fun drawLine(list: List<TripsHistory>) {

        polyLine = PolylineOptions()
        for (i in list) {
            latlonglist.add(LatLng(i.lat.toDouble(), i.lon.toDouble()))
            polyLine?.width(3f)
            polyLine?.color(resources.getColor(R.color.red))

        }
        polyLine?.addAll(latlonglist)

        mMap?.addPolyline(polyLine)


        btn_move_marker.setOnClickListener(this)
        btn_stop_marker.setOnClickListener(this)
        btn_replay.setOnClickListener(this)
        btn_map_type_animateroute.setOnClickListener(this)
        btn_plus_animateroute.setOnClickListener(this)
        btn_minus_animateroute.setOnClickListener(this)

    }

    /**
     * The bar's maximum equals the number of points, so completing every segment plus the final
     * end step fills it.
     */
    fun startTimer() {
        progress_bar_history.max = latlonglist.size //it set the progress bar max
        initializeTimerTask()
    }

    /**
     * Posts a tick that reposts itself every 800 ms until the handler is cleared. For 3 points,
     * tick one moves the marker from 0 to 1 and count becomes 1. Tick two moves it from 1 to 2 and
     * count becomes 2, and the end check then adds one more, so progress reaches 3, the max. Later
     * ticks move nothing further.
     */
    fun initializeTimerTask() {

        progress_count = count
        handler = handler ?: Handler(Looper.getMainLooper())
        handler?.post(object : Runnable {
            override fun run() {
                if ((count + 1) != latlonglist.size) {
                    txtspeed_animateroute_history.text = tripRouteList[count].speed + " " + "Km/hr"
                    txt_date_animateroute_history.text = tripRouteList[count].time

                    // Each segment animation lasts 800 ms, the same as the tick, so one segment
                    // finishes as the next one begins.
                    animateRoute(marker!!, latlonglist[count], latlonglist[count + 1], 800)
                    progress_count += 1
                    progress_bar_history.progress = progress_count
                    count += 1

                }

                if ((count + 1) == latlonglist.size) {
                    progress_count += 1
                    progress_bar_history.progress = progress_count
                }


                handler?.postDelayed(this, 800)
            }
        })

    }

    /**
     * Sets progress_count from count and posts a runnable that reposts itself every 800 ms.
     * Because it runs on the shared handler, the same removeCallbacksAndMessages calls stop it.
     */
    fun startTimerProgressBar() {
        progress_count = count
        handler = handler ?: Handler(Looper.getMainLooper())
        handler?.post(object : Runnable {
            override fun run() {
                handler?.postDelayed(this, 800)
            }
        })

    }

    /**
     * Slides marker linearly from start_latlng to last_latlng over duration ms, reposting itself
     * about every 16 ms until the elapsed fraction reaches 1. On each frame the camera follows the
     * marker at zoom 15. It runs on the shared handler, so clearing that handler freezes the
     * marker mid-segment.
     */
    fun animateRoute(marker: Marker, start_latlng: LatLng, last_latlng: LatLng, duration: Long) {
        val startTime = SystemClock.uptimeMillis()
        val interploter: Interpolator

        interploter = LinearInterpolator()
        handler = handler ?: Handler(Looper.getMainLooper())
        handler?.post(object : Runnable {
            override fun run() {
                Log.d(TAG, "run claledd = ")
                val elapsed: Long = SystemClock.uptimeMillis() - startTime
                // t is the fraction of the segment elapsed, at most 1. For example, 400 ms into an
                // 800 ms move gives t = 0.5, which places the marker at the midpoint.
                val t = minOf(elapsed.toFloat() / duration, 1f)
                val v = interploter.getInterpolation(t)
                val lat = t * last_latlng.latitude + (1 - t) * start_latlng.latitude
                val lng = t * last_latlng.longitude + (1 - t) * start_latlng.longitude
                marker.setPosition(LatLng(lat, lng));
                mMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lng)))
                mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15f))


                Log.d(TAG, "interpo;ater = $v")
                if (t < 1.0) {
                    handler?.postDelayed(this, 16)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing drops a request that is still in flight, so a late result never reaches the
        // views of a destroyed screen.
        if (disposable != null) disposable!!.dispose()
        // Playback steps still pending would otherwise keep running after the screen is gone.
        handler?.removeCallbacksAndMessages(null)
    }

}
