/*
 * Shows the fleet dashboard after login: it requests per-status vehicle counts from the server and
 * draws them as a pie chart and as a list with one row per status, and it offers a navigation
 * drawer to the other screens and to logout. onCreate builds the views and reads the stored user
 * id. Every onResume and each swipe-to-refresh then calls getDashBoardDetail, whose success
 * handler stores the decrypted counts in fields and calls createChart. Request fields pass through
 * Encrypted.encryptData and response fields through decryptData, and each RxJava subscription runs
 * the call on the io scheduler and delivers the result on the main thread. When the session's fcm
 * flag is set, the screen also sends the push token and the app version, and logout goes through
 * the server before local state is cleared.
 */
package com.syrivan.fmsmdvr

import adapter.VehicleStatusListAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.syrivan.fmsmdvr.commonclasses.Encrypted
import com.syrivan.fmsmdvr.model.UpdateMobileAppVersionModel
import com.syrivan.fmsmdvr.model.UpdateTokenModel
import com.syrivan.fmsmdvr.model.UserIdModel
import com.syrivan.fmsmdvr.services.SessionManager
import commonclasses.AppUtils
import interfases.MdvrApiService
import interfases.RecyclerViewOnItemClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.NumberFormat
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.nav_header_home.view.*
import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.model.CategorySeries
import org.achartengine.model.SeriesSelection
import org.achartengine.renderer.DefaultRenderer
import org.achartengine.renderer.SimpleSeriesRenderer

class HomeActivity : AppCompatActivity(), RecyclerViewOnItemClickListener,
    NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {
    val TAG = javaClass.simpleName
    /**
     * Read from shared preferences at the end of onCreate, and sent to getDashBoardDetail by
     * onResume and onRefresh, so it is empty until onCreate has run.
     */
    private var userId = ""
    /**
     * Created on first access, which is the first getDashBoardDetail call; the token, version and
     * logout methods build their own local instances instead.
     */
    val mdvrApiService by lazy {
        MdvrApiService.create(true, this, "")
    }

    /**
     * Counts as decrypted strings, overwritten by each dashboard response; createChart parses them
     * with toInt, so each must hold an integer, and a blank notpolling is left out of both chart
     * and list.
     */
    private var idle = "0"
    private var stopped = "0"
    private var moving = "0"
    private var inactive = "0"
    private var outofservice = "0"
    private var notpolling="0"
    /**
     * Parallel to vehicle_status_text and vehicle_status: indexes 0 to 5 stand for moving, idle,
     * stopped, inactive, out of service and not polling, the order in which createChart adds the
     * counts. Reordering one array without the others mismatches colors, codes and names.
     */
    private var vehicle_status_color = arrayOf("#0cc003", "#ffb848", "#e7191b", "#807D7D", "#852b99","#27a9e3")
    /**
     * Status codes; the pie click and the list click each store one of these in mSeletedListtype.
     */
    private var vehicle_status_text = arrayOf("M", "I", "S", "IA", "IO","NP")

    //final status array
    private var vehicle_status_color_final = Array(10) { "" }
    /**
     * These _final arrays are packed from index 0 with the color, code and name of nonzero
     * statuses only, so index k matches the k-th pie slice. Ten slots hold the six statuses;
     * entries at or past the current slice count keep values from an earlier createChart call.
     */
    private var vehicle_status_text_final = Array(10) { "" }
    /**
     * Packed from index 0 with the codes of statuses whose count is zero. The status list has a
     * row for every status, so onItemClick reads vehicle_status_text by position instead.
     */
    private var vehicle_status_text_for_list_final = Array(10) { "" }
    private var vehicle_status_final = Array(10) { "" }


    /**
     * Localized status names filled in onCreate, in the same order as vehicle_status_color.
     */
    lateinit var vehicle_status: Array<String?>
    private lateinit var session: SessionManager
    private var isConnected: Boolean? = null
    private lateinit var appUtils: AppUtils
    private lateinit var mChart: GraphicalView
    /**
     * Holds whichever subscription was started last, since each request method replaces it;
     * onDestroy disposes it.
     */
    private var disposable: Disposable? = null

     /**
      * The adapter keeps this same list object, so createChart clears and refills it in place and
      * then calls notifyDataSetChanged; assigning a new list here would leave the adapter showing
      * the old one.
      */
     var vehicleStatuslist: ArrayList<HashMap<String, String>> = ArrayList<HashMap<String, String>>()

    private var detailsView: RecyclerView? = null
    private lateinit var dialog: AlertDialog
    private lateinit var adapter: VehicleStatusListAdapter

    companion object {
        /**
         * Process-wide selected status code, written by the pie click and by onItemClick; it keeps
         * its value across activity instances until written again.
         */
        var mSeletedListtype = ""
    }

    /**
     * Must create the progress dialog and the adapter and read userId before onResume runs,
     * because getDashBoardDetail uses all three.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        vehicle_status =
            arrayOf(
                getString(R.string.Moving),
                getString(R.string.Idle),
                getString(R.string.Stopped),
                getString(R.string.Inactive),
                getString(R.string.Out_Of_Service),
                getString(R.string.Not_Polling)
            )
        toolbar.setTitle(getString(R.string.Dashboard))
        appUtils = AppUtils(this)
        session = SessionManager(this)

        // Token registration runs once per creation, whereas the version update in onResume runs
        // on every resume.
        if (session.fcmEnabled){
            callSendTokenAPI()
        }
        // Adds the header layout to the drawer at runtime; its title view then gets the welcome
        // text followed by the stored user name.
        var headerview = nav_view.inflateHeaderView(R.layout.nav_header_home)

        // The video entry is hidden when mdvrEnabled is false, and the status entry below is
        // visible only while session.isXTRAMIX is true.
        val nav_Menu = nav_view.menu
        val video = nav_Menu.findItem(R.id.nav_video)
        if (!session.mdvrEnabled){
            video.isVisible = false
        }

        //for XTRAMIX tracking enabled
        val tmStatus = nav_Menu.findItem(R.id.nav_tmstatus)
        tmStatus.isVisible = session.isXTRAMIX

        //welcome username
        headerview.nav_header_title.text = getString(R.string.Welcome)+" "+appUtils.getSharedPrefernce("userName")

        // If the package lookup fails, the trace is printed and the version label keeps its layout
        // text.
        try {
            val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            val version: TextView = findViewById<TextView>(R.id.version)
            version.text = getString(R.string.Version)+": "+packageInfo.versionName

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

            //version check
            val info = packageManager.getPackageInfo(
                packageName,
                0
            )
        val appVersionVal: String = info.versionName
        // Stores the installed versionName in the session.
        session.appVersion = appVersionVal

        Log.d(TAG, "onCreate called")

        // One progress dialog is created here and reused: getDashBoardDetail shows it, and each of
        // that request's handlers dismisses it. Touching outside does not cancel it.
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)

        recyclerviewVehicleStatus.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = VehicleStatusListAdapter(vehicleStatuslist)
        recyclerviewVehicleStatus.adapter = adapter
        adapter.setRecyclerViewItemClickLister(this)
        val toggle = ActionBarDrawerToggle(
            this, drawer_layout, toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        drawer_layout.bringToFront()
        nav_view.bringToFront()
        nav_view.requestLayout()
        drawer_layout.requestLayout()

        // syncState aligns the toolbar drawer icon with the drawer's current open or closed state.
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)

        swipe_to_refresh_home.setOnRefreshListener(this)

        // Read last in onCreate, but still before the first onResume that uses it.
        userId = appUtils.getSharedPrefernce("userId")
        Log.d(TAG, "user id is ===> $userId")

    }

    /**
     * Sends the stored push token and the installed version name to updateToken, each field
     * encrypted separately and placed under its key in params. The outcome is only logged: a
     * status of success or failure is logged with its message, and any other status or a network
     * error leads to no further action.
     */
    private fun callSendTokenAPI() {

        val appVersionVal: String = try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: android.content.pm.PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }

        val mdvrApiServe by lazy {
            MdvrApiService.create(true, this, "")
        }
        Log.e(TAG, "callSendTokenAPI: " + "${session.fcmToken}")
        val body = UpdateTokenModel(
            userid = Encrypted.encryptData("${session.userId}"),
            deviceToken = Encrypted.encryptData("${session.fcmToken}"),
            deviceType = Encrypted.encryptData("57"),
            appVersion = Encrypted.encryptData("3.0"),
            appSubVersion = Encrypted.encryptData(appVersionVal)
        )
        val params: HashMap<String, String> = HashMap()
        params["userid"] = Encrypted.encryptData("${session.userId}")
        params["deviceToken"] = Encrypted.encryptData("${session.fcmToken}")
        params["deviceType"] = Encrypted.encryptData("57")
        params["appVersion"] = Encrypted.encryptData("3.0")
        params["appSubVersion"] = Encrypted.encryptData(appVersionVal)


        disposable = mdvrApiServe.updateToken(params).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    var status = ""
                    var message = ""

                    status = Encrypted.decryptData(it.status)
                    message = Encrypted.decryptData(it.message)

                    Log.e(TAG, "result of token update FCM = =   success == " + status + "  message == " + message)
                    if (status == "success"){
                        Log.e(TAG, "callSendTokenAPI: Success")
                    } else if (status == "failure"){
                        Log.e(TAG, "callSendTokenAPI: Failure")
                        Log.e(TAG, "callSendTokenAPI: $message")
                    }



                },
                {
                    Log.e(TAG, "callSendTokenAPI: ${it.message}")
                })
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume while the fcm flag is set, before and independent of the
        // connectivity check below.
        if (session.fcmEnabled) {
            callSendMobileVersionAPI()
        }

        // Each resume refetches the dashboard, so returning from another screen refreshes the
        // counts; when offline, only a toast appears and the chart keeps its last state.
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected as Boolean) {
            getDashBoardDetail(userId)
        } else {
            appUtils.showToastMessage("No Internet connction.")
        }

    }

    /**
     * Reports the installed version name, together with the fixed app version, to updateVersion;
     * as with the token call, the result is only logged.
     */
    private fun callSendMobileVersionAPI() {
        val appVersionVal: String = try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: android.content.pm.PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }

        val mdvrApiServe by lazy {
            MdvrApiService.create(true, this, "")
        }

        val body = UpdateMobileAppVersionModel(
            userid = Encrypted.encryptData("${session.userId}"),
            appVersion = Encrypted.encryptData("3.0"),
            appSubVersion = Encrypted.encryptData(appVersionVal)
        )


        disposable = mdvrApiServe.updateVersion(body).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {

                    var status = ""
                    var message = ""

                    status = Encrypted.decryptData(it.status)
                    message = Encrypted.decryptData(it.message)

                    Log.d(TAG, "result of alert detail list FCM = =   success == " + status + "  message == " + message)
                    if (status == "success") {
                        Log.e(TAG, "callSendVersionAPI: Success")
                    } else if (status == "failure") {
                        Log.e(TAG, "callSendVersionAPI: Failure")
                        Log.e(TAG, "callSendVersionAPI: $message")
                    }


                },
                {
                    Log.e(TAG, "callSendVersionAPI: ${it.message}")
                })


    }

    /**
     * Fetches the counts for the given user. The dialog is shown first; the success,
     * server-failure and error branches each dismiss it and stop the refresh spinner, so no path
     * leaves them up.
     */
    private fun getDashBoardDetail(userId: String) {
        dialog.show()

        var status = ""
        var total = ""
        var isActive = ""
        var message = ""

        // Only the user id is sent, encrypted.
        val dashboardDetailParams = UserIdModel(
            userid = Encrypted.encryptData(userId)
        )
        disposable = mdvrApiService.getDashboardDetail(dashboardDetailParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->

                status = Encrypted.decryptData(result.status)
                total = Encrypted.decryptData(result.total)
                isActive = Encrypted.decryptData(result.inactive)
                message = Encrypted.decryptData(result.message)

                // Stored in fields rather than locals because createChart reads them afterwards;
                // they are overwritten whatever the status is, but the chart is rebuilt only on
                // success.
                idle = Encrypted.decryptData(result.idle)
                stopped = Encrypted.decryptData(result.stopped)
                moving = Encrypted.decryptData(result.moving)
                inactive = Encrypted.decryptData(result.inactive)
                outofservice = Encrypted.decryptData(result.outofservice)
                notpolling = Encrypted.decryptData(result.notpolling)

                Log.d(
                    TAG,
                    "result of Dashboard = = " + status + "  total == " + total + "  idle == " + idle + "  stopped == " + stopped + "  moving == " + moving +
                            "  inactive == " + inactive + "  outofservice == " + outofservice + "  notpolling == " + notpolling + " isactive = " + isActive
                )

                if (status == "success") {

                    // The title gets the total in parentheses after the fleet_total label; with a
                    // total of 42 it ends in "- 42 )".
                    toolbar.setTitle(getString(R.string.Dashboard) + " ( "+getString(R.string.fleet_total)+" - $total )")

                    createChart()
                    swipe_to_refresh_home.isRefreshing = false
                    dialog.dismiss()
                } else {
                    // The server's no-records text is swapped for the localized string; any other
                    // message is shown as sent.
                    if (message == "No Records found") {
                        appUtils.showToastMessage(getString(R.string.No_Records_found))
                    } else {
                        appUtils.showToastMessage(message)
                    }

                    swipe_to_refresh_home.isRefreshing = false
                    dialog.dismiss()
                }
            },
                {
                    // On a network or parsing error the stack trace is printed, and the spinner
                    // and dialog are cleared with no toast.
                    Log.e(TAG, "${it.printStackTrace()}")
                    swipe_to_refresh_home.isRefreshing = false
                    dialog.dismiss()
                })
    }

    /**
     * Rebuilds the status list and the pie chart from the six count fields. The list gets a row
     * for every status, zeros included, and the pie gets one slice per nonzero count. Example:
     * moving 5, idle 0, stopped 3, inactive 0, out of service 2 and not polling 0 give
     * totalVehicle 10 and slices 0 to 2 coded M, S and IO, with colors from indexes 0, 2 and 4,
     * and vehicle_status_text_for_list_final holds I, IA and NP.
     */
    private fun createChart() {
        var totalVehicle = 0
        // Empty series title; each slice is later added with its count string as the category and
        // its count as the value.
        val series: CategorySeries = CategorySeries("")
        val renderer = DefaultRenderer()
        var count = 0
        var count_for_empty_vehicle = 0

        // The order of these adds fixes the index i used into the three status arrays.
        val arr_value = ArrayList<String>()
        arr_value.clear()
        vehicleStatuslist.clear()
        arr_value.add(moving)
        arr_value.add(idle)
        arr_value.add(stopped)
        arr_value.add(inactive)
        arr_value.add(outofservice)
        // A blank notpolling drops the sixth entry, leaving five list rows and at most five
        // slices.
        if (notpolling != null && notpolling != ""){
            arr_value.add(notpolling)
        }
        var i = 0
        for (value in arr_value) {
            val map =
                HashMap<String, String>()
            // Each count must parse as an integer, or toInt throws; zero counts add nothing to the
            // total.
            if (value.toInt() != 0) {
                totalVehicle += value.toInt()
            }


            // count tracks the slices added so far, which keeps the _final arrays packed and
            // aligned with the pie's point indexes.
            if (value.toInt() != 0) {
                //set color of arrays based on existence of data in pie chart
                vehicle_status_color_final[count] = vehicle_status_color[i]
                vehicle_status_final[count] = vehicle_status[i].toString()
                vehicle_status_text_final[count] = vehicle_status_text[i]
                //add data to pie chart
                series.add(value, value.toDouble())
                 count += 1
            } else {
                vehicle_status_text_for_list_final[count_for_empty_vehicle] = vehicle_status_text[i]
                count_for_empty_vehicle += 1
            }

            // Row map read by the adapter: color string, localized name and raw count, for every
            // status.
            map["color"] = vehicle_status_color[i]
            map["statusNames"] = vehicle_status[i].toString()
            map["value"] = value
            vehicleStatuslist.add(map)
            i++
        }


        // The adapter's list was changed in place above, so this redraws its rows.
        adapter.notifyDataSetChanged()
        // Reset so that the second loop walks vehicle_status_color_final from index 0; renderers
        // pair with slices by the order in which they are added, so the k-th nonzero count gets
        // the k-th packed color.
        count = 0


        for (value in arr_value){

            if (value.toInt() != 0) {
            val seriesRenderer = SimpleSeriesRenderer()
            // parseColor reads the hex strings from vehicle_status_color; in the example, slice 1
            // gets the color from index 2.
            seriesRenderer.color = Color.parseColor(vehicle_status_color_final[count])
            seriesRenderer.chartValuesTextSize = 80f
            seriesRenderer.setDisplayBoundingPoints(true)
            seriesRenderer.isDisplayChartValues = false
            seriesRenderer.setChartValuesFormat(NumberFormat.getPercentInstance())
            // Renderer-wide settings, the same on every pass: slice labels at size 30, legend and
            // values hidden, white background applied.
            renderer.labelsTextSize = 30f
            renderer.legendTextSize = 0f
            renderer.isShowLegend = false
            renderer.isDisplayValues = false
            renderer.setBackgroundColor(Color.parseColor("#ffffff"))
            renderer.isApplyBackgroundColor = true
            renderer.addSeriesRenderer(seriesRenderer)
                count +=1
            }
        }


        renderer.labelsColor = Color.parseColor("#666666")
        renderer.chartTitle = " "
        renderer.chartTitleTextSize = 100f
        renderer.isZoomButtonsVisible = false
        renderer.isZoomEnabled = false
        renderer.isPanEnabled = false
        // Click handling is turned on, and the slice listener below depends on it to find the
        // tapped point.
        renderer.isClickEnabled = true
        //remove old chart
        chart.removeAllViews()

        //create new chart
        mChart = ChartFactory.getPieChartView(this, series, renderer)

        //hide chart if no data exist
        if (totalVehicle == 0) {
            // With no vehicles the empty chart is still built and added, but it is hidden and the
            // no-data text is shown instead.
            mChart.setVisibility(View.GONE)
            noDataText.setVisibility(View.VISIBLE)
        } else {
            mChart.setVisibility(View.VISIBLE)
            noDataText.setVisibility(View.GONE)
        }
        //open the vehicle details of the tapped slice
        mChart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Null when the tap hits no slice, and then nothing happens.
                val seriesSelection: SeriesSelection? = mChart.getCurrentSeriesAndPoint()
                if (seriesSelection != null) {
                    val pointIndex = seriesSelection.getPointIndex()
                    // The point index is the slice position, which indexes the packed codes; in
                    // the createChart example, a tap on slice 1 selects S.
                    mSeletedListtype = vehicle_status_text_final[pointIndex]

                    // The code is stored before the details screen starts.
                    startActivity(Intent(this@HomeActivity, PieChartVehicleDetails::class.java))
                }
            }
        })
        // Added after removeAllViews, so the container holds only the chart just built.
        chart.addView(mChart)
        swipe_to_refresh_home.isRefreshing = false
    }

    /**
     * Maps a list row to its status code by position. The rows cover every status in
     * vehicle_status_text order, so positions line up even when some counts are zero. It only
     * stores the code in mSeletedListtype.
     */
    override fun onItemClick(position: Int, view: View) {

        mSeletedListtype = vehicle_status_text[position]

    }

    /**
     * Asks before leaving. Yes calls finishAffinity, which finishes this activity and the ones
     * below it in the task that share its affinity; no closes the dialog.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.exit))
            .setMessage(getString(R.string.Do_you_really_want_to_Exit_the_Application))
            .setIcon(R.drawable.ic_warning_dialog)

            .setPositiveButton(getString(R.string.yes),
                DialogInterface.OnClickListener { dialog, whichButton ->
                    finishAffinity()
                })
            .setNegativeButton(getString(R.string.no), null).show()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home, menu)
        // Returning true shows the inflated menu.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        when (item.itemId) {
            // Only the notification item is handled here; any other item falls through to the
            // superclass.
            R.id.action_notification -> {
                        startActivity(Intent(this, NotificationActivity::class.java))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each entry starts its screen on top of this one, and Dashboard starts another HomeActivity
     * instance. Logout only opens the confirmation. The drawer closes after any item, and
     * returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_dashboard -> {
                // Handle the Dashboard action
                startActivity(Intent(this, HomeActivity::class.java))
            }

            R.id.nav_dynamic -> {
                startActivity(Intent(this, Dynamic::class.java))
            }
            R.id.nav_track -> {
                startActivity(Intent(this, TrackActivity::class.java))
            }

            R.id.nav_alerts -> {
                startActivity(Intent(this, Alerts::class.java))
            }
            R.id.nav_setting -> {
                startActivity(Intent(this, SettingActivity::class.java))
            }

            R.id.nav_video -> {
                startActivity(Intent(this, LiveVideoList::class.java))
            }

            R.id.nav_tmstatus -> {
                startActivity(Intent(this, TMStatus::class.java))
            }

            R.id.nav_logout -> {
                showConfirmationDialog()
            }
        }

        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Logout confirmation. With the fcm flag set, local data is cleared only after the server
     * confirms in callLogOutAPI; otherwise it is cleared at once here.
     */
    fun showConfirmationDialog() {
        val builder =
            android.app.AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.Are_you_sure_want_to_Logout))
            .setPositiveButton(getString(R.string.yes),
                DialogInterface.OnClickListener { dialog, id ->


                    if (session.fcmEnabled) {
                        callLogOutAPI()
                    } else {
                        // baseUrl is read before the preferences are wiped and written back after,
                        // so it survives logout, and isClientLogin is set to true in the emptied
                        // store.
                        val baseUrl = appUtils.getSharedPrefernce("baseUrl")
                        appUtils.clearSharedPreference()
                        appUtils.setSharedPreference("baseUrl", baseUrl)
                        appUtils.setSharedPreference("isClientLogin", "true")
                        session.isXTRAMIX = false
                        session.clear()
                        val intent = Intent(this, UserLogin::class.java)
                        // CLEAR_TASK together with NEW_TASK starts the login screen so that
                        // the other activities in its task are removed.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                        finish()
                    }
                })
            .setNegativeButton(getString(R.string.no),
                DialogInterface.OnClickListener { dialog, id -> // User cancelled the dialog
                    dialog.dismiss()
                })
        builder.show()
    }

    /**
     * Asks the server to log the user out. On success it clears local state the same way as the
     * offline branch of showConfirmationDialog and opens the login screen; a failure status or a
     * network error shows a toast and leaves the user logged in.
     */
    private fun callLogOutAPI() {
        val mdvrApiServe by lazy {
            MdvrApiService.create(true, this, "")
        }
        val body = UserIdModel(
            userid = Encrypted.encryptData("${session.userId}")
        )

        disposable = mdvrApiServe.logOut(body).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {

                    var status = ""
                    var message = ""

                    status = Encrypted.decryptData(it.status)
                    message = Encrypted.decryptData(it.message)

                    Log.d(TAG, "result of alert detail list FCM = =   success == " + status + "  message == " + message)
                    if (status == "success") {
                        Log.e(TAG, "callLogOutAPI: Success")
                        val baseUrl = appUtils.getSharedPrefernce("baseUrl")
                        appUtils.clearSharedPreference()
                        appUtils.setSharedPreference("baseUrl", baseUrl)
                        appUtils.setSharedPreference("isClientLogin", "true")
                        session.isXTRAMIX = false
                        session.clear()
                        val intent = Intent(this, UserLogin::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                        finish()
                    } else if (status == "failure") {
                        Log.e(TAG, "callLogOutAPI: Failure")

                        Log.e(TAG, "callLogOutAPI: $message")
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                        System.out.println(it)

                    }


                },
                {
                    Log.e(TAG, "callLogOutAPI: ${it.message}")
                    Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                })


    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the stored subscription stops its handlers from running against this finished
        // activity's views.
        disposable?.dispose()
        Log.d(TAG, "onDestroy called")
    }

    override fun onRefresh() {
        // Sets the spinner directly. The request's handlers clear it, and the offline branch
        // below clears it itself.
        swipe_to_refresh_home.isRefreshing = true
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected as Boolean) {
            getDashBoardDetail(userId)
        } else {
            appUtils.showToastMessage("No Internet connection.")
            swipe_to_refresh_home.isRefreshing = false
        }
    }
}
