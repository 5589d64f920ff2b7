/*
 * Shows a fleet status screen. On creation and on each swipe-to-refresh, it sends the encrypted
 * user id to the API, decrypts fourteen per-status counts, and shows them as a colour-keyed list
 * and as a pie chart of the non-zero counts. The count fields, the parallel name and colour arrays
 * and the progress dialog are shared between onCreate, onRefresh and the request callbacks. The
 * dialog must exist before dashBoardRequest runs, which onCreate ensures. A navigation drawer
 * opens other screens, and logout either calls a logout endpoint or clears local state at once,
 * depending on a session flag.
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
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.syrivan.fmsmdvr.commonclasses.Encrypted
import com.syrivan.fmsmdvr.model.UserIdModel
import com.syrivan.fmsmdvr.services.SessionManager
import commonclasses.AppUtils
import interfases.MdvrApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.NumberFormat
import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.model.CategorySeries
import org.achartengine.renderer.DefaultRenderer
import org.achartengine.renderer.SimpleSeriesRenderer

class TMStatus : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener{


    /**
     * Pie chart view rebuilt on each successful response; being lateinit, it is only assigned once
     * a success has arrived.
     */
    private lateinit var mChart: GraphicalView
    /**
     * Holds the subscription of the most recent request from dashBoardRequest or callLogOutAPI;
     * each new request replaces the reference.
     */
    private var disposable: Disposable? = null
    private lateinit var session: SessionManager
    private lateinit var appUtils: AppUtils
    /**
     * Nullable, but onResume and onRefresh assign it right before reading it with !!, so it is
     * non-null at every read.
     */
    private var isConnected: Boolean? = null
    /**
     * Progress dialog created in onCreate; dashBoardRequest calls show on it, so it has to be
     * assigned before the first request.
     */
    private lateinit var dialog: AlertDialog

    val TAG = this::class.java.simpleName
    private var userId: String = ""
    /**
     * Built on first access, which is the dashBoardRequest call at the end of onCreate's setup.
     */
    val mdvrApiService: MdvrApiService by lazy {
        MdvrApiService.create(true,this,"")
    }


    /**
     * Per-status counts kept as strings, each starting at "0" and overwritten with decrypted
     * response values; the exact text "0" is what keeps a status out of the pie chart.
     */
    private var queing: String = "0"
    private var plant: String = "0"
    private var loading: String = "0"
    private var onroute: String = "0"
    private var checkpoint: String = "0"
    private var paused: String = "0"
    private var onsite: String = "0"
    private var unloading: String = "0"
    private var leftsite: String = "0"
    private var idle: String = "0"
    private var workshop: String = "0"
    private var washing: String = "0"
    private var tminactive: String = "0"
    private var statena: String = "0"
    private var total: String = "0"
    private var notpolling: String = "0"


    /**
     * Indexed in the same order as vehicle_status and the valuesList built in dashBoardRequest:
     * index 0 is Queuing with #0cc003, index 3 is Check Point with #807D7D. All three hold
     * fourteen entries, so an index above 13 would throw.
     */
    private var vehicle_status_color = arrayOf<String>("#0cc003", "#ffb848", "#e7191b", "#807D7D","#852b99", "#f0ff00","#27a9e3","#ff814b", "#00ffb0","#186b2e","#005b96", "#ffc300", "#a52a2a","#bfffff")
    /**
     * Check Point comes before On Route here, and dashBoardRequest adds checkpoint before onroute
     * so names, colours and counts line up.
     */
    var vehicle_status = arrayOf<String>("Queuing","Plant","Loading","Check Point","On Route","Paused","On Site","Unloading","Left Site","Idle","Workshop","Washing","TM Inactive","State NA")
    private var vehicle_status_text = arrayOf<String>("M", "I", "S", "IA", "IO", "NP")

    private var vehicle_status_color_final = Array(10) { "" }
    private var vehicle_status_text_final = Array(10) { "" }
    private var vehicle_status_final = Array(10) { "" }
    private lateinit var adapter: VehicleStatusListAdapter


    var vehicleStatuslist = ArrayList<HashMap<String, String>>()

    companion object{
        // Declared in the companion object, so one value is shared by every instance of this
        // screen.
        var mSeletedListtype: String =""
    }



    /**
     * Sets up the toolbar, drawer menu, header and version labels, progress dialog, status list
     * and drawer toggle, then starts the first status request before registering the drawer and
     * refresh listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tm_status)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "TM Status"

        appUtils = AppUtils(this)
        session = SessionManager(this)

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val headerView = navigationView.inflateHeaderView(R.layout.nav_header_home)

        val navigationViews = findViewById<NavigationView>(R.id.nav_view)
        val nav_Menu = navigationViews.menu


        val nav_video = nav_Menu.findItem(R.id.nav_video)
        // The video entry is hidden unless MDVR is enabled in the session, and the TM Status entry
        // follows the isXTRAMIX flag.
        if(!session.mdvrEnabled){
            nav_video.isVisible = false // DISABLE
        }

        val tmstatus = nav_Menu.findItem(R.id.nav_tmstatus)
        tmstatus.isVisible = session.isXTRAMIX


        val userName: TextView = headerView.findViewById<TextView>(R.id.nav_header_title)
        userName.text = getString(R.string.Welcome) + " " + appUtils.getSharedPrefernce("userName")
        // A missing package only skips the version label; the exception is printed and setup
        // continues.
        try {
            val pinfo = this.packageManager.getPackageInfo(this.packageName, 0)
            val version: TextView = findViewById<TextView>(R.id.version)
            version.text = getString(R.string.Version) + ": "+ pinfo.versionName
        }catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Same package lookup again, this time to store the version name in the session.
        val packageInfo: PackageInfo = this.packageManager.getPackageInfo(this.packageName, 0)

        session.appVersion = packageInfo.versionName
        Log.d(TAG, "onCreate called")

        // Created here because dashBoardRequest, called a few lines below, shows it immediately.
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)

        findViewById<RecyclerView>(R.id.recyclerviewVehicleStatus).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL,false)
        // Starts over the empty vehicleStatuslist, so the list stays blank until the first
        // successful response swaps in a filled adapter.
        adapter = VehicleStatusListAdapter(vehicleStatuslist)
        findViewById<RecyclerView>(R.id.recyclerviewVehicleStatus).adapter = adapter
        val toggle = ActionBarDrawerToggle(this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close)

        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        findViewById<DrawerLayout>(R.id.drawer_layout).bringToFront()
        findViewById<NavigationView>(R.id.nav_view).bringToFront()
        findViewById<NavigationView>(R.id.nav_view).requestLayout()
        findViewById<DrawerLayout>(R.id.drawer_layout).requestLayout()

        toggle.syncState()
        // dashBoardRequest reads userId from preferences itself, so it does not depend on the
        // assignment further down.
        dashBoardRequest()

        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_tmstatus).setOnRefreshListener(this)

        userId = appUtils.getSharedPrefernce("userId")
        Log.d(TAG, "user id is ===> $userId")
    }

    /**
     * Each item starts its screen on top of this one, and the TM Status item launches a fresh
     * instance of this same activity. Logout only opens the confirmation dialog. The drawer closes
     * for every item, and returning true marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_alerts -> {
                startActivity(Intent(this@TMStatus,Alerts::class.java))
            }
            R.id.nav_dashboard -> {
                startActivity(Intent(this@TMStatus,HomeActivity::class.java))
            }
            R.id.nav_dynamic -> {
                startActivity(Intent(this@TMStatus,Dynamic::class.java))
            }
            R.id.nav_logout -> {
                showConfirmationDialog()
            }

            R.id.nav_setting -> {
                startActivity(Intent(this@TMStatus, SettingActivity::class.java))
            }
            R.id.nav_tmstatus -> {
                startActivity(Intent(this@TMStatus,TMStatus::class.java))
            }
            R.id.nav_track -> {
                startActivity(Intent(this@TMStatus, TrackActivity::class.java))
            }
            R.id.nav_video -> {
                startActivity(Intent(this@TMStatus,LiveVideoList::class.java))
            }
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * With fcmEnabled, a Yes defers all cleanup to callLogOutAPI's success branch; otherwise it
     * clears local state and returns to login at once.
     */
    fun showConfirmationDialog(){
        val builder: android.app.AlertDialog.Builder = android.app.AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.Are_you_sure_want_to_Logout))
        builder.setPositiveButton(getString(R.string.yes), DialogInterface.OnClickListener { dialog, which ->
            if(session.fcmEnabled){
                callLogOutAPI()
            }else{
                // baseUrl is read before the preferences are wiped and written back afterwards, so
                // the server address survives logout; isClientLogin is set to "true".
                val baseUrl = appUtils.getSharedPrefernce("baseUrl")
                appUtils.clearSharedPreference()
                appUtils.setSharedPreference("baseUrl",baseUrl)
                appUtils.setSharedPreference("isClientLogin","true")
                session.isXTRAMIX = false
                session.clear()
                val intent = Intent(this@TMStatus, UserLogin::class.java)
                // CLEAR_TASK together with NEW_TASK opens login in place of the existing screens
                // rather than pushing it as a plain new screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        })
        builder.setNegativeButton(getString(R.string.no), DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        builder.show()
    }

    /**
     * A local lazy delegate builds its own service instance on first use, separate from the
     * mdvrApiService field.
     */
    private fun callLogOutAPI(){
        val mdvrApiServe: MdvrApiService by lazy {
            MdvrApiService.create(true,this,"")
        }

        // Takes the user id from the session, whereas dashBoardRequest reads it from shared
        // preferences.
        val encData = Encrypted.encryptData(session.userId.toString())
        val userIdModel = UserIdModel(encData)

        disposable = mdvrApiServe.logOut(userIdModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { result ->

                val status  = Encrypted.decryptData(result.status)
                val message = Encrypted.decryptData(result.message)

                Log.d(TAG, "result of alert detail list FCM = =   success == " + status + "  message == " + message)

                // Only the exact decrypted text "success" clears state and returns to login.
                // "failure" toasts the server message, and any other status is only logged,
                // leaving the user signed in.
                if(status == "success"){
                    Log.e(TAG, "callLogOutAPI: Success")
                    val baseUrl = appUtils.getSharedPrefernce("baseUrl")
                    appUtils.clearSharedPreference()
                    appUtils.setSharedPreference("baseUrl",baseUrl)
                    appUtils.setSharedPreference("isClientLogin","true")
                    session.isXTRAMIX = false
                    session.clear()
                    val intent = Intent(this@TMStatus, UserLogin::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                }else if(status == "failure"){
                    Log.e(TAG, "callLogOutAPI: Failure")
                    Log.e(TAG, "callLogOutAPI: $message")
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                    println("$result")
                }

            }, {
                // On a network or parsing error the message is toasted and no local state is
                // cleared, so the session stays as it was.
                error -> Log.e(TAG, "callLogOutAPI: ${error.message}")
                Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
            })

    }

    /**
     * Only warns when offline on each return to the screen; it does not reload the data.
     */
    override fun onResume() {
        super.onResume()
        isConnected = appUtils.checkInternetConnection(this)
        if (!isConnected!!) {
            appUtils.showToastMessage(getString(R.string.nointernet))
        }
    }

    /**
     * finishAffinity closes every activity in this task's affinity, not just this screen.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this).setTitle(getString(R.string.exit)).setMessage(getString(R.string.Do_you_really_want_to_Exit_the_Application))
            .setIcon(R.drawable.ic_warning_dialog)
            .setPositiveButton(getString(R.string.yes)) { _, _ -> finishAffinity() }
            .setNegativeButton(getString(R.string.no), null).show()
    }

    override fun onRefresh() {
        // Turns the spinner on first. The response handlers turn it off again, or the offline
        // branch does.
        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_tmstatus).isRefreshing = true
        isConnected = appUtils.checkInternetConnection(this)
        // The offline branch never calls dashBoardRequest, so the progress dialog is not shown.
        if (isConnected!!) {
            dashBoardRequest()
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet))
            findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_tmstatus).isRefreshing = false
        }

    }

    /**
     * Shows the progress dialog, posts the encrypted user id, and builds a fresh statusList on
     * each call, so repeated refreshes do not pile up rows. Every exit path of both callbacks
     * stops the spinner and dismisses the dialog.
     */
    private fun dashBoardRequest(){
        dialog.show()
        val statusList: ArrayList<HashMap<String, String>> = ArrayList()
        this.userId = appUtils.getSharedPrefernce("userId")
        val encData = Encrypted.encryptData(userId)
        val userIdModel = UserIdModel(encData)
        disposable = mdvrApiService.getTMStatusDetails(userIdModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->

                val status  = Encrypted.decryptData(result.status)
                val fleetTotal  = Encrypted.decryptData(result.total)
                val message = Encrypted.decryptData(result.message)
                // All counts are overwritten before the status check, so a non-success response
                // still replaces the stored values.
                queing = Encrypted.decryptData(result.queing)
                plant = Encrypted.decryptData(result.plant)
                loading = Encrypted.decryptData(result.loading)
                onroute = Encrypted.decryptData(result.onroute)
                checkpoint = Encrypted.decryptData(result.checkpoint)
                paused = Encrypted.decryptData(result.paused)
                onsite = Encrypted.decryptData(result.onsite)
                unloading = Encrypted.decryptData(result.unloading)
                leftsite = Encrypted.decryptData(result.leftsite)
                idle = Encrypted.decryptData(result.idle)
                workshop = Encrypted.decryptData(result.workshop)
                washing = Encrypted.decryptData(result.washing)
                tminactive = Encrypted.decryptData(result.tminactive)
                statena = Encrypted.decryptData(result.statena)

                if(status == "success") {
                    findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_tmstatus).isRefreshing = false

                    // Add order must match the indexes of vehicle_status and vehicle_status_color,
                    // since the loops below pair them by position.
                    val valuesList = ArrayList<String>()
                    valuesList.add(queing)
                    valuesList.add(plant)
                    valuesList.add(loading)
                    valuesList.add(checkpoint)
                    valuesList.add(onroute)
                    valuesList.add(paused)
                    valuesList.add(onsite)
                    valuesList.add(unloading)
                    valuesList.add(leftsite)
                    valuesList.add(idle)
                    valuesList.add(workshop)
                    valuesList.add(washing)
                    valuesList.add(tminactive)
                    valuesList.add(statena)

                    val toolbar = findViewById<Toolbar>(R.id.toolbar)
                    // The decrypted fleet total goes into the title as is, for example "TM Status
                    // ( Fleet Total- 42 )" when the total is "42".
                    toolbar.title = "TM Status ( Fleet Total- $fleetTotal )"

                    var serie =  CategorySeries("")

                    for(i in valuesList.indices){
                        val statusItem: HashMap<String, String> = HashMap()
                        statusItem.put("statusNames", vehicle_status[i])
                        statusItem.put("color", vehicle_status_color[i])
                        statusItem.put("value", valuesList[i])
                        statusList.add(statusItem)

                        // Only non-zero counts become pie slices
                        if (valuesList[i] != "0") {
                            // The slice label is the count plus a space, and its weight is the
                            // count parsed as a double: "7" gives label "7 " and weight 7.0.
                            var value = valuesList[i] + " "
                            serie.add(value, (valuesList[i].toDouble()))
                        }
                    }

                    val defaultRenderer = DefaultRenderer()
                    // Renderers are added only for non-zero counts, in the same order as the
                    // slices, so the k-th renderer colours the k-th slice. With counts Queuing
                    // "0", Plant "5", Loading "0", Check Point "2" and the rest "0", the two
                    // slices get #ffb848 and #807D7D.
                    for(i in valuesList.indices) {
                        val seriesRenderer = SimpleSeriesRenderer()
                        if (valuesList[i] != "0") {
                            seriesRenderer.color = Color.parseColor(vehicle_status_color[i])
                            seriesRenderer.chartValuesTextSize = 80F
                            seriesRenderer.isDisplayBoundingPoints = true
                            // These chart-wide settings are assigned again on each matching pass
                            // with the same values, so the result equals setting them once.
                            defaultRenderer.labelsTextSize = 30F
                            defaultRenderer.legendTextSize = 0F
                            defaultRenderer.isShowLegend = false
                            seriesRenderer.setDisplayChartValues(false)
                            seriesRenderer.chartValuesFormat = NumberFormat.getPercentInstance()
                            defaultRenderer.isDisplayValues = false
                            defaultRenderer.setBackgroundColor(Color.parseColor("#ffffff"))
                            defaultRenderer.setApplyBackgroundColor(true)
                            defaultRenderer.addSeriesRenderer(seriesRenderer)
                        }
                    }
                    defaultRenderer.labelsColor = Color.parseColor("#666666")
                    defaultRenderer.chartTitle = " "
                    defaultRenderer.chartTitleTextSize = 100F

                    defaultRenderer.isZoomButtonsVisible = false
                    defaultRenderer.isZoomEnabled = false
                    defaultRenderer.isPanEnabled = false
                    defaultRenderer.isClickEnabled = true

                    // The previous chart is removed first; otherwise each refresh would stack
                    // another chart under the old one.
                    findViewById<LinearLayout>(R.id.chart).removeAllViews()
                    // A new adapter over this call's statusList replaces the one set in onCreate;
                    // the vehicleStatuslist field itself is never filled.
                    val statusListAdapter = VehicleStatusListAdapter(statusList)
                    findViewById<RecyclerView>(R.id.recyclerviewVehicleStatus).adapter = statusListAdapter
                    mChart = ChartFactory.getPieChartView(this, serie, defaultRenderer)

                    findViewById<LinearLayout>(R.id.chart).addView(mChart)
                    findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_tmstatus).isRefreshing = false
                    dialog.dismiss()

                }else{
                    findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_tmstatus).isRefreshing = false

                    // The server's "No Records found" text is replaced by the localized string,
                    // and any other message is shown verbatim.
                    if(message == "No Records found"){
                        appUtils.showToastMessage(getString(R.string.No_Records_found))
                    }else{
                        appUtils.showToastMessage(message)
                    }
                    findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_tmstatus).isRefreshing = false
                    dialog.dismiss()
                }
            }, { error ->
                Log.e(TAG, "${error.printStackTrace()}")
                findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_tmstatus).isRefreshing = false
                dialog.dismiss()
                appUtils.showToastMessage(getString(R.string.server_error))
            })
    }

    /**
     * Sets a fixed toolbar title showing a total of 10, then stops the refresh spinner and
     * dismisses the progress dialog without sending any request.
     */
    private fun getTMStatusDetail(userId: String){

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "DashBoard ( Fleet Total- 10 )"

        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_tmstatus).isRefreshing = false
        dialog.dismiss()
    }
}
