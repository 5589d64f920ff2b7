/*
 * Acts as the launch screen and decides where the app goes next. On create it applies the saved
 * language, and if it was opened from a notification whose extras carry a JSON "message", it
 * fetches that alert, decrypts it, stores it in the session and opens LocateVehicle, holding off
 * normal startup through postExecute. On each resume, once every permission in appPermission is
 * granted and no alert fetch is pending, it checks connectivity and asks the server whether an
 * update is forced. It then either shows a blocking update dialog or, after 500 ms, routes to
 * home, user login or client login based on stored login flags. Every request and response field
 * passes through Encrypted.
 */
package com.syrivan.fmsmdvr

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.syrivan.fmsmdvr.commonclasses.Encrypted
import com.syrivan.fmsmdvr.model.AlertDetailModel
import com.syrivan.fmsmdvr.model.CheckAppUpdateModel
import com.syrivan.fmsmdvr.services.SessionManager

import commonclasses.AppUtils

import interfases.MdvrApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class Splash : AppCompatActivity(), View.OnClickListener {

    private val TAG = Splash::class.java.simpleName
    private lateinit var appUtils: AppUtils
    /**
     * Holds the latest subscription from either API call; each call overwrites it.
     */
    private var disposable: Disposable? = null
    /**
     * Checked on every resume, and any permission not yet granted is requested.
     */
    private var appPermission = arrayOf(                       Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET,  Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)

    lateinit var session:SessionManager
    /**
     * Compared in onRequestPermissionsResult so that results from other requests are ignored.
     */
    private val PERMISSION_REQUEST_CODE: Int = 1240
    /**
     * False while a notification alert fetch is running, so onResume skips the update check. Only
     * the alert success branch sets it back to true.
     */
    private var postExecute = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        session = SessionManager(this)
        appUtils = AppUtils(this)

        // Only "ja" and "en" change the locale. Any other value keeps the device configuration.
        if (session.languageId.equals("ja")){
            setLocale("ja")
        }
        else if (session.languageId.equals("en")){
            setLocale("en")
        }
        Log.e(TAG, "LanguageId: " + session.languageId )

        var version_name = findViewById<TextView>(R.id.version_name)
        version_name.text = getString(R.string.Version)+": 1.1.10"

        // When the screen is opened from a notification tap, the extras may hold "message" as a
        // JSON string with "title" and "message" keys.
        if (intent != null) {
            if (intent.extras != null) {
                val bundle = intent.extras
                Log.d(TAG, "Alerts API: $bundle")
                val subMessage = bundle!!.getString("message")
                if (subMessage != null) {
                    try {
                        val jsonObject = JSONObject(subMessage)
                        // Throws if the notification payload has no title
                        jsonObject.getString("title")
                        val message = jsonObject.getString("message")
                        // The alert id is the second "|"-separated field of the inner message. For
                        // example, "Overspeed|42" gives "42", and a message without a "|" gives "".
                        val alertId = message.split("|").getOrElse(1) { "" }

                        Log.e(TAG, "FCMResponse: alert $alertId" )
                        // Set before the async call so that the onResume which follows onCreate
                        // skips callAPI while the alert loads.
                        postExecute = false
                        callAlertsAPI(alertId)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Sends the encrypted user id and alert id. On "success" it stores the decrypted first alert
     * and opens LocateVehicle; on "failure" or any error it opens HomeActivity.
     */
    private fun callAlertsAPI(alertID : String) {
        val mdvrApiService = MdvrApiService.create(true,this,"")
        val encUserId = Encrypted.encryptData(session.userId.toString())
        val encalertID = Encrypted.encryptData(alertID)
        val dataModel = AlertDetailModel(encUserId,encalertID)

        // The request runs on the IO scheduler and both callbacks run on the main thread, so they
        // can start activities and show toasts.
        disposable = mdvrApiService.getAlertDataFCM(dataModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    val decStatus = Encrypted.decryptData(result.status)
                    val decMessage = Encrypted.decryptData(result.message)
                    Log.d(TAG, "result of alert detail list FCM = =   success == " + decStatus + "  message == " + decMessage + "data "+ result.data)
                    if (decStatus.equals("success")){
                        // fcmNavigation is set to 1 here and to 0 in the failure and error
                        // branches.
                        session.fcmNavigation = 1
                        // Only the first alert is used. An empty list throws here, and RxJava's
                        // lambda observer then passes that exception to the error callback below.
                        var result = result.data.get(0)
                        // Each field arrives encrypted and is decrypted in place, so the JSON
                        // stored below holds plain values.
                        result.vehicleno = Encrypted.decryptData(result.vehicleno)
                        result.vehiclename = Encrypted.decryptData(result.vehiclename)
                        result.alerttype = Encrypted.decryptData(result.alerttype)
                        result.username = Encrypted.decryptData(result.username)
                        result.temperature = Encrypted.decryptData(result.temperature)
                        result.mobileno = Encrypted.decryptData(result.mobileno)
                        result.alertdatetime = Encrypted.decryptData(result.alertdatetime)
                        result.location = Encrypted.decryptData(result.location)
                        result.speed = Encrypted.decryptData(result.speed)
                        result.lat = Encrypted.decryptData(result.lat)
                        result.lon = Encrypted.decryptData(result.lon)
                        result.isActive = Encrypted.decryptData(result.isActive)
                        result.duration = Encrypted.decryptData(result.duration)
                        result.fuellevel = Encrypted.decryptData(result.fuellevel)
                        result.acstatus = Encrypted.decryptData(result.acstatus)

                        // Gson serializes the decrypted model, and the string goes to
                        // session.alertDetails before LocateVehicle starts with from=alertsFCM.
                        val alertJson = Gson().toJson(result)
                        Log.d(TAG, "Alerts API Original: alert $alertID ${result.alerttype}")
                        Log.d(TAG, "Alerts API String: ${alertJson.length} characters")
                        session.alertDetails = alertJson
                        postExecute = true

                        var intent = Intent(this, LocateVehicle::class.java)
                        intent.putExtra("from","alertsFCM")
                        startActivity(intent)

                    } else if (decStatus.equals("failure")) {
                        appUtils.showToastMessage(decMessage)
                        var intent = Intent(applicationContext, HomeActivity::class.java)
                        startActivity(intent)
                        session.fcmNavigation = 0
                    }
                },
                { error ->
                    Log.e(TAG, "FCMResponseError: Response is null" )
                    var intent = Intent(applicationContext, HomeActivity::class.java)
                    startActivity(intent)
                    session.fcmNavigation = 0

                }
            )

    }

    /**
     * Runs after onCreate and again after the permission dialog closes. The permission check is
     * the first operand, so it runs and can prompt even while an alert is pending.
     */
    override fun onResume() {
        super.onResume()
        if (checkAndRrequestPermission() && postExecute){
            callAPI()
        }

        // Re-registered on every resume, which replaces the earlier listener.
        findViewById<CardView>(R.id.card_try_again).setOnClickListener(this)

    }
    /**
     * Without a connection it shows the no-connection layout, whose try-again card calls this
     * method again.
     */
    fun callAPI(){
        if (appUtils.checkInternetConnection(this)) {
            findViewById<View>(R.id.layout_no_internt_connection).visibility = View.GONE
            callForcedUpdatedAPI()
        } else {
            findViewById<View>(R.id.layout_no_internt_connection).visibility =
                View.VISIBLE
        }

    }

    /**
     * Reports the installed version to the server and acts on its forceupdate flag.
     */
    private fun callForcedUpdatedAPI() {

        // Stay empty if the package lookup fails, and the request then sends encrypted empty
        // strings.
        var appSubVersion = ""
        var appCode = ""
        try {
            val pInfo = this.packageManager.getPackageInfo(this.packageName, 0)
            appSubVersion = pInfo.versionName
           // longVersionCode exists from API 28 and versionCode is used below it. For example,
           // version code 12 is sent as "12".
           appCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pInfo.longVersionCode.toString()
            } else {
                pInfo.versionCode.toString()
            }
            logError("TAG", "appSubVersion $appSubVersion")
            logError("TAG", "appCode $appCode")


        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val mdvrApiService = MdvrApiService.create(false,this,"")
        val encAppType = Encrypted.encryptData("V3")
        val encAppSubVersion = Encrypted.encryptData(appSubVersion)
        val encAppCode = Encrypted.encryptData(appCode)
        val encPlatform = Encrypted.encryptData("ANDROID")
        val dataModel = CheckAppUpdateModel(encAppType,encAppSubVersion,encAppCode,encPlatform)

        disposable = mdvrApiService.checkAppUpdate(dataModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    val decStatus = Encrypted.decryptData(result.status)
                    val decMessage = Encrypted.decryptData(result.message)
                    // Parsed as an Int. Non-numeric text throws NumberFormatException, which
                    // reaches the error callback and leaves the screen where it is.
                    val decForceUpdate = Encrypted.decryptData(result.forceupdate).toInt()

                    Log.d(TAG, "result of alert detail list FCM = =   success == " + decStatus + "  message == " + decMessage)
                    if (decStatus.equals("success")){
                        Log.e(TAG, "callSendTokenAPI: Success" )
                        // A value of 1 shows the non-cancelable update dialog and clears the
                        // session. Any other number continues to routing.
                        if (decForceUpdate == 1) {
                            showDailog()
                            session.clear()
                        }
                        else {
                            initApp(this)
                        }
                    } else if (decStatus.equals("failure")) {
                        Log.e(TAG, "callSendTokenAPI: Failure" )
                        Log.e(TAG, "callSendTokenAPI: $decMessage" )

                    }
                },
                { error ->
                    Log.e(TAG, "callSendTokenAPI: ${error.message}" )
                }
            )

    }

    /**
     * Only the try-again card is handled, and it repeats the connectivity check and the update
     * call.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.card_try_again -> {
                callAPI()
            }
        }
    }

    /**
     * Collects every permission not yet granted and requests them in one batch. Returns true only
     * when none are missing. For example, if only RECORD_AUDIO is missing, a one-element array is
     * requested and false is returned.
     */
    fun checkAndRrequestPermission() : Boolean{
        var listNeedPermission : ArrayList<String> = ArrayList()
        for (perm in appPermission){
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED){
                listNeedPermission.add(perm)
            }
        }
        if (listNeedPermission.isNotEmpty()){
            // The array has the same size as the list, so toArray fills it and replaces the
            // placeholder strings.
            ActivityCompat.requestPermissions(this, listNeedPermission.toArray(Array(listNeedPermission.size) { "it = $it" }),PERMISSION_REQUEST_CODE)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Holds only the denied permissions, keyed by name.
            val perResult : HashMap<String,Int> = HashMap()
            var deniedPermission = 0;
            for (i in grantResults.indices){
                if (grantResults[i] == PackageManager.PERMISSION_DENIED){

                    perResult.put(permissions[i], grantResults[i])
                    deniedPermission++
                }
            }
            if (deniedPermission == 0){
                // onResume follows this result and runs the update check and routing, unless an
                // alert is pending.
            } else {
                // Each denied permission opens its own dialog. The rationale flag is true when the
                // user can be asked again and false after "don't ask again", which leads to the
                // settings dialog.
                for ((permName, permResult) in perResult){

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permName)){
                        showPermissionDialog()
                    } else {
                        showManualSettingDialog()
                    }
                }
            }
        }
    }

    fun showPermissionDialog(){
        AlertDialog.Builder(this)
            .setMessage("This app required permission in ordre to work properly")
            .setPositiveButton("Yes"){
                dialog, which ->
                dialog.dismiss()
                // Asking again leads back to onRequestPermissionsResult with the new answers.
                checkAndRrequestPermission()
            }
            .setNegativeButton("No EXit app"){
                dialog, which ->
                dialog.dismiss()
                finish()
            }
            .show()
    }

    fun showManualSettingDialog(){
        AlertDialog.Builder(this)
            .setMessage("You have denied some permission allow all permission")
            .setPositiveButton("Yes"){
                    dialog, which ->
                var i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName,null))
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i)
                dialog.dismiss()
                finish()
            }
            .setNegativeButton("No EXit app"){
                    dialog, which ->
                dialog.dismiss()
                finish()
            }
            .show()
    }


    /**
     * Changes the shared resources configuration in place. Only resources looked up after this
     * call use the new locale.
     */
    fun setLocale(lang : String) {
        val myLocale = Locale(lang)
        val res = resources
        val dm = res.displayMetrics
        val conf: Configuration = res.configuration
        conf.locale = myLocale
        res.updateConfiguration(conf, dm)
    }

    /**
     * Routes on three stored flags, each compared with the string "true". Client and user login
     * both true opens Home. Client true, user not true and switchToClient not true opens
     * UserLogin. Every other combination, such as client true with switchToClient "true", opens
     * ClientLogin.
     */
    fun initApp(activity: Splash) {
        val runnable = Runnable {

            val isClientLogin = appUtils.getSharedPrefernce("isClientLogin")
            val isUserLogin = appUtils.getSharedPrefernce("isUserLogin")
            val isChangeServer = appUtils.getSharedPrefernce("switchToClient")
            Log.d(TAG, isClientLogin + " " + isUserLogin)

            if (isClientLogin.equals("true") && isUserLogin.equals("true")){
                val intent = Intent(activity.applicationContext, HomeActivity::class.java)
                // FLAG_ACTIVITY_NEW_TASK is required because the start uses the application
                // context, not an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ContextCompat.startActivity(activity.applicationContext, intent, null)
                activity.finish()
            }
            else if (isClientLogin.equals("true") && !isUserLogin.equals("true") && !isChangeServer.equals("true")){
                val intent = Intent(activity.applicationContext, UserLogin::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ContextCompat.startActivity(activity.applicationContext, intent, null)
                activity.finish()
            }
            else{
                val intent = Intent(activity.applicationContext, ClientLogin::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ContextCompat.startActivity(activity.applicationContext, intent, null)
                activity.finish()
            }

        }
        // Handler() binds to the calling thread's looper, which is main here because initApp runs
        // from a main-thread callback. The route is taken 500 ms later.
        Handler().postDelayed(runnable, 500)
    }

    /**
     * The dialog is non-cancelable, so the user must pick Exit, which finishes, or Update. Update
     * opens the Play Store app through a market: URI and falls back to the web page when no app
     * handles that URI.
     */
    fun showDailog() {
        AlertDialog.Builder(this).setTitle("Update Required!").setCancelable(false)
            .setMessage(
                "" + resources.getString(
                    R.string.app_upto_date
                )
            )
            .setNegativeButton(
                "Exit"
            ) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .setPositiveButton(
                "Update"
            ) { _, _ ->
                val appPackageName =
                    packageName // getPackageName() from Context or Activity object
                try {
                    ContextCompat.startActivity(
                        this, Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        ), null
                    )
                } catch (anfe: ActivityNotFoundException) {

                    ContextCompat.startActivity(
                        this, Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        ), null
                    )
                }
            }.setIcon(android.R.drawable.ic_dialog_alert).show()

    }

}
