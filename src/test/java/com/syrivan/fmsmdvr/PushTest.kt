/*
 * Covers what follows when a push arrives. The messaging service built by service fetches the
 * named alert, stores it in the session and the notification table, and posts a notification whose
 * pending intent opens LocateVehicle or HomeActivity. push clears older notifications so single()
 * sees only the new one, and opens unwraps the pending intent so tests can inspect or launch it.
 * stored reads the first value from the database's notification DAO. The last test seeds that
 * table directly and walks the notification list, settings and saved-video screens.
 */
package com.syrivan.fmsmdvr

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.syrivan.fmsmdvr.services.SessionManager
import databases.MdvrDataBase
import model.AlertsModel
import model.Notifications
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import services.FireBaseMessagingServices

/** Push alerts and the screens around them: notifications, settings and saved videos. */
class PushTest : AppTest() {

    /**
     * A getter, so each read takes a fresh shadow of the notification manager.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun service() = Robolectric.buildService(FireBaseMessagingServices::class.java).create().get()

    /** Delivers a push for [alertId] as the messaging server does, and returns the notification posted. */
    private fun push(alertId: String, inner: String = "Overspeed|$alertId"): Notification {
        // Cancelling first stops single() from failing on a notification left by an earlier push
        // in the same test.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        // The inner text is the alert type and id joined by "|", for example Overspeed|501,
        // wrapped in a JSON object under the message key.
        val payload = JSONObject().put("title", "Vehicle alert").put("message", inner).toString()
        service().onMessageReceived(RemoteMessage(Bundle().apply { putString("message", payload) }))
        waitUntil { notifications.allNotifications.isNotEmpty() }
        return notifications.allNotifications.single()
    }

    private fun opens(notification: Notification) = shadowOf(notification.contentIntent).savedIntent

    /**
     * blockingFirst returns only the first value the DAO stream emits, so a caller that needs a
     * later state polls this with waitUntil.
     */
    private fun stored() = MdvrDataBase.getDataBase(app).notificationDao().all.blockingFirst()

    @Test
    fun pushFetchesTheAlertAndNotifiesToLocateIt() {
        signIn()
        val notification = push("501")
        assertEquals("Vehicle alert", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Overspeed|501", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val session = SessionManager(app)
        // alertDetails holds the fetched alert as JSON, which Gson reads back into AlertsModel.
        val alert = Gson().fromJson(session.alertDetails, AlertsModel::class.java)
        assertEquals(listOf("NF-01-AB-1101", "Overspeed"), listOf(alert.vehicleno, alert.alerttype))
        // fcmNavigation is 1 after a successful fetch; the next test shows it stays 0 when the
        // fetch fails.
        assertEquals(1, session.fcmNavigation)
        // The driver's name, mobile and the location stay out of the device log.
        assertTrue(ShadowLog.getLogsForTag("FirebaseMsgService").none { "Arun Pillai" in it.msg || "9000000101" in it.msg || "Ring Road" in it.msg })
        // The table starts empty here, so the stored row gets id 1 and the same title and text as
        // the notification.
        waitUntil { stored() == listOf(Notifications(1, "Vehicle alert", "Overspeed|501")) }

        val intent = opens(notification)
        assertEquals(LocateVehicle::class.java.name, intent.component!!.className)
        assertEquals("alertsFCM", intent.getStringExtra("from"))
        val locate = launch(LocateVehicle::class.java, intent)
        assertEquals("NF-01-AB-1101", locate.findViewById<TextView>(R.id.text_title).text.toString())

        // A new messaging token is stored in the session as soon as the service receives it.
        service().onNewToken("token-7f3a")
        assertEquals("token-7f3a", session.fcmToken)
    }

    @Test
    fun pushThatCannotBeFetchedNotifiesToHome() {
        signIn()
        // 601 belongs to another client: the server answers failure with its message.
        ShadowToast.reset()
        assertEquals(HomeActivity::class.java.name, opens(push("601")).component!!.className)
        assertEquals("No Records found", toast())
        assertEquals(0, SessionManager(app).fcmNavigation)
        // A message without "|" names no alert: the server finds none.
        assertEquals(HomeActivity::class.java.name, opens(push("", "Overspeed")).component!!.className)

        // With the server down the fetch fails, yet a notification is still posted and it opens
        // Home.
        server.shutdown()
        assertEquals(HomeActivity::class.java.name, opens(push("501")).component!!.className)
        // All three pushes are stored in arrival order, whether or not their alert could be
        // fetched.
        waitUntil { stored().map { it.message } == listOf("Overspeed|601", "Overspeed", "Overspeed|501") }
    }

    @Test
    fun notificationsSettingsAndSavedVideosScreens() {
        // Inserted with id 0 so the database assigns the id; the log line below shows it became 1.
        MdvrDataBase.getDataBase(app).notificationDao().insertAll(Notifications(0, "Vehicle alert", "Overspeed|501"))
        val list = launch(NotificationActivity::class.java)
        // The loaded list is checked through the screen's log line, matched exactly, rather than
        // through its views.
        waitUntil {
            ShadowLog.getLogsForTag("NotificationActivity")
                .any { it.msg == "list of message == [Notifications(id=1, title=Vehicle alert, message=Overspeed|501)]" }
        }
        list.findViewById<View>(R.id.image_back).performClick()
        assertTrue(list.isFinishing)

        val settings = launch(SettingActivity::class.java)
        assertEquals("Settings", settings.findViewById<TextView>(R.id.text_title).text.toString())
        settings.findViewById<View>(R.id.image_back).performClick()
        assertTrue(settings.isFinishing)

        val saved = launch(SavedVideoList::class.java)
        saved.findViewById<View>(R.id.image_notification).performClick()
        assertEquals(NotificationActivity::class.java.name, started(saved).component!!.className)
        saved.findViewById<View>(R.id.image_back).performClick()
        assertTrue(saved.isFinishing)
    }
}
