/*
 * Shows a navigation-drawer screen that lists vehicles fetched from the MDVR API, where tapping a
 * row opens a live-video screen for that vehicle and its unit number. onCreate wires the drawer,
 * the toolbar toggle, the list and swipe-to-refresh, then calls getMovingVehicle if the device
 * reports a connection, and a swipe refresh repeats that call. getMovingVehicle encrypts the user
 * id and list type and runs the request on an IO thread. On the main thread it decrypts every
 * field, refills the vehiclestatusList that the adapter wraps, and shows or hides a "no video"
 * label. Logout either calls the logout API or clears local state directly, depending on the
 * session's FCM flag. The disposable field holds the latest request and is disposed in onDestroy.
 */
package com.syrivan.fmsmdvr

import adapter.VehicleListAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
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
import com.syrivan.fmsmdvr.model.VehicleStatusListModel
import com.syrivan.fmsmdvr.services.SessionManager
import commonclasses.AppUtils
import interfases.MdvrApiService
import interfases.RecyclerViewOnItemClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import model.VehicleStatus

/**
 * The activity itself listens for list item clicks, view clicks, swipe refresh and drawer item
 * selection, so each of these is registered with `this`.
 */
class LiveVideoList : AppCompatActivity(), RecyclerViewOnItemClickListener, View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,
    NavigationView.OnNavigationItemSelectedListener {
    /**
     * Every branch except logout starts an activity on top of this one, and nav_video starts
     * another LiveVideoList instance. Returning true marks the tapped item as selected in the
     * drawer.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_dashboard -> {
                startActivity(Intent(this, HomeActivity::class.java))
            }

            R.id.nav_track -> {
                startActivity(Intent(this, TrackActivity::class.java))
            }


            R.id.nav_dynamic -> {
                startActivity(Intent(this, Dynamic::class.java))
            }

            R.id.nav_video -> {
                startActivity(Intent(this, LiveVideoList::class.java))
            }

            R.id.nav_tmstatus -> {
                startActivity(Intent(this, TMStatus::class.java))
            }
             R.id.nav_alerts -> {
                startActivity(Intent(this, Alerts::class.java))
            }
            R.id.nav_setting -> {
                startActivity(Intent(this, SettingActivity::class.java))
            }

            R.id.nav_logout -> {
                //Logout Dialog
                showConfirmationDialog()
            }


        }
        // This runs after every branch, including logout, so the drawer closes while the
        // confirmation dialog is still waiting for an answer.
        findViewById<DrawerLayout>(R.id.drawer_layout_video).closeDrawer(GravityCompat.START)
        return true
    }
    /**
     * Builds the platform android.app dialog rather than the appcompat AlertDialog that
     * onBackPressed uses. "No" only dismisses it.
     */
    private fun showConfirmationDialog() {
        val alertDialog = android.app.AlertDialog.Builder(this)
        alertDialog.setMessage(getString(R.string.Are_you_sure_want_to_Logout))
        alertDialog.setPositiveButton(getString(R.string.yes)) { _, _ ->
            if (session.fcmEnabled) {
                callLogOutAPI()
            } else {
                // The base URL is read before the preferences are wiped and written back
                // afterwards, so the login screen still targets the same server. isClientLogin is
                // then set to "true" in the fresh preferences.
                val url = appUtils.getSharedPrefernce("baseUrl")
                appUtils.clearSharedPreference()
                appUtils.setSharedPreference("baseUrl", url)
                appUtils.setSharedPreference("isClientLogin", "true")
                session.isXTRAMIX = false
                session.clear()
                val intent = Intent(this, UserLogin::class.java)
                // CLEAR_TASK together with NEW_TASK starts the login screen as the head of a cleared
                // task, so back navigation doesn't return into the logged-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }
        alertDialog.setNegativeButton(getString(R.string.no)) { dialog, _ ->
            dialog.dismiss()
        }
        alertDialog.show()
    }
    /**
     * Creates a lazy API instance local to this call, separate from the mdvrApiService field. It
     * sends the session's user id in encrypted form, and the reply's status and message are
     * decrypted before they are compared.
     */
    private fun callLogOutAPI() {
        val mdvrApiServe by lazy {
            MdvrApiService.create(true, this,"")
        }
        val encryptedUserId = Encrypted.encryptData(session.userId.toString())

        val userModel = UserIdModel(encryptedUserId)
        // Overwrites the shared disposable, so onDestroy disposes only whichever request was
        // started last.
        disposable = mdvrApiServe.logOut(userModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->

                    val status = Encrypted.decryptData(result.status)
                    val message = Encrypted.decryptData(result.message)
                    Log.d(
                        TAG, "result of alert detail list FCM = =   success == " + status + "  " +
                                "message == " + message
                    )
                    // Only "success" and "failure" lead to any action. Any other decrypted status
                    // is only logged.
                    if (status.equals("success")) {
                        Log.e(TAG, "callLogOutAPI: Success")
                        val url = appUtils.getSharedPrefernce("baseUrl")
                        appUtils.clearSharedPreference()
                        appUtils.setSharedPreference("baseUrl", url)
                        appUtils.setSharedPreference("isClientLogin", "true")
                        session.isXTRAMIX = false
                        session.clear()
                        val intent = Intent(this, UserLogin::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                        finish()
                    } else if (status.equals("failure")) {
                        Log.e(TAG, "callLogOutAPI: Failure")
                        Log.e(TAG, "callLogOutAPI: $message")
                        // On failure, the server's decrypted message is shown as is.
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                        println(result)
                    }
                },
                {
                    // A network or parsing error shows the throwable's own message. The user stays
                    // logged in.
                    Log.e(TAG, "callLogOutAPI: " + it.message)
                    Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                })
    }

    /**
     * Assigned first thing in onCreate. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var session: SessionManager
    /**
     * Refreshed on each connectivity check and cast with `as Boolean` straight after assignment,
     * so it is never read while null.
     */
    private var isConnected: Boolean? = null
    val TAG = javaClass.simpleName
    private var disposable: Disposable? = null
    private lateinit var adapter: VehicleListAdapter
    /**
     * This list object is what the adapter displays. onCreate swaps in a new list before building
     * the adapter, and after that the list is only cleared and refilled in place, which is why
     * notifyDataSetChanged is enough.
     */
    private var vehiclestatusList = ArrayList<VehicleStatus>()
    private var mdvrUnitList = ArrayList<VehicleStatus>()
    /**
     * Sent encrypted as the list type on every fetch. Nothing here changes it.
     */
    private var listType = "m"
    private var userId = ""
    private lateinit var appUtils: AppUtils
    /**
     * The progress dialog is shown at the start of each fetch and dismissed on success, on a
     * non-success status and on error alike.
     */
    private lateinit var dialog: AlertDialog

    /**
     * Created on first use by getMovingVehicle, with this activity as its context.
     */
    val mdvrApiService by lazy {
        MdvrApiService.create(true, this,"")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_video_list)

        //Session Manager
        session = SessionManager(this)
        findViewById<TextView>(R.id.toolbar_text).text= getString(R.string.Live_vehicle_list)


        appUtils = AppUtils(this)
        // The user cannot dismiss it by tapping outside, so it stays up until the fetch finishes.
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        //Menu Hides
        val navigationView = findViewById<NavigationView>(R.id.nav_view_video)
        val headerView = navigationView.inflateHeaderView(R.layout.nav_header_home)
        val nav_Menu = findViewById<NavigationView>(R.id.nav_view_video).menu
        val nav_video = nav_Menu.findItem(R.id.nav_video)
        // The video entry is hidden when MDVR is disabled. Otherwise it keeps its menu default.
        if (!session.mdvrEnabled) {
            nav_video.isVisible = false
        }
        val nav_Menu_tmstatus = nav_Menu.findItem(R.id.nav_tmstatus)
        // Unlike the video entry, the TM status entry is set explicitly in both directions from
        // isXTRAMIX.
        nav_Menu_tmstatus.isVisible = (session.isXTRAMIX)
        //Welcome text
        val navUser = headerView.findViewById<TextView>(R.id.nav_header_title)
        navUser.text = getString(R.string.Welcome) + " ${appUtils.getSharedPrefernce("userName")}"
        // The app looks up its own package, so the version label is only left unset if that lookup
        // throws, and the exception is just printed.
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val version = packageInfo.versionName
            val versionLabel = findViewById<TextView>(R.id.version_video)
            versionLabel.text = getString(R.string.Version) + ": $version"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val toggle = ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawer_layout_video), findViewById<Toolbar>(R.id.toolbar_app), R.string.navigation_drawer_open, R
                .string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout_video).addDrawerListener(toggle)
        // Raises the drawer and the navigation view in z-order and requests a new layout, so the
        // drawer draws over sibling views and gets their touches.
        findViewById<DrawerLayout>(R.id.drawer_layout_video).bringToFront()
        findViewById<NavigationView>(R.id.nav_view_video).bringToFront()
        findViewById<NavigationView>(R.id.nav_view_video).requestLayout()
        findViewById<DrawerLayout>(R.id.drawer_layout_video).requestLayout()

        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState()

        findViewById<NavigationView>(R.id.nav_view_video).setNavigationItemSelectedListener(this)

        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.video_list).layoutManager = linearLayoutManager

        vehiclestatusList = ArrayList()
        adapter = VehicleListAdapter(vehiclestatusList)
        // The list request uses the user id stored in shared preferences, while logout uses
        // session.userId.
        userId = appUtils.getSharedPrefernce("userId")


        Log.d(TAG, "userid ==>> $userId")

        findViewById<RecyclerView>(R.id.video_list).adapter = adapter
        adapter.setRecyclerViewItemClickLister(this)
        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_live_video_list).setOnRefreshListener(this)

        // When offline, only a toast is shown and the list stays empty until a swipe refresh
        // succeeds.
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected as Boolean) {
            getMovingVehicle(userId, listType)
        } else {
            val message = getString(R.string.nointernet)
            appUtils.showToastMessage(message)

        }
    }

    /**
     * Any caller must pass plain text values, because both are encrypted here before being wrapped
     * in the request model. The result is delivered on the main thread.
     */
    fun getMovingVehicle(userid: String, listType: String) {
        dialog.show()
        val userid_model = Encrypted.encryptData(userid)
        val listType_model = Encrypted.encryptData(listType)
        val model = VehicleStatusListModel(userid_model, listType_model)
        Log.e(TAG, "getMovingVehicle: : GetVehicleStatusList $userid   $listType")
        disposable = mdvrApiService.getVehicleStatusList(model)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    val status_result = Encrypted.decryptData(result.status)
                    val message = Encrypted.decryptData(result.message)
                    Log.d(TAG, "result of moving vehilce = = " + result.data + "  success == " + status_result + "  " +
                            "message" +
                            " == " + message)
                    // On any status other than "success", the list is not cleared, so a failed
                    // refresh leaves the earlier rows on screen.
                    if (status_result == "success") {
                        vehiclestatusList.clear()

                        // Each field of each response object is decrypted in place, and those same
                        // objects are then added to the list. Nothing is copied.
                        for (i in result.data.indices) {
                            result.data[i].drivername = Encrypted.decryptData(result.data[i].drivername)
                            result.data[i].slno = Encrypted.decryptData(result.data[i].slno)
                            result.data[i].datetime = Encrypted.decryptData(result.data[i].datetime)
                            result.data[i].vehicleno = Encrypted.decryptData(result.data[i].vehicleno)
                            result.data[i].location = Encrypted.decryptData(result.data[i].location)
                            result.data[i].lat = Encrypted.decryptData(result.data[i].lat)
                            result.data[i].vehiclename = Encrypted.decryptData(result.data[i].vehiclename)
                            result.data[i].temperature = Encrypted.decryptData(result.data[i].temperature)
                            result.data[i].lon = Encrypted.decryptData(result.data[i].lon)
                            result.data[i].username = Encrypted.decryptData(result.data[i].username)
                            result.data[i].mobileno = Encrypted.decryptData(result.data[i].mobileno)
                            result.data[i].vehiclestatus = Encrypted.decryptData(result.data[i].vehiclestatus)
                            result.data[i].speed = Encrypted.decryptData(result.data[i].speed)
                            result.data[i].ignition = Encrypted.decryptData(result.data[i].ignition)
                            result.data[i].duration = Encrypted.decryptData(result.data[i].duration)
                            result.data[i].isActive = Encrypted.decryptData(result.data[i].isActive)
                            result.data[i].mdvrunitno = Encrypted.decryptData(result.data[i].mdvrunitno)
                            vehiclestatusList.add(result.data[i])
                        }
                        // The adapter is notified only after the whole response has been added,
                        // followed by dismissing the dialog and stopping the refresh spinner.
                        adapter.notifyDataSetChanged()
                        dialog.dismiss()
                        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_live_video_list).isRefreshing = false
                        // A row counts when its unit number is non-null, non-empty and not "NA".
                        // For example, rows with "A1", "" and "NA" give a count of 1, which hides
                        // the label. If all three were "" or "NA", the count would be 0 and the
                        // label would show.
                        var mdvrunitCount = 0
                        for (mdvrunit in vehiclestatusList) {
                            val mdvrnumber = mdvrunit.mdvrunitno
                            Log.e(TAG, "mdvrunit =====>>>$mdvrnumber")
                            if (mdvrnumber != null && mdvrnumber != "" && mdvrnumber != "NA") {
                                mdvrunitCount++
                            }
                        }
                        if (mdvrunitCount > 0) {
                            findViewById<TextView>(R.id.txt_novideo).visibility = (View.GONE)
                        } else {
                            findViewById<TextView>(R.id.txt_novideo).visibility = (View.VISIBLE)
                        }
                    } else {
                        dialog.dismiss()
                        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_live_video_list).isRefreshing = false
                        // That exact server message is replaced with the localized string. Any
                        // other message is shown as the server sent it.
                        if (message.equals("No Records found")) {
                            appUtils.showToastMessage(getString(R.string.No_Records_found))
                        } else {
                            appUtils.showToastMessage(message)
                        }
                    }
                },
                {
                    // Does the same cleanup as the other paths but shows a generic server-error
                    // string instead of the throwable's text.
                    Log.e(TAG, "Show error message$it")
                    dialog.dismiss()
                    findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_live_video_list).isRefreshing = false
                    val message = getString(R.string.server_error)
                    appUtils.showToastMessage(message)
                })
    }

    /**
     * No view ids are handled, so this callback currently does nothing.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        when (id) {

        }
    }

    /**
     * The position indexes vehiclestatusList directly because the adapter shows that same list.
     * Rows without a usable unit number still open LiveVideo with whatever value they hold.
     */
    override fun onItemClick(position: Int, view: View) {
        val mdvrnumber = vehiclestatusList[position].mdvrunitno
        val vehicleno = vehiclestatusList[position].vehicleno
        val intent = Intent(this, LiveVideo::class.java)
        Log.d(TAG,"vehicleNo $vehicleno$mdvrnumber")
        // Passes the decrypted vehicle number and unit number under the keys "vehicleNo" and
        // "mdvrunitno".
        intent.putExtra("vehicleNo",vehicleno)
        intent.putExtra("mdvrunitno", mdvrnumber)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes only the last request stored in disposable, so its callbacks no longer reach
        // views after destruction.
        disposable?.dispose()
    }
    override fun onRefresh() {
        // The spinner is set on here, before the check, so the offline branch must turn it off
        // again because no fetch will run to do it.
        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_live_video_list).isRefreshing = true
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected as Boolean) {
            getMovingVehicle(userId, listType)
        } else {
            val message = getString(R.string.nointernet)
            appUtils.showToastMessage(message)
            findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_live_video_list).isRefreshing = false
        }
    }
    /**
     * Asks for confirmation instead of the default back action. "Yes" calls finishAffinity, which
     * also finishes the activities below this one in the task that share its affinity. "No" leaves
     * everything as it was.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.exit))
            .setMessage(getString(R.string.Do_you_really_want_to_Exit_the_Application))
            .setIcon(R.drawable.ic_warning_dialog)
            .setPositiveButton(getString(R.string.yes)) { _, _ -> finishAffinity() }
            .setNegativeButton(getString(R.string.no), null)
            .show()
    }
}
