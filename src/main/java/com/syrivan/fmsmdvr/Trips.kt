/*
 * Lists a vehicle's recent trips and opens the route screen for a tapped one. On start and on each
 * pull-to-refresh, the current UTC time and the vehicle number are encrypted and sent to the trips
 * API. Each trip's fields in the reply are decrypted in place and put into tripList, which the
 * adapter was given at creation. The progress dialog, swipe spinner and disposable are shared by
 * both load paths, so onCreate must build dialog, appUtils and adapter before the first load.
 */
package com.syrivan.fmsmdvr

import adapter.TripsAdapter

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.syrivan.fmsmdvr.commonclasses.Encrypted
import com.syrivan.fmsmdvr.model.IgnitionDetailsModel
import com.syrivan.fmsmdvr.services.SessionManager

import commonclasses.AppUtils

import interfases.MdvrApiService
import interfases.RecyclerViewOnItemClickListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class Trips : AppCompatActivity(), RecyclerViewOnItemClickListener, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    private val TAG = javaClass.simpleName
    /**
     * The same list object is handed to the adapter and is only cleared and refilled, never
     * reassigned; it holds decrypted trips in server order.
     */
    private var tripList: MutableList<model.Trips> = mutableListOf()
    private var vehicleNo = ""
    private lateinit var dialog: AlertDialog
    private lateinit var appUtils: AppUtils
    private lateinit var adapter: TripsAdapter
    lateinit var session: SessionManager
    /**
     * Nullable but always assigned just before each read, so the `!!` reads find a value.
     */
    private var isConnected: Boolean? = null
    private var dateTime = ""

    /**
     * Built on first use, which is the first getTripList call.
     */
    val mdvrApiService: MdvrApiService by lazy {
        MdvrApiService.create(true, this, "")
    }

    /**
     * Holds only the latest subscription; a refresh overwrites it, so onDestroy disposes only the
     * newest request.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trips)

        // Refreshing here is by swipe, so the toolbar refresh icon is hidden.
        findViewById<ImageView>(R.id.image_refresh).visibility = View.GONE
        session = SessionManager(this)
        appUtils = AppUtils(this)
        // One dialog is created here and shown and dismissed by every load.
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.text_title).text = getString(R.string.trips)

        // A missing extra makes the safe call yield null, whose toString is the text "null", so
        // vehicleNo is never Kotlin null.
        vehicleNo = intent.extras?.getString("vehicleNo").toString()

        val recyclerView: RecyclerView = findViewById(R.id.trip_list_recyclerview)
        val mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = mLayoutManager

        // The cutoff for the first load; each pull-to-refresh takes the moment of the swipe anew.
        dateTime = getCurrentTime();

        Log.d(TAG, "dateTime = $dateTime vehicleNo = $vehicleNo")
        adapter = TripsAdapter(this, tripList)
        recyclerView.adapter = adapter
        adapter.setRecyclerViewItemClickLister(this)

        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)
        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_trips).setOnRefreshListener(this)

        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected!!) {
            getTripList(vehicleNo, dateTime)
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_back -> {
                finish()
            }
        }
    }

    /**
     * The formatter's zone is set to UTC, so the text gives UTC wall time rather than device-local
     * time, in the pattern yyyy-MM-dd HH:mm:ss.
     */
    private fun getCurrentTime(): String {
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        df.timeZone = c.timeZone
        return df.format(c.time)
    }

    /**
     * Shows the dialog, encrypts both inputs into the request body, runs the call on the IO
     * scheduler and handles the reply on the main thread; both callbacks dismiss the dialog and
     * stop the spinner.
     */
    fun getTripList(vehicleNo: String, ignitionDate: String) {
        dialog.show()
        val enVehicleNo = Encrypted.encryptData(vehicleNo)
        val enignitionDate = Encrypted.encryptData(ignitionDate)

        val model = IgnitionDetailsModel(enVehicleNo, enignitionDate)

        disposable = mdvrApiService.getTripsList(model)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    val status = Encrypted.decryptData(result.status)
                    // Status and message arrive encrypted and are compared only after decryption.
                    val message = Encrypted.decryptData(result.message)

                    Log.d(
                        TAG,
                        "result of trips list = = ${result.lastTenDataFromCurrentTime}  success == $status  message == $message"
                    )

                    if (status == "success") {
                        // Clearing first makes a refresh replace the list rather than append to
                        // it.
                        tripList.clear()
                        for (model in result.lastTenDataFromCurrentTime) {

                            // Six fields are decrypted in place on the response objects; other
                            // fields are left as received.
                            model.ignitionstartdatetime =
                                Encrypted.decryptData(model.ignitionstartdatetime)
                            model.ignitionoffdatetime =
                                Encrypted.decryptData(model.ignitionoffdatetime)
                            model.travelleddist = Encrypted.decryptData(model.travelleddist)
                            model.fromplace = Encrypted.decryptData(model.fromplace)
                            model.toplace = Encrypted.decryptData(model.toplace)
                            model.tripduration = Encrypted.decryptData(model.tripduration)

                            tripList.add(model)
                        }
                        // The adapter is told only after the whole list is rebuilt.
                        adapter.notifyDataSetChanged()
                        dialog.dismiss()
                        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_trips).isRefreshing = false
                    } else {
                        dialog.dismiss()
                        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_trips).isRefreshing = false
                        // In Japanese the server's text is not shown: "No records found", compared
                        // case-insensitively, becomes the localized no-data message and any other
                        // text the localized server error. Other languages show the decrypted
                        // server message as is.
                        if (session.languageId == "ja") {

                            if (message.lowercase(Locale.getDefault()) == "No records found".lowercase(Locale.getDefault())
                            ) {
                                appUtils.showToastMessage("" + getString(R.string.no_data_available))
                            } else {
                                appUtils.showToastMessage("" + getString(R.string.server_error))
                            }
                        }
                        else{
                            appUtils.showToastMessage("" + message)
                        }
                    }
                },
                { error ->
                    Log.e(TAG, "" + error.printStackTrace())
                    // Request and network failures end the same way as a failed status: dialog
                    // closed, spinner stopped, generic server-error toast.
                    dialog.dismiss()
                    findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_trips).isRefreshing = false
                    appUtils.showToastMessage(getString(R.string.server_error))
                })
    }

    override fun onItemClick(position: Int, view: View) {
        // The position indexes tripList directly, and its values were decrypted on load, so the
        // route screen receives plain text.
        val startDate = tripList[position].ignitionstartdatetime
        val endDate = tripList[position].ignitionoffdatetime
        val distanceTravelled = tripList[position].travelleddist

        val intent = Intent(this, ViewTripsRouteAndAnimate::class.java)
        Log.d(TAG, "vehicleNo " + vehicleNo + "startDate " + startDate + "endDate " + endDate)
        intent.putExtra("vehicleNo", vehicleNo)
        intent.putExtra("startDate", startDate)
        intent.putExtra("endDate", endDate)
        intent.putExtra("distance", distanceTravelled)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a pending reply from running its callbacks after the activity is gone.
        disposable?.dispose()
    }

    override fun onRefresh() {
        // Offline, the spinner is turned off again here, since no request will run to clear it;
        // online, getTripList's callbacks clear it.
        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_trips).isRefreshing = true
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected!!) {
            dateTime = getCurrentTime()
            getTripList(vehicleNo, dateTime)
        } else {
            findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_trips).isRefreshing = false
            appUtils.showToastMessage(getString(R.string.nointernet))
        }
    }
}
