/*
 * Fetches the signed-in user's alerts from the server, turns each record's encrypted fields into
 * display text, and lists them in a RecyclerView on a screen with a navigation drawer. onCreate
 * wires the views and starts the first fetch, and onResume and swipe-to-refresh fetch again
 * through onRefresh. getAlertList refills alertsList, the list the adapter was given when it was
 * created. The search box and the multi-choice filter dialog both feed filterValues, which
 * combines the search text and the ticked alert types into filteredalertlist and passes it to the
 * adapter. Item clicks index filteredalertlist, so it must match the rows shown, and they store
 * the alert's details in the session before opening LocateVehicle.
 */
package com.syrivan.fmsmdvr

import adapter.AlertsAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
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
import kotlinx.android.synthetic.main.activity_alerts.*
import kotlinx.android.synthetic.main.nav_header_home.view.*
import model.AlertsModel

class Alerts : AppCompatActivity(), RecyclerViewOnItemClickListener, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, NavigationView.OnNavigationItemSelectedListener {
    private lateinit var adapter: AlertsAdapter
    private lateinit var appUtils: AppUtils
    /**
     * Holds only the most recent subscription, because getAlertList and callLogOutAPI each
     * overwrite it; onDestroy disposes whatever it holds at that point.
     */
    private var disposable: Disposable? = null
    private lateinit var dialog: AlertDialog
    /**
     * Set from checkInternetConnection right before each read, so the cast to Boolean in onCreate
     * and onRefresh finds a value.
     */
    private var isConnected: Boolean? = null
    /**
     * Full list from the last successful fetch. This same instance is handed to AlertsAdapter in
     * onCreate, so getAlertList clears and refills it in place rather than replacing it.
     */
    private var alertsList: MutableList<AlertsModel> = ArrayList()
    /**
     * The list onItemClick indexes into. getAlertList and filterValues keep it pointing at the
     * list last shown by the adapter, so click positions line up with rows.
     */
    private var filteredalertlist: MutableList<AlertsModel> = ArrayList()
    var filterList: MutableList<AlertsModel> = ArrayList()
    /**
     * Search matches, rebuilt as a new list on every filterValues call.
     */
    var filteredList: MutableList<AlertsModel> = ArrayList()
    /**
     * Alert types ticked in the filter dialog. Toggling can add repeats, which filterValues
     * removes; onRefresh empties it.
     */
    var checkedItemList: MutableList<String> = ArrayList()
    private lateinit var filterDialog: AlertDialog.Builder
    /**
     * Last search text, kept so that filterValues can apply it again when only the type filter
     * changes.
     */
    var changedText = ""
    var firstTime = true
    lateinit var session: SessionManager
    private var vehicleNo = ""
    private val TAG = this::class.java.simpleName
    /**
     * Built on first use, which is the first getAlertList call.
     */
    val mdvrApiService: MdvrApiService by lazy {
        MdvrApiService.create(true, this,"")
    }

    /**
     * Read once from shared preferences in onCreate and reused by every fetch that onRefresh
     * starts.
     */
    private var userId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alerts)

        session=SessionManager(this)
        appUtils = AppUtils(this)
        dialog = appUtils.showProgressDialog(this)
        // Clears the saved filter types so that the dialog on a new screen starts with nothing
        // pre-ticked.
        appUtils.clearIndividualSharedPrefreence("checked")
        dialog = appUtils.showProgressDialog(this)
        // Touches outside the progress dialog do not close it; every callback in getAlertList
        // dismisses it instead.
        dialog.setCanceledOnTouchOutside(false)
        filterDialog = AlertDialog.Builder(this)
        swipe_to_refresh_alert.setOnRefreshListener(this)
        txt_filter.setOnClickListener(this)

        // The header is inflated in code, and its title greets the user by the userName saved in
        // preferences.
        val headerview = nav_view_alert.inflateHeaderView(R.layout.nav_header_home)
        val nav_Menu = nav_view_alert.menu
        val nav_video = nav_Menu.findItem(R.id.nav_video)
        // The video item is hidden unless the session has MDVR enabled, and the TM status item is
        // shown only when isXTRAMIX is set.
        if (!session.mdvrEnabled) {
            nav_video.isVisible = false
        }
        val nav_tmstatus = nav_Menu.findItem(R.id.nav_tmstatus)
        nav_tmstatus.isVisible = session.isXTRAMIX
        headerview.nav_header_title.text = getString(R.string.Welcome) + " " + appUtils.getSharedPrefernce("userName")
        // Reads the app's own package info for the version label; a NameNotFoundException is only
        // logged and leaves the label unset.
        try {
            val info = packageManager.getPackageInfo(packageName, 0)
            version_alerts.text =
                getString(R.string.Version) + ":" + " " + info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val toggle = ActionBarDrawerToggle(
            this,
            drawer_layout_alert,
            toolbar_app,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer_layout_alert.addDrawerListener(toggle)
        // bringToFront raises the drawer and its navigation view in drawing order, and the
        // requestLayout calls lay them out again after that change.
        drawer_layout_alert.bringToFront()
        nav_view_alert.bringToFront()
        nav_view_alert.requestLayout()
        drawer_layout_alert.requestLayout()
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        toggle.syncState()
        nav_view_alert.setNavigationItemSelectedListener(this)
        // The adapter receives alertsList itself, which is why later code mutates that list and
        // calls notifyDataSetChanged.
        adapter = AlertsAdapter(this, alertsList)
        alerts_list_recyclerview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        alerts_list_recyclerview.adapter = adapter
        adapter.setRecyclerViewItemClickLister(this)
        userId = appUtils.getSharedPrefernce("userId")
        // Without a connection no request is sent and only a toast is shown.
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected as Boolean) {
            getAlertList(userId)
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet))
        }
        // Every edit reaches filter through afterTextChanged, including the search box being
        // cleared in code by getAlertList.
        edt_search_alert.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                filter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Only the filter text view registers this listener; any other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.txt_filter -> {
                createFilterDialog()
            }
            else -> {}
        }
    }

    /**
     * Stores the text first because filterValues reads the search text from changedText, not from
     * a parameter.
     */
    fun filter(text: String) {
        changedText = text
        filterValues()
    }

    /**
     * Shows the progress dialog, sends the encrypted user id, and on the main thread replaces
     * alertsList with the returned records after converting their fields. Every branch, including
     * the error callback, dismisses the dialog and stops the refresh spinner.
     */
    fun getAlertList(userId: String) {
        dialog.show()
        val encryptedUserId = Encrypted.encryptData(userId)
        val userIdModel = UserIdModel(encryptedUserId)
        disposable =
            mdvrApiService.getAlertsDetail(userIdModel).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                    swipe_to_refresh_alert.isRefreshing = false
                    // Status and message arrive encrypted and are compared only after decryptData.
                    val status = Encrypted.decryptData(result.status)
                    val message = Encrypted.decryptData(result.message)
                    Log.d(TAG, "result of alert list = =   success == $status  message == $message" + "data " + result.data)
                    if (status.equals("success")) {
                        // Both lists are emptied before refilling. Clearing the search box next
                        // fires the text watcher, so filter("") runs while alertsList is still
                        // empty and resets changedText before the new records arrive.
                        alertsList.clear()
                        filteredalertlist.clear()
                        edt_search_alert.setText("")
                        val validation = Validation()
                        // Each record is changed in place. vehicleno, vehiclename, username,
                        // temperature, mobileno, fuellevel and duration get the localized NA text
                        // when null, and are otherwise decrypted and passed through
                        // checkValidation. alerttype, alertdatetime, location, speed, lat and lon
                        // are decrypted with no null check.
                        for (i in result.data.indices) {
                            if (result.data[i].vehicleno != null) {
                                val vehicle = Encrypted.decryptData(
                                    result.data[i].vehicleno
                                )
                                result.data[i].vehicleno = validation.checkValidation(
                                    vehicle, this
                                )
                            } else {
                                result.data[i].vehicleno = getString(R.string.NA)
                            }
                            if (result.data[i].vehiclename != null) {
                                val vehiclename = Encrypted.decryptData(
                                    result.data[i].vehiclename
                                )
                                result.data[i].vehiclename = validation.checkValidation(
                                    vehiclename, this
                                )
                            } else {
                                result.data[i].vehiclename = getString(R.string.NA)
                            }
                            val alert = Encrypted.decryptData(
                                result.data[i].alerttype
                            )
                            result.data[i].alerttype = alert
                            if (result.data[i].username != null) {
                                val username = Encrypted.decryptData(
                                    result.data[i].username
                                )
                                result.data[i].username = validation.checkValidation(
                                    username, this
                                )
                            } else {
                                result.data[i].username = getString(R.string.NA)
                            }
                            if (result.data[i].temperature != null) {
                                val temp = Encrypted.decryptData(
                                    result.data[i].temperature
                                )
                                result.data[i].temperature = validation.checkValidation(
                                    temp, this
                                )
                            } else {
                                result.data[i].temperature = getString(R.string.NA)
                            }
                            if (result.data[i].mobileno != null) {
                                val mobileno = Encrypted.decryptData(
                                    result.data[i].mobileno
                                )
                                result.data[i].mobileno = validation.checkValidation(
                                    mobileno, this
                                )
                            } else {
                                result.data[i].mobileno = getString(R.string.NA)
                            }
                            if (result.data[i].fuellevel != null) {
                                val fuellevel = Encrypted.decryptData(
                                    result.data[i].fuellevel
                                )
                                result.data[i].fuellevel = validation.checkValidation(
                                    fuellevel, this
                                )
                            } else {
                                result.data[i].fuellevel = getString(R.string.NA)
                            }
                            if (result.data[i].duration != null) {
                                val duration = Encrypted.decryptData(
                                    result.data[i].duration
                                )
                                result.data[i].duration = validation.checkValidation(
                                    duration, this
                                )
                            } else {
                                result.data[i].duration = getString(R.string.NA)
                            }
                            val date = Encrypted.decryptData(
                                result.data[i].alertdatetime
                            )
                            result.data[i].alertdatetime = date
                            val loc = Encrypted.decryptData(
                                result.data[i].location
                            )
                            result.data[i].location = loc
                            val speed = Encrypted.decryptData(
                                result.data[i].speed
                            )
                            result.data[i].speed = speed
                            val lat = Encrypted.decryptData(
                                result.data[i].lat
                            )
                            result.data[i].lat = lat
                            val lon = Encrypted.decryptData(
                                result.data[i].lon
                            )
                            result.data[i].lon = lon
                            val valid = Validation()
                            // acstatus goes through decryptData and checkValidation. Exactly "ON"
                            // or "OFF" is then replaced by a localized string, and any other value
                            // is kept as it is.
                            result.data[i].acstatus = valid.checkValidation(
                                Encrypted.decryptData(result.data[i].acstatus),
                                this
                            )
                            if (result.data[i].acstatus == "ON") {
                                result.data[i].acstatus = getString(R.string.on)
                            } else if (result.data[i].acstatus == "OFF") {
                                result.data[i].acstatus = getString(R.string.off)
                            }
                            // isActive is decrypted only when present and is otherwise left null.
                            if (result.data[i].isActive != null) {
                                result.data[i].isActive = Encrypted.decryptData(
                                    result.data[i].isActive
                                )
                            }
                            alertsList.add(result.data[i])
                        }
                        // filteredalertlist now refers to the same list as alertsList, so a click
                        // made before any filtering indexes the full list the adapter shows.
                        filteredalertlist = alertsList
                        adapter.notifyDataSetChanged()
                        // Filtering is enabled only after a list has loaded; the non-success
                        // branch turns it off.
                        txt_filter.isClickable = true
                        dialog.dismiss()
                        swipe_to_refresh_alert.isRefreshing = false
                    } else {
                        // The exact server text "No Records found" is replaced by the localized
                        // string, and any other message is shown as received.
                        if (message.equals("No Records found")) {
                            appUtils.showToastMessage(getString(R.string.No_Records_found))
                        } else {
                            appUtils.showToastMessage(message)
                        }
                        txt_filter.isClickable = false
                        dialog.dismiss()
                        swipe_to_refresh_alert.isRefreshing = false
                    }
                    // Runs for both status branches. On a non-success status alertsList still
                    // holds the rows from the previous successful fetch, so the count shows those.
                    toolbar_text.text = getString(R.string.Recents_Alerts) + " ( " + alertsList.size + " )"
                }, { throwable ->
                    swipe_to_refresh_alert.isRefreshing = false
                    // Any error from the request ends here and shows the same generic server-error
                    // toast.
                    Log.e(TAG, "" + throwable.message)
                    dialog.dismiss()
                    swipe_to_refresh_alert.isRefreshing = false
                    appUtils.showToastMessage(getString(R.string.server_error))
                })
    }

    /**
     * position indexes filteredalertlist, the list last given to the adapter, so it matches the
     * tapped row whether or not a filter is active.
     */
    override fun onItemClick(position: Int, view: View) {
        val list: AlertsModel = filteredalertlist[position]
        session.videobaseurl = list.videobaseurl
        val validation = Validation()
        // Fields that getAlertList did not convert are decrypted and validated here before they
        // are stored in the session. vehicleno was already converted during the fetch, so it is
        // stored as it is.
        session.alerttypeid = (
            validation.checkValidation(Encrypted.decryptData(list.alerttypeid), this))
        session.isVideoAvailable = (
            validation.checkValidation(Encrypted.decryptData(list.videopresent), this))
        session.videobaseurl = (
            validation.checkValidation(Encrypted.decryptData(list.videobaseurl), this))
        session.unitNo = (
            validation.checkValidation(Encrypted.decryptData(list.unitno), this))
        session.videofiles = (
            validation.checkValidation(Encrypted.decryptData(list.videofiles), this))
        session.vehicleno = list.vehicleno
        val intent = Intent(this, LocateVehicle::class.java)
        intent.putExtra("from", "alerts")
        // putExtra accepts an AlertsModel only through its Serializable or Parcelable overload, so
        // the model must implement one of them.
        intent.putExtra("list", list)
        startActivity(intent)
    }

    /**
     * Disposing stops the callbacks of the latest request from touching this activity's views
     * after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null) {
            disposable!!.dispose()
        }
    }

    /**
     * Runs after onCreate on first start as well as on every return to the screen, so the list is
     * fetched again each time the screen comes to the front.
     */
    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    /**
     * Clears the ticked types both in memory and in preferences, so after a refresh no type filter
     * applies and none is pre-ticked. The spinner is turned on here because onResume calls this
     * without any swipe.
     */
    override fun onRefresh() {
        checkedItemList.clear()
        appUtils.clearIndividualSharedPrefreence("checked")
        swipe_to_refresh_alert.isRefreshing = true
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected as Boolean) {
            getAlertList(userId)
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet))
            swipe_to_refresh_alert.isRefreshing = false
        }
    }

    /**
     * Offers each distinct alert type in alertsList as a checkbox option, pre-ticking the types
     * saved in preferences.
     */
    fun createFilterDialog() {
        val filterList = arrayOfNulls<String>(alertsList.size)
        val checkedfilterList: MutableList<String> = checkedItemList
        val filterSet: MutableSet<String> = LinkedHashSet()
        filterDialog.setTitle("Filters")
        for ((i, item) in alertsList.withIndex()) {
            filterList[i] = item.alerttype
        }
        // distinct keeps the order of first appearance: types A, B, A give the options A, B.
        val list: Array<String?> = filterList.distinct().toTypedArray()
        val savedItemsList = appUtils.getSharedPrefernceList("checked")
        val checkedItems = BooleanArray(list.size)

        // Pre-check the alert types saved from the previous filter selection
        for ((i, item) in list.withIndex()) {
            checkedItems[i] = false
            for (datavalue in savedItemsList) {
                if (item.equals(datavalue)) {
                    checkedItems[i] = true
                }
            }
        }

        // Each tick updates the dialog's checked array and adds or removes that type in
        // checkedItemList; remove takes out only the first matching entry.
        filterDialog.setMultiChoiceItems(
            list,
            checkedItems
        ) { dialog, which, isChecked ->
            checkedItems[which] = isChecked
            if (isChecked) {
                checkedItemList.add(list[which].toString())
            } else {
                checkedItemList.remove(list[which].toString())
            }
        }
        // On OK the ticked types are saved as an ordered set under "checked" so they can be
        // pre-ticked next time, and filterValues applies them together with the current search
        // text.
        filterDialog.setPositiveButton(
            "OK",
            DialogInterface.OnClickListener { dialog, which ->
                filterSet.clear()
                filterSet.addAll(checkedItemList)
                appUtils.setSharedPreferenceList("checked", filterSet)
                firstTime = false
                filterValues()
            })
        filterDialog.setNegativeButton(getString(R.string.Cancel), null)
        // create builds a new dialog from the shared builder each time, using the items and
        // listeners set just above.
        filterDialog.create().show()
    }

    /**
     * Ticked types first narrow alertsList to checkedTypeAlerts, then changedText is matched
     * without regard to case against vehicle number or user name. Example: a1 has type A and
     * vehicle "KA01", a2 has type B; with A ticked and text "ka", checkedTypeAlerts is [a1],
     * "ka01" contains "ka", so the list shown is [a1] and the title reads "( 1 )".
     */
    private fun filterValues() {
        val checkedTypeAlerts: MutableList<AlertsModel> = ArrayList()
        filteredList = ArrayList<AlertsModel>()
        // Removes repeated types while keeping their first-seen order. Each alert has one type, so
        // checkedTypeAlerts never holds an alert twice.
        checkedItemList = checkedItemList.toSet().toMutableList()
        for (i in checkedItemList){
            Log.d(TAG, "checkedItemList   %%%%%%%== $i")
            for (j in alertsList){
                if (j.alerttype==i) {
                    checkedTypeAlerts.add(j)
                }
            }
        }
        var matchCount = 0
        // With no types ticked, the search runs over the full alertsList.
        if (checkedItemList.size == 0) {
            for (j in alertsList) {
                if (j.vehicleno.toLowerCase().contains(changedText.toLowerCase()) || j.username.toLowerCase().contains(changedText.toLowerCase())) {
                    matchCount = matchCount + 1
                    filteredList.add(j)
                }
            }
        } else {
            for (j in checkedTypeAlerts) {
                if (j.vehicleno.toLowerCase().contains(changedText.toLowerCase()) || j.username.toLowerCase().contains(changedText.toLowerCase())){
                    matchCount = matchCount + 1
                    filteredList.add(j)
                }
            }
        }
        // With empty text the search result is not used: the type-filtered list is shown, or every
        // alert when no type is ticked.
        if (changedText.isEmpty()) {
            if (checkedItemList.size == 0) {
                filteredalertlist = alertsList
                adapter.filterList(filteredalertlist)
            } else{
                filteredalertlist = checkedTypeAlerts
                adapter.filterList(filteredalertlist)
            }
        } else {
            if (filteredList.size > 0) {
                filteredalertlist = filteredList
                adapter.filterList(filteredalertlist)
            } else if (changedText.isNotEmpty() && matchCount == 0) {
                filteredList = mutableListOf()
                filteredalertlist = filteredList
                adapter.filterList(filteredalertlist)
            } else {
                filteredalertlist = alertsList
                adapter.filterList(filteredalertlist)
            }
        }
        // The title count follows the list actually shown, not the full alertsList.
        toolbar_text.text = "" + getString(R.string.Recents_Alerts) + "( " + filteredalertlist.size + " )"
    }

    /**
     * Each item starts its screen on top of this one, and nav_alerts starts another Alerts
     * instance; logout only opens a confirmation first.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_dashboard -> {
                val home = Intent(this@Alerts, HomeActivity::class.java)
                startActivity(home)
            }
            R.id.nav_track -> {
                val intentTrack = Intent(this@Alerts, TrackActivity::class.java)
                startActivity(intentTrack)
            }
            R.id.nav_alerts -> {
                val intent = Intent(this@Alerts, Alerts::class.java)
                startActivity(intent)
            }
            R.id.nav_dynamic -> {
                val intentDynamic = Intent(this@Alerts, Dynamic::class.java)
                startActivity(intentDynamic)
            }
            R.id.nav_setting -> {
                val i = Intent(this@Alerts, SettingActivity::class.java)
                startActivity(i)
            }
            R.id.nav_video -> {
                val intentVideo = Intent(this@Alerts, LiveVideoList::class.java)
                startActivity(intentVideo)
            }
            R.id.nav_tmstatus -> {
                val intenttmStatus=Intent(this@Alerts,TMStatus::class.java)
                    startActivity(intenttmStatus)
            }
            R.id.nav_logout -> {
                showConfirmationDialog()

            }
        }
        // The drawer closes for every item, and returning true marks the item as selected.
        drawer_layout_alert.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * On Yes, local logout happens at once when fcmEnabled is off; otherwise callLogOutAPI clears
     * state only after the server replies with success.
     */
    private fun showConfirmationDialog() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.Are_you_sure_want_to_Logout))
        builder.setPositiveButton(getString(R.string.yes)) { _, _ ->
            if(session.fcmEnabled){
                callLogOutAPI()
            }else {
                // baseUrl is read before preferences are cleared and written back afterwards, so
                // it survives logout; isClientLogin is then set to "true".
                val baseurl = appUtils.getSharedPrefernce("baseUrl")
                appUtils.clearSharedPreference()
                appUtils.setSharedPreference("baseUrl", baseurl)
                appUtils.setSharedPreference("isClientLogin", "true")
                session.isXTRAMIX = false
                session.clear()

                val mainIntent = Intent(this, UserLogin::class.java)
                // CLEAR_TASK with NEW_TASK starts login as the head of a cleared task, so no
                // signed-in screen stays below it.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(mainIntent)
                finish()
            }
        }
        builder.setNegativeButton(getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    /**
     * Sends the encrypted session user id to logOut. Only a "success" status clears the same local
     * state as the non-FCM path and opens the login screen.
     */
    private fun callLogOutAPI() {
        // This local lazy service is built when logOut is first called, just below, and is not
        // shared with mdvrApiService.
        val mdvrApiServe: MdvrApiService by lazy {
            MdvrApiService.create(true, this,"")
        }
        val encryptedUserId = Encrypted.encryptData(session.userId.toString())
        val model = UserIdModel(encryptedUserId)
        // The subscription is stored in the disposable field, so onDestroy disposes this request
        // if it is still running.
        disposable = mdvrApiServe.logOut(model).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                val status = Encrypted.decryptData(result.status)
                val message = Encrypted.decryptData(result.message)
                Log.d(TAG,
                    "result of alert detail list FCM = =   success == $status  message == $message"
                )
                if (status.equals("success")) {
                    Log.e(TAG, "callLogOutAPI: Success")
                    val baseurl = appUtils.getSharedPrefernce("baseUrl")
                    appUtils.clearSharedPreference()
                    appUtils.setSharedPreference("baseUrl", baseurl)
                    appUtils.setSharedPreference("isClientLogin", "true")

                    session.isXTRAMIX = false
                    session.clear()

                    val mainIntent = Intent(this, UserLogin::class.java)
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(mainIntent)
                    finish()
                } else if (status.equals("failure")) {
                    Log.e(TAG, "callLogOutAPI: Failure")
                    Log.e(TAG, "callLogOutAPI: $message")
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                    println(result)
                }
            }, { throwable ->
                Log.e(TAG, "callLogOutAPI: " + throwable.message)
                // Request errors show the throwable's message and leave the session and
                // preferences untouched.
                Toast.makeText(this, throwable.message, Toast.LENGTH_SHORT).show()
            })
    }
    /**
     * Back opens an exit confirmation. Yes calls finishAffinity, which finishes this activity and
     * those below it in the task that share its affinity; No only closes the dialog.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.exit))
            .setMessage(getString(R.string.Do_you_really_want_to_Exit_the_Application))
            .setIcon(R.drawable.ic_warning_dialog)
            .setPositiveButton(getString(R.string.yes),
                DialogInterface.OnClickListener { _, _ -> finishAffinity() }).setNegativeButton(
                getString(R.string.no), null
            ).show()
    }
}
