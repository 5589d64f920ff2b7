/*
 * Shows the vehicles in one status category picked on the home screen, loaded from the server and
 * filterable by a search box. onCreate reads the category code from HomeActivity.mSeletedListtype
 * and the user id from shared preferences, binds the adapter to vehiclestatusList, and fetches if
 * a connection is present; pull-to-refresh repeats that fetch. Each response entry is decrypted in
 * place and added to vehiclestatusList, and the title is set from the category code.
 * pichartFilterList tracks the rows the adapter is showing, so taps are resolved against it. The
 * pending request is disposed in onDestroy.
 */
package com.syrivan.fmsmdvr

import adapter.PichartAdapter
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syrivan.fmsmdvr.commonclasses.Encrypted
import com.syrivan.fmsmdvr.model.VehicleStatusListModel
import commonclasses.AppUtils
import interfases.MdvrApiService
import interfases.RecyclerViewOnItemClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_pie_chart_vehicle_details.*
import model.VehicleStatus

class PieChartVehicleDetails : AppCompatActivity(), RecyclerViewOnItemClickListener, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Runtime simple class name, used as the log tag for every Log call here.
     */
    val TAG = this.javaClass.simpleName
    private lateinit var appUtils: AppUtils
    private lateinit var dialog: AlertDialog
    /**
     * Built on first access, which is the first getVehiclestatusList call.
     */
    private val mdvrApiService: MdvrApiService by lazy {
        MdvrApiService.create(true, this, "")
    }
    private var disposable: Disposable? = null
    /**
     * The full decrypted result of the last successful fetch; the adapter is constructed on this
     * list.
     */
    private var vehiclestatusList: MutableList<VehicleStatus> = ArrayList()
    /**
     * Starts as a separate empty list but is later pointed at vehiclestatusList itself, so the two
     * can be the same object.
     */
    private var pichartFilterList: MutableList<VehicleStatus> = ArrayList()
    private lateinit var adapter: PichartAdapter
    /**
     * Nullable, so checks compare against true rather than testing it directly.
     */
    private var isConnected: Boolean? = null
    private var listType: String = ""
    private var userId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pie_chart_vehicle_details)
        appUtils = AppUtils(this)

        image_refresh.visibility = View.GONE
        dialog = appUtils.showProgressDialog(this)
        // The dialog is only dismissed by the request callbacks, so outside touches must not close
        // it early.
        dialog.setCanceledOnTouchOutside(false)

        setSupportActionBar(main_toolbar)


        val selectedListType = HomeActivity.mSeletedListtype
        Log.d(TAG, "selected list == $selectedListType")

        listType = selectedListType

        vehicle_detail_list!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = PichartAdapter(this, vehiclestatusList)
        userId = appUtils.getSharedPrefernce("userId")
        vehicle_detail_list!!.adapter = adapter
        // Taps arrive in onItemClick below.
        adapter.setRecyclerViewItemClickLister(this)
        image_back.setOnClickListener(this)
        swipe_to_refresh_pichart_details.setOnRefreshListener(this)
        // Without a connection no request is made and the list stays empty.
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected == true) {
            getVehiclestatusList(userId, listType)
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet))
        }

        edt_search_piechart_detail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                filter(text.toString())
            }
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

    }

    /**
     * Keeps an entry if the search text occurs, ignoring case, in its vehicleno or, when present,
     * its drivername; for example "ka" keeps vehicleno "KA01AB". Entries with a null drivername
     * are matched on vehicleno alone.
     */
    fun filter(text: String) {
        val filteredlist = java.util.ArrayList<VehicleStatus>()

        for (item in vehiclestatusList) {
            if (item.drivername != null) {
                if (item.vehicleno.toLowerCase().contains(text.toLowerCase()) || item.drivername.toLowerCase()
                        .contains(text.toLowerCase())
                ) {
                    filteredlist.add(item)
                }
            } else {
                if (item.vehicleno.toLowerCase().contains(text.toLowerCase())) {
                    filteredlist.add(item)
                }
            }
        }
        // Empty text hands the adapter the full list itself rather than a filtered copy.
        if (text.isNotEmpty()) {
            pichartFilterList = filteredlist
            adapter.filterList(pichartFilterList)
        } else {
            pichartFilterList = vehiclestatusList
            adapter.filterList(pichartFilterList)
        }
    }

    fun getVehiclestatusList(userid: String, listType: String) {
        dialog.show()
        // Both the user id and the category code are encrypted before they are sent.
        val model = VehicleStatusListModel(Encrypted.encryptData(userid), Encrypted.encryptData(listType))
        disposable = mdvrApiService.getVehicleStatusList(model)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val status = Encrypted.decryptData(result.status)
                // The status and message are decrypted first, so the comparisons below test plain
                // text.
                val message = Encrypted.decryptData(result.message)
                Log.d(TAG, "result of  vehilce = = " + result.data + "  success == " + status + "  message == " + message)
                if (status == "success") {
                    // When pichartFilterList already points at vehiclestatusList, this and the
                    // next call clear the same list.
                    pichartFilterList.clear()
                    vehiclestatusList.clear()
                    // Clearing the search box fires the TextWatcher, which runs filter("") and
                    // points pichartFilterList back at vehiclestatusList before the new entries
                    // are added.
                    edt_search_piechart_detail.setText("")
                    dialog.dismiss()
                    swipe_to_refresh_pichart_details.isRefreshing = false
                    Log.d(TAG, "getVehiclestatusList: " + result.data)
                    // The server sends every field encrypted; decrypt each entry before showing it
                    for (i in result.data) {
                        // Only drivername, username, mobileno, isActive and mdvrunitno are checked
                        // for null; every other field is decrypted unconditionally.
                        if (i.drivername != null)
                            i.drivername = Encrypted.decryptData(i.drivername)
                        i.slno = Encrypted.decryptData(i.slno)
                        i.datetime = Encrypted.decryptData(i.datetime)
                        i.vehicleno = Encrypted.decryptData(i.vehicleno)
                        i.location = Encrypted.decryptData(i.location)
                        i.lat = Encrypted.decryptData(i.lat)
                        i.vehiclename = Encrypted.decryptData(i.vehiclename)
                        i.temperature = Encrypted.decryptData(i.temperature)
                        i.lon = Encrypted.decryptData(i.lon)
                        if (i.username != null) {
                            i.username = Encrypted.decryptData(i.username)
                        } else {
                            // A missing username is shown as the NA string instead of staying
                            // null.
                            i.username = getString(R.string.NA)
                        }
                        if (i.mobileno != null) {
                            i.mobileno = Encrypted.decryptData(i.mobileno)
                        } else {
                            i.mobileno = getString(R.string.NA)
                        }
                        i.vehiclestatus = Encrypted.decryptData(i.vehiclestatus)
                        i.speed = Encrypted.decryptData(i.speed)
                        i.ignition = Encrypted.decryptData(i.ignition)
                        i.duration = Encrypted.decryptData(i.duration)
                        i.fuellevel = Encrypted.decryptData(i.fuellevel)
                        val validation = Validation()
                        // The decrypted AC status goes through checkValidation; only an exact "ON"
                        // or "OFF" is then replaced by the localized string, and any other value
                        // is kept as returned.
                        i.acstatus = validation.checkValidation(Encrypted.decryptData(i.acstatus), this@PieChartVehicleDetails)
                        if (i.acstatus == "ON") {
                            i.acstatus = getString(R.string.on)
                        } else if (i.acstatus == "OFF") {
                            i.acstatus = getString(R.string.off)
                        }
                        if (i.isActive != null) {
                            i.isActive = Encrypted.decryptData(i.isActive)
                        }
                        if (i.mdvrunitno != null) {
                            i.mdvrunitno = Encrypted.decryptData(i.mdvrunitno)
                        }
                        vehiclestatusList.add(i)
                    }
                    // Points the displayed list at the full list so that onItemClick positions
                    // match the unfiltered rows.
                    pichartFilterList = vehiclestatusList
                    adapter.notifyDataSetChanged()

                    when {
                        // Builds "status label, vehicle list label, ( count )"; for example code M
                        // with 12 entries gives the Moving label followed by " ( 12 )".
                        listType == "NP" -> text_title.setText(getString(R.string.Not_Polling) + " " + getString(R.string.vehicle_list) + " ( " + vehiclestatusList.size + " )")
                        listType == "IO" -> text_title.setText(getString(R.string.Out_Of_Service) + " " + getString(R.string.vehicle_list) + " ( " + vehiclestatusList.size + " )")
                        listType == "IA" -> text_title.setText(getString(R.string.Inactive) + " " + getString(R.string.vehicle_list) + " ( " + vehiclestatusList.size + " )")
                        listType == "S" -> text_title.setText(getString(R.string.Stopped) + " " + getString(R.string.vehicle_list) + " ( " + vehiclestatusList.size + " )")
                        listType == "I" -> text_title.setText(getString(R.string.Idle) + " " + getString(R.string.vehicle_list) + " ( " + vehiclestatusList.size + " )")
                        listType == "M" -> text_title.setText(getString(R.string.Moving) + " " + getString(R.string.vehicle_list) + " ( " + vehiclestatusList.size + " )")
                        else -> text_title.setText("")
                    }

                } else {
                    // The server's English no-records text is swapped for the localized string;
                    // any other failure message is shown verbatim.
                    if (message == "No Records found") {
                        appUtils.showToastMessage(getString(R.string.No_Records_found))
                    } else {
                        appUtils.showToastMessage(message)
                    }
                    dialog.dismiss()
                    swipe_to_refresh_pichart_details.isRefreshing = false
                }

            }, { error ->
                Log.e(TAG, "Show error message" + error)
                // Any error ends the progress dialog and the refresh spinner, then shows a generic
                // server error.
                dialog.dismiss()
                swipe_to_refresh_pichart_details.isRefreshing = false
                appUtils.showToastMessage(getString(R.string.server_error))
            })
    }

    override fun onClick(v: View?) {
        // Only the back image is handled; it closes this screen.
        when (v?.id) {
            R.id.image_back -> {
                finish()
            }
        }
    }

    override fun onItemClick(position: Int, view: View) {
        // Reads from pichartFilterList so that a position in a filtered view maps to the tapped
        // vehicle.
        val vehicleStatus = pichartFilterList.get(position)
        val intent = Intent(this, LocateVehicle::class.java)
        intent.putExtra("from", "pichart")
        // Passes the whole VehicleStatus to LocateVehicle, tagged with the "pichart" source above.
        intent.putExtra("list", vehicleStatus)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a late response from touching views of a destroyed activity.
        disposable?.dispose()
    }

    override fun onRefresh() {
        // Also set here so the spinner shows when onRefresh runs without a swipe; the offline
        // branch resets it.
        swipe_to_refresh_pichart_details.isRefreshing = true
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected == true) {
            getVehiclestatusList(userId, listType)
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet))
            swipe_to_refresh_pichart_details.isRefreshing = false
        }
    }
}
