package com.syrivan.fmsmdvr

import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.potyvideo.library.AndExoPlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Alert videos: the players of an alert's files, opening one elsewhere and downloading one. */
class AlertVideoTest : AppTest() {

    /** Opens alert 501's videos as a person does: its row in Alerts, then "view video" in LocateVehicle. */
    private fun alertVideos(): AlertVideoActivity {
        signIn()
        val alerts = launch(Alerts::class.java)
        val list = alerts.findViewById<RecyclerView>(R.id.alerts_list_recyclerview)
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val locate = launch(LocateVehicle::class.java, started(alerts))
        locate.findViewById<View>(R.id.routeBtn).performClick()
        return launch(AlertVideoActivity::class.java, started(locate))
    }

    private fun row(videos: AlertVideoActivity, position: Int): View {
        val list = videos.findViewById<RecyclerView>(R.id.videoRecycler)
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun playsEachFileOfTheAlertAndEnlargeOpensIt() {
        val videos = alertVideos()
        assertEquals("NF-01-AB-1101", videos.findViewById<TextView>(R.id.text_title_video).text.toString())
        val base = server.url("videos/MDVR1101/")
        assertEquals(2, videos.findViewById<RecyclerView>(R.id.videoRecycler).adapter!!.itemCount)
        val players = (0..1).map { row(videos, it).findViewById<AndExoPlayerView>(R.id.videoView) }
        assertEquals(listOf(base + "501_ch1.mp4", base + "501_ch2.mp4"), players.map { it.source })
        assertTrue(players.all { it.isPlaying })

        // No app to show the video: the tap does nothing.
        row(videos, 0).findViewById<View>(R.id.imgEnlarge).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(videos).nextStartedActivity)

        val url = base + "501_ch2.mp4"
        val viewer = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "viewer"; name = "viewer.Player" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), viewer)
        row(videos, 1).findViewById<View>(R.id.imgEnlarge).performClick()
        val view = started(videos)
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(url, view.dataString)
    }

    @Test
    fun downloadAsksThenEnqueuesAndTellsTheUser() {
        val videos = alertVideos()
        val downloads = shadowOf(videos.getSystemService(DownloadManager::class.java))
        val download = row(videos, 1).findViewById<View>(R.id.btnDownload)

        download.performClick()
        var ask = latestDialog()
        assertEquals(videos.getString(R.string.download_video_confirmation), message(ask))
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { !ask.isShowing }
        assertEquals(0, downloads.requestCount)

        download.performClick()
        ask = latestDialog()
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { latestDialog() !== ask }
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        assertEquals(server.url("videos/MDVR1101/501_ch2.mp4"), request.uri.toString())
        assertEquals("Alert Video Channel 2", request.title.toString())
        assertTrue(latestDialog().isShowing)
        assertEquals(videos.getString(R.string.download_video_message), message(latestDialog()))
    }
}
