/*
 * Shows a searchable, pull-to-refresh list of vehicle status records for the signed-in user, with
 * a navigation drawer and logout. onCreate wires the list, search box, drawer and refresh gesture,
 * then loads data through getDynamicList. That method fetches records over the network with
 * RxJava, decrypts each field through Encrypted and fills dynamicList. filter narrows the list
 * into dynamicFilterList as the user types, and onItemClick reads from that filtered list. Logout
 * either calls the server first (callLogOutAPI) or clears local state directly, and both paths
 * then open UserLogin in a fresh task.
 */
package com.syrivan.fmsmdvr

import adapter.DynamicListAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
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
import com.syrivan.fmsmdvr.model.UserIdModel
import com.syrivan.fmsmdvr.services.SessionManager
import commonclasses.AppUtils
import interfases.MdvrApiService
import interfases.RecyclerViewOnItemClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_dynamic.*
import model.DynamicModel

class Dynamic : AppCompatActivity(), RecyclerViewOnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Nullable, but it is set from checkInternetConnection before each cast to Boolean in onCreate
     * and onRefresh.
     */
    private var isConnected: Boolean? = null
    private lateinit var dialog: AlertDialog
    private lateinit var appUtils: AppUtils
    private lateinit var adapter: DynamicListAdapter
    /**
     * Holds the most recently started subscription, from either the list load or the logout call;
     * onDestroy disposes it.
     */
    private var disposable: Disposable? = null
    /**
     * Holds the full, decrypted result of the last successful load; filter always searches this
     * list, never the filtered one.
     */
    private var dynamicList = ArrayList<DynamicModel>()
    /**
     * The list whose positions match the rows on screen, so onItemClick indexes into it. After a
     * load, and whenever the search text is empty, it refers to the same object as dynamicList
     * rather than a copy.
     */
    private var dynamicFilterList = ArrayList<DynamicModel>()
    private var vehicleNo = ""

    private val TAG = javaClass.simpleName
    private var userId = ""
    private lateinit var session: SessionManager

    /**
     * Built on first access, which is the first getDynamicList call, so no client exists until a
     * load is attempted.
     */
    val mdvrApiService: MdvrApiService by lazy {
        MdvrApiService.create(true, this , "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic)
        session = SessionManager(this)
        appUtils = AppUtils(this)
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        // The adapter starts out with dynamicList itself, so the later clear, add and
        // notifyDataSetChanged calls on that list are what change the rows.
        adapter = DynamicListAdapter(this@Dynamic, dynamicList)
        dynamic_list_recyclerview.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        dynamic_list_recyclerview.adapter = adapter
        adapter.setRecyclerViewItemClickLister(this)
        // Read once here; every later load and refresh sends this same stored value.
        userId = appUtils.getSharedPrefernce("userId")
        swipe_to_refresh_dynamic.setOnRefreshListener(this)

        var headerView = nav_view_dynamic.inflateHeaderView(R.layout.nav_header_home)
        var navView: NavigationView = findViewById(R.id.nav_view_dynamic)
        val menuNav = navView.menu
        // The video entry is hidden unless the session has MDVR enabled, and the TM status entry
        // below is shown only when isXTRAMIX is set. Both are decided once, when the screen is
        // created.
        if (!session.mdvrEnabled) {
            val nav_camara = menuNav.findItem(R.id.nav_video);
            nav_camara.isVisible = false;
        }
        if(session.isXTRAMIX){
            val nav_tmstatus = menuNav.findItem(R.id.nav_tmstatus);
            nav_tmstatus.isVisible = true;
        }else{
            val nav_tmstatus = menuNav.findItem(R.id.nav_tmstatus);
            nav_tmstatus.isVisible = false;
        }
        headerView.findViewById<TextView>(R.id.nav_header_title).text = getString(R.string.Welcome) + " " + appUtils.getSharedPrefernce("userName")

        // If the package lookup fails, the version label keeps its layout text and the stack trace
        // is printed.
        try {
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            findViewById<TextView>(R.id.version_dynamic).text = getString(R.string.Version) + ": " + pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val toggle = ActionBarDrawerToggle(this, drawer_layout_dynamic, toolbar_app, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout_dynamic.addDrawerListener(toggle)
        // Moves the drawer and the navigation view to the top of their parents' drawing order,
        // then asks for a new layout pass so the change takes effect.
        drawer_layout_dynamic.bringToFront()
        nav_view_dynamic.bringToFront()
        nav_view_dynamic.requestLayout()
        drawer_layout_dynamic.requestLayout()
        toggle.syncState()
        nav_view_dynamic.setNavigationItemSelectedListener(this)
        // Filtering runs after every edit, including the setText("") done by getDynamicList.
        edt_search_dynamic.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                filter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // The first load happens only when a connection is reported; otherwise the list stays
        // empty and a toast is shown.
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected as Boolean) {
            getDynamicList(userId)
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_image_dynamic -> {
                finish()
            }
        }
    }

    /**
     * Case-insensitive substring match on vehicle number or user name against the full list. For
     * example, typing "ab" keeps a record whose vehicleno is "XAB12", because both sides are
     * lowercased. Empty text skips the matches and restores dynamicList itself. The adapter gets
     * the result through filterList.
     */
    fun filter(text: String) {
        val filterdNames = java.util.ArrayList<DynamicModel>()
        for (s in dynamicList) {
            if (s.vehicleno.toLowerCase().contains(text.toLowerCase()) || s.username.toLowerCase().contains(text.toLowerCase())) {
                filterdNames.add(s)
            }
        }
        if (text.length > 0) {
            dynamicFilterList = filterdNames
            adapter.filterList(dynamicFilterList)
        } else {
            dynamicFilterList = dynamicList
            adapter.filterList(dynamicFilterList)
        }
    }

    /**
     * The progress dialog is shown before the request and dismissed in every callback branch. The
     * request runs on the IO scheduler, and its results come back on the main thread, so the
     * callbacks can touch views directly.
     */
    fun getDynamicList(userId: String) {
        dialog.show()
        Log.d(TAG, "result of dynamic list: $userId")
        disposable = mdvrApiService.getDynamicList(UserIdModel(Encrypted.encryptData(userId)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    var decryptedStatus = Encrypted.decryptData(result.status)
                    // The status and message come back encrypted and are compared only after
                    // decryption.
                    var decryptedMsg = Encrypted.decryptData(result.message)
                    Log.d(TAG, "result of dynamic list = =   success == $decryptedStatus  message == $decryptedMsg" + "data " + result.data)
                    if (decryptedStatus == "success") {
                        // Clearing both lists and then resetting the search box runs filter(""),
                        // which points the adapter at the now-empty full list before the new
                        // records are added.
                        dynamicList.clear()
                        dynamicFilterList.clear()
                        edt_search_dynamic.setText("")
                        for (i in result.data) {
                            // Fields that may be null are decrypted only when present. tracktime,
                            // location, speed, ignition, lat, lon, idletime, stoptime and acstatus
                            // are decrypted with no null check.
                            if(i.vehiclestatus!=null){
                                i.vehiclestatus = Encrypted.decryptData(i.vehiclestatus)
                            }
                            if(i.gpsstatus!=null){
                                i.gpsstatus = Encrypted.decryptData(i.gpsstatus)
                            }
                            if(i.vehicleno!=null){
                                i.vehicleno = Encrypted.decryptData(i.vehicleno)
                            }
                            if(i.vehiclename!=null){
                                i.vehiclename = Encrypted.decryptData(i.vehiclename)
                            }
                            if(i.mobileno!=null){
                                i.mobileno = Encrypted.decryptData(i.mobileno)
                            }
                            if(i.username!=null){
                                i.username = Encrypted.decryptData(i.username)
                            }
                            i.tracktime = Encrypted.decryptData(i.tracktime)
                            if(i.currentDistance!=null){
                                i.currentDistance = Encrypted.decryptData(i.currentDistance)
                            }
                            if(i.previousDistance!=null){
                                i.previousDistance = Encrypted.decryptData(i.previousDistance)
                            }
                            i.location = Encrypted.decryptData(i.location)
                            if(i.fuellevel!=null){
                                i.fuellevel = Encrypted.decryptData(i.fuellevel)
                            }
                            if(i.duration!=null){
                                i.duration = Encrypted.decryptData(i.duration)
                            }
                            if(i.temperature!=null){
                                i.temperature = Encrypted.decryptData(i.temperature)
                            }
                            i.speed = Encrypted.decryptData(i.speed)
                            i.ignition = Encrypted.decryptData(i.ignition)
                            i.lat = Encrypted.decryptData(i.lat)
                            i.lon = Encrypted.decryptData(i.lon)
                            i.idletime = Encrypted.decryptData(i.idletime)
                            i.stoptime = Encrypted.decryptData(i.stoptime)
                            var acStatus = Encrypted.decryptData(i.acstatus)

                             // The decrypted AC status first passes through Validation. The result
                             // is replaced by the localized on or off string only when it equals
                             // exactly "ON" or "OFF"; any other value is kept as it came back.
                             var validation = Validation()
                             i.acstatus= validation.checkValidation(acStatus,this)

                            if(i.acstatus.equals("ON")){
                                i.acstatus =getString(R.string.on)
                            }
                            else if(i.acstatus.equals("OFF")){
                                i.acstatus =getString(R.string.off)
                            }
                            if(i.isActive!=null){
                                i.isActive = Encrypted.decryptData(i.isActive)
                            }

                            dynamicList.add(i)
                        }
                        // The filtered list is made to refer to the full list again, so clicks
                        // after a reload index the fresh records.
                        dynamicFilterList = dynamicList
                        adapter.notifyDataSetChanged()

                        dialog.dismiss()
                        swipe_to_refresh_dynamic.isRefreshing = false
                    } else {
                        // The two known "no records" spellings map to a localized message; any
                        // other server message is shown as it was decrypted. On this path the
                        // lists are not cleared, so the rows from the previous load stay on
                        // screen.
                        if (decryptedMsg == "No Records found" || decryptedMsg == "No records found") {
                            appUtils.showToastMessage(getString(R.string.No_Records_found))
                        } else {
                            appUtils.showToastMessage(decryptedMsg)
                        }
                        dialog.dismiss()
                        swipe_to_refresh_dynamic.isRefreshing = false
                    }
                    // The title count comes from dynamicList, so after a failed status it still
                    // shows the size of the last successful load. The error handler below leaves
                    // the title unchanged.
                    toolbar_text.text = getString(R.string.Dynamic_Status) + " ( " + dynamicList.size + " )"
                }) { error ->
                    error.printStackTrace()
                    Log.e(TAG, "" + Unit)
                    dialog.dismiss()
                    swipe_to_refresh_dynamic.isRefreshing = false
                    appUtils.showToastMessage(getString(R.string.server_error))
                }
    }

    /**
     * The position comes from the adapter's current rows, which is why the filtered list is used.
     * The chosen record is passed as the "list" extra with "from" set to "dynamic".
     */
    override fun onItemClick(position: Int, view: View) {
        Log.d(TAG, "dynamicList[position]" + position + "  " + dynamicFilterList[position].vehicleno)
        var selectedList = dynamicFilterList[position]
        var intent = Intent(this, LocateVehicle::class.java)
        intent.putExtra("from", "dynamic")
        intent.putExtra("list", selectedList)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any pending callback from touching views after the activity is gone.
        disposable?.dispose()
    }

    override fun onRefresh() {
        // The spinner is turned off by every getDynamicList callback, or right here when there is
        // no connection.
        swipe_to_refresh_dynamic.isRefreshing = true
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected as Boolean) {
            getDynamicList(userId)
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet))
            swipe_to_refresh_dynamic.isRefreshing = false
        }
    }

    /**
     * Returning true marks the item as selected. The drawer closes whichever entry was picked, and
     * picking the dynamic entry starts a new instance of this same screen.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_dashboard -> {
                startActivity(Intent(this, HomeActivity::class.java))
            }
            R.id.nav_dynamic -> {
                startActivity(Intent(this, Dynamic::class.java))
            }
            R.id.nav_video -> {
                startActivity(Intent(this, LiveVideoList::class.java))
            }
            R.id.nav_track -> {
                startActivity(Intent(this, TrackActivity::class.java))
            }
            R.id.nav_setting -> {
                startActivity(Intent(this, SettingActivity::class.java))
            }
            R.id.nav_alerts -> {
                startActivity(Intent(this, Alerts::class.java))
            }
            R.id.nav_logout -> {
                showConfirmationDialog()
            }

            R.id.nav_tmstatus ->{
                startActivity(Intent(this, TMStatus::class.java))
            }
        }
        drawer_layout_dynamic.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Local logout keeps baseUrl across the preference wipe by reading it first and writing it
     * back. It then marks isClientLogin as "true" and resets isXTRAMIX before clearing the
     * session.
     */
    private fun showConfirmationDialog() {
        val alertDialogBuilder = android.app.AlertDialog.Builder(this)
        alertDialogBuilder.setMessage(getString(R.string.Are_you_sure_want_to_Logout))
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), DialogInterface.OnClickListener { dialog, which ->

            if(session.fcmEnabled){
                callLogOutAPI()
            }else{
                val baseUrl = appUtils.getSharedPrefernce("baseUrl")
                appUtils.clearSharedPreference()
                appUtils.setSharedPreference("baseUrl", baseUrl)
                appUtils.setSharedPreference("isClientLogin", "true")
                session.isXTRAMIX = false;
                session.clear()
                val intent = Intent(this, UserLogin::class.java)
                // CLEAR_TASK with NEW_TASK starts the login screen in a cleared task, without
                // returning to the signed-in screens underneath.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }

        })
        alertDialogBuilder.setNegativeButton(getString(R.string.no), DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        alertDialogBuilder.show()
    }


    /**
     * The client is a local lazy value, so a new one is created for each logout attempt. It is not
     * shared with mdvrApiService.
     */
    private fun callLogOutAPI() {
        val mdvrApiServe: MdvrApiService by lazy {
            MdvrApiService.create(true, this, "")
        }
        // The session's userId is converted to a string and encrypted before it is sent.
        disposable = mdvrApiServe.logOut(UserIdModel(Encrypted.encryptData(session.userId.toString())))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                var decryptedStatus = Encrypted.decryptData(result.status)
                var decryptedMsg = Encrypted.decryptData(result.message)
                Log.d(TAG, "result of alert detail list FCM = =   success == $decryptedStatus  message == $decryptedMsg")

                // Success runs the same cleanup as the non-FCM branch of showConfirmationDialog. A
                // status of "failure" only shows the message, and any other status does nothing
                // visible, so the user stays signed in.
                if (decryptedStatus == "success") {
                    Log.e(TAG, "callLogOutAPI: Success")

                    val baseUrl = appUtils.getSharedPrefernce("baseUrl")
                    appUtils.clearSharedPreference()
                    appUtils.setSharedPreference("baseUrl", baseUrl)
                    appUtils.setSharedPreference("isClientLogin", "true")
                    session.isXTRAMIX = false;
                    session.clear()
                    val intent = Intent(this, UserLogin::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                } else if (decryptedStatus == "failure") {

                    Log.e(TAG, "callLogOutAPI: Failure")
                    Log.e(TAG, "callLogOutAPI: $decryptedMsg")
                    Toast.makeText(this, decryptedMsg, Toast.LENGTH_SHORT).show()
                    println(result)

                }

            }) { error ->
                Log.e(TAG, "callLogOutAPI: " + error.message)
                // A network or parsing error leaves the user signed in and shows the throwable's
                // message as a toast.
                Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()


            }
    }

    /**
     * On confirmation, finishAffinity closes this activity and those below it in the task with the
     * same affinity, instead of only going back one screen.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this).setTitle(getString(R.string.exit)).setMessage(getString(R.string.Do_you_really_want_to_Exit_the_Application))
                .setIcon(R.drawable.ic_warning_dialog)
                .setPositiveButton(getString(R.string.yes), DialogInterface.OnClickListener { dialog, which ->
                    finishAffinity()
                }).setNegativeButton(getString(R.string.no), null).show()
    }
}
