/*
 * Turns an incoming push message into a system notification and a stored record. onMessageReceived
 * parses the nested JSON in the data payload into title, message and alertId, then callAlertsAPI
 * fetches that alert's details. Each of its result branches sets intent and then calls
 * createNotification, which posts the notification and passes title and message to addNotification
 * to be saved in the local database. Because these steps share the mutable fields title, message,
 * alertId and intent, intent must be set before createNotification runs. onNewToken only saves the
 * refreshed token in the session.
 */
package services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.syrivan.fmsmdvr.HomeActivity
import com.syrivan.fmsmdvr.LocateVehicle
import com.syrivan.fmsmdvr.R
import com.syrivan.fmsmdvr.commonclasses.Encrypted
import com.syrivan.fmsmdvr.model.AlertDetailModel
import com.syrivan.fmsmdvr.services.SessionManager

import commonclasses.AppUtils

import databases.MdvrDataBase

import interfases.MdvrApiService

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import model.Notifications

import org.json.JSONException
import org.json.JSONObject

class FireBaseMessagingServices : FirebaseMessagingService() {

    /**
     * Assigned at the start of onMessageReceived and onNewToken; callAlertsAPI and its callbacks
     * read them, so neither may be used before one of those entry points runs.
     */
    lateinit var session: SessionManager
    lateinit var appUtils: AppUtils
    val TAG = "FirebaseMsgService"
    /**
     * Nothing resets these three between messages. If parsing throws part way, any field not yet
     * reassigned keeps its earlier value, and that value is then sent to the server and shown.
     */
    var title = ""
    var alertId = ""
    var message = ""
    private var disposable: Disposable? = null
    /**
     * Set by whichever callback branch of callAlertsAPI runs, just before createNotification wraps
     * it in the PendingIntent.
     */
    lateinit var intent: Intent
    /**
     * Used both to register the channel and to build the notification, so the two always match.
     */
    val CHANNEL_ID = "com.google.firebase"
    var count = 0

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        session = SessionManager(this)
        appUtils = AppUtils(this)
        Log.d(TAG, remoteMessage.toString())
        val data = remoteMessage.data
        // The data map is wrapped as JSON, and its "message" entry holds a second JSON string that
        // is parsed again, e.g. {"message": "{\"title\":\"Alert\",\"message\":\"Overspeed|42\"}"}
        // gives title "Alert" and message "Overspeed|42".
        val payload = JSONObject(data)
        try {
            val innerText = payload.getString("message")
            val inner = JSONObject(innerText)
            title = inner.getString("title")
            message = inner.getString("message")
            // The alert id is the text after the first "|" in the inner message, so
            // "Overspeed|42|x" gives "42" and a message without a "|" gives an empty id.
            alertId = message.split("|").getOrElse(1) { "" }
            Log.e(TAG, "FCMResponse: alert $alertId")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Runs even when parsing failed, with whatever alertId holds at that point.
        callAlertsAPI(alertId)

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.d(TAG, "remoteMessage?.notification?.body =  " + remoteMessage.notification?.body + "tittle is = " + remoteMessage.notification?.title)
            val tittle = remoteMessage.notification?.title
            val body = remoteMessage.notification?.body
        }
    }

    private fun callAlertsAPI(alertId: String) {
        // A lazy local delegate, so the client is created on first use, which is the call below.
        val mdvrApiServe by lazy { MdvrApiService.create(true, this, "") }
        val userId = session.userId.toString()
        // The user id and alert id are each encrypted before they go into the request body.
        val modelalert = AlertDetailModel(Encrypted.encryptData(userId), Encrypted.encryptData(alertId))

        // The request runs on the IO scheduler and the callbacks run on the main thread, where
        // showing toasts and touching the session happen.
        disposable = mdvrApiServe.getAlertDataFCM(model=modelalert).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ response ->
                var status = Encrypted.decryptData(response.status)
                var message = Encrypted.decryptData(response.message)
                Log.d(TAG, "result of alert detail list FCM = =   success == " + status + "  message == " + message + "data " + response.data)

                // The status is compared only after it is decrypted. A status other than "success"
                // or "failure" posts no notification.
                if (status == "success") {
                    // The session flag is 1 only when alert details were stored, and 0 on the
                    // failure and error paths.
                    session.fcmNavigation = 1

                    // Only the first entry of data is used, so an empty list throws here and Rx
                    // sends that to the error callback.
                    val alerts = response.data[0]
                    // Every field is decrypted in place before serializing, so the JSON saved in
                    // the session holds plain values.
                    alerts.vehicleno = Encrypted.decryptData(alerts.vehicleno)
                    alerts.vehiclename = Encrypted.decryptData(alerts.vehiclename)
                    alerts.alerttype = Encrypted.decryptData(alerts.alerttype)
                    alerts.username = Encrypted.decryptData(alerts.username)
                    alerts.temperature = Encrypted.decryptData(alerts.temperature)
                    alerts.mobileno = Encrypted.decryptData(alerts.mobileno)
                    alerts.alertdatetime = Encrypted.decryptData(alerts.alertdatetime)
                    alerts.location = Encrypted.decryptData(alerts.location)
                    alerts.speed = Encrypted.decryptData(alerts.speed)
                    alerts.lat = Encrypted.decryptData(alerts.lat)
                    alerts.lon = Encrypted.decryptData(alerts.lon)
                    alerts.isActive = Encrypted.decryptData(alerts.isActive)
                    alerts.duration = Encrypted.decryptData(alerts.duration)
                    alerts.fuellevel = Encrypted.decryptData(alerts.fuellevel)
                    alerts.acstatus = Encrypted.decryptData(alerts.acstatus)

                    val gson = Gson()
                    val alertJson = gson.toJson(alerts)

                    Log.d(TAG, "Alerts API Original: alert $alertId ${alerts.alerttype}")
                    Log.d(TAG, "Alerts API String: ${alertJson.length} characters")

                    session.alertDetails = alertJson
                    // The "from" extra set to "alertsFCM" marks the LocateVehicle launch as coming
                    // from this alert.
                    intent = Intent(applicationContext, LocateVehicle::class.java)
                    intent.putExtra("from", "alertsFCM")
                    createNotification()

                } else if (status == "failure") {
                    // The server's decrypted message is shown as a toast, and the notification
                    // then opens HomeActivity.
                    appUtils.showToastMessage(message)
                    intent = Intent(applicationContext, HomeActivity::class.java)
                    session.fcmNavigation = 0
                    createNotification()
                }

            }, { t ->
                Log.e(TAG, "FCMResponseError: Response is null")
                // Network or parsing errors, including the empty list above, also post a
                // notification that opens HomeActivity.
                intent = Intent(applicationContext, HomeActivity::class.java)
                session.fcmNavigation = 0
                createNotification()
            })
    }

    private fun createNotification() {
        // On Android O and later the channel is registered before every post; re-creating an
        // existing channel with the same values does nothing.
        val builder =
            // check if the os version is oreo or not
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // create notification channel object
                val channel = NotificationChannel(
                    CHANNEL_ID,
                    "Notification message",
                    NotificationManager.IMPORTANCE_HIGH
                )
                // getting the notification service and registering the channel
                getSystemService(NotificationManager::class.java).createNotificationChannel(
                    channel
                )
                // passing the notification and name of the channelId
                NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            } else {
                // Below O the channel id is ignored by the platform.
                NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras. The fixed notification id 1 replaces the previous alert, so only the latest one
        // is shown.
        builder.setSmallIcon(R.drawable.ic_alert_type)
            .setContentIntent(
                PendingIntent.getActivity(
                    applicationContext, 0, intent, PendingIntent
                        .FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.mdvricon))
            .setContentTitle(
                "" + title
            ).setContentText(
                "" + message
            ).setSubText("Tap to go to application.").setAutoCancel(true)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
            .notify(1, builder.build())
        // Saves the same title and message that were just displayed.
        addNotification(title, message)

    }

    /**
     * Can run before any message arrives, so it creates its own session before storing the token.
     */
    override fun onNewToken(token: String) {
        session = SessionManager(this)
        appUtils = AppUtils(this)
        session.fcmToken = token
        Log.d(TAG, "FCMToken == $token")
    }

    fun addNotification(title: String, message: String) {
        val notification = Notifications(0, title, message)

        // The insert runs on the IO scheduler because database work is kept off the main thread,
        // and its result is ignored.
        Single.fromCallable {
            // Add notification to database
            MdvrDataBase.getDataBase(this)
                .notificationDao()
                .insertAll(notification)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }
}
