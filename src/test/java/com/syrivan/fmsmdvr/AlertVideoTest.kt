/*
 * Drives AlertVideoActivity through the real screens against the fleet server: signing in, opening
 * the first alert, then its video list. Robolectric only records the activities a screen starts,
 * so each next screen is launched by hand from the recorded intent. Downloads go through the
 * shadow DownloadManager: the test writes each file itself, broadcasts completion, and checks what
 * the screen copies into a content provider registered under the media store authority.
 */
package com.syrivan.fmsmdvr

import android.app.DownloadManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.potyvideo.library.AndExoPlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import java.io.File

/** Alert videos: the players of an alert's files, opening one elsewhere and downloading one. */
class AlertVideoTest : AppTest() {

    /** Opens alert 501's videos as a person does: its row in Alerts, then "view video" in LocateVehicle. */
    private fun alertVideos(): AlertVideoActivity {
        signIn()
        val alerts = launch(Alerts::class.java)
        val list = alerts.findViewById<RecyclerView>(R.id.alerts_list_recyclerview)
        // The alert list fills after an asynchronous server reply, so the looper runs until the
        // first row is bound.
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The row click only records its intent; LocateVehicle is built from that intent so it
        // carries the clicked alert.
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

    /** The media store as the screen uses it: the file behind each entry inserted, unless [full]. */
    class MediaStoreStandIn : ContentProvider() {
        val entries = mutableListOf<File>()
        var full = false
        override fun onCreate() = true
        // Ids are one-based: the first insert adds a temporary file and returns an id of 1, which
        // openFile maps back to entries[0]. When full is set no entry is made and null is
        // returned.
        override fun insert(uri: Uri, values: ContentValues?): Uri? =
            if (full) null else ContentUris.withAppendedId(uri, entries.apply { add(File.createTempFile("media", ".mp4")) }.size.toLong())
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(entries[ContentUris.parseId(uri).toInt() - 1], ParcelFileDescriptor.MODE_WRITE_ONLY)
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 1
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 1
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri) = null
    }

    /** Writes download [id] as the download service does, renaming it while its file name is taken. */
    private fun write(downloads: ShadowDownloadManager, id: Long, bytes: String): File {
        val request = downloads.getRequest(id)
        var file = File(shadowOf(request).destination.path!!)
        // A taken name gains "-1" and the extension .mp4, so "x.mp4" already on disk becomes
        // "x-1.mp4"; only one rename is tried.
        if (file.exists()) file = File(file.parent, file.nameWithoutExtension + "-1.mp4")
        file.parentFile!!.mkdirs()
        file.writeText(bytes)
        // The request's destination is pointed at the file actually written, so the completion
        // handler reads that file rather than the name it asked for.
        request.setDestinationUri(Uri.fromFile(file))
        return file
    }

    private fun complete(id: Long) {
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // The broadcast is only queued; idling the main looper delivers it to the screen's
        // receiver.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun confirmDownload(videos: AlertVideoActivity, position: Int) {
        row(videos, position).findViewById<View>(R.id.btnDownload).performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun playsEachFileOfTheAlertAndEnlargeOpensIt() {
        val videos = alertVideos()
        assertEquals("NF-01-AB-1101", videos.findViewById<TextView>(R.id.text_title_video).text.toString())
        // server.url joins the path to the server's base, so both expected sources point at the
        // same server folder.
        val base = server.url("videos/MDVR1101/")
        assertEquals(2, videos.findViewById<RecyclerView>(R.id.videoRecycler).adapter!!.itemCount)
        val players = (0..1).map { row(videos, it).findViewById<AndExoPlayerView>(R.id.videoView) }
        assertEquals(listOf(base + "501_ch1.mp4", base + "501_ch2.mp4"), players.map { it.source })
        assertTrue(players.all { it.isPlaying })

        // No app to show the video: none opens.
        row(videos, 0).findViewById<View>(R.id.imgEnlarge).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With no activity able to handle the VIEW intent, nothing is started.
        assertNull(shadowOf(videos).nextStartedActivity)

        val url = base + "501_ch2.mp4"
        val viewer = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "viewer"; name = "viewer.Player" } }
        // Registers an activity for exactly this URI, so the second row's VIEW intent resolves and
        // is started.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), viewer)
        row(videos, 1).findViewById<View>(R.id.imgEnlarge).performClick()
        val view = started(videos)
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(url, view.dataString)
        // Enlarging pauses the rows.
        idle(100)
        // The 100 ms of looper time above lets the pause take effect before this check.
        assertTrue(players.none { it.isPlaying })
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
        // Cancelling the confirmation enqueues nothing.
        assertEquals(0, downloads.requestCount)

        download.performClick()
        ask = latestDialog()
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming replaces the dialog with the download message, so the wait ends once a new
        // dialog is the latest.
        waitUntil { latestDialog() !== ask }
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        assertEquals(server.url("videos/MDVR1101/501_ch2.mp4"), request.uri.toString())
        // Row 1 plays the second channel, so the title names channel 2.
        assertEquals("Alert Video Channel 2", request.title.toString())
        assertTrue(latestDialog().isShowing)
        assertEquals(videos.getString(R.string.download_video_message), message(latestDialog()))

        // A second download while the first runs is written renamed; each reaches the gallery from its own file.
        val media = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        confirmDownload(videos, 0)
        // Both files are written before either completes, so the second finds the first's file and
        // is renamed. Download ids follow enqueue order: 0 is channel 2 and 1 is channel 1.
        val files = listOf(write(downloads, 0, "ch2"), write(downloads, 1, "ch1"))
        complete(0)
        complete(1)
        assertEquals(listOf("ch2", "ch1"), media.entries.map { it.readText() })
        // After copying into the media store the screen deletes each downloaded file.
        assertTrue(files.none { it.exists() })

        // A media store that takes no entry: the downloaded file stays.
        media.full = true
        confirmDownload(videos, 1)
        val kept = write(downloads, 2, "ch2")
        complete(2)
        // With insert returning null the screen keeps the file instead of deleting it.
        assertTrue(kept.exists())
    }
}
