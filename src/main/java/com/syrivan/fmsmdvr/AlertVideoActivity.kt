/*
 * Shows a vehicle's alert videos in a two-column grid, opens a tapped video in another app, and
 * downloads a chosen one before copying it into the shared video collection. onResume rebuilds the
 * URL list from the session whenever the screen returns, joining the base URL to each
 * "|"-separated file name. downloadVideo enqueues a request and records its id, and a single
 * receiver handles each finished download by looking up its file and passing it to
 * showVideoInGallery. That method inserts a media row, copies the bytes into it and deletes the
 * downloaded file. pauseAllVideos stops the players in attached rows on pause and destroy.
 */
package com.syrivan.fmsmdvr

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrivan.fmsmdvr.adapter.VideoListAdapter
import com.syrivan.fmsmdvr.services.SessionManager
import com.potyvideo.library.AndExoPlayerView
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class AlertVideoActivity : AppCompatActivity() {

    /**
     * Rebuilt in every onResume and handed to the adapter, so the position the adapter reports on
     * a download click indexes straight into this list.
     */
    lateinit var videoList: ArrayList<String>
    lateinit var sessionManager: SessionManager
    /**
     * Shared between the insert and the later update in showVideoInGallery, which clears it in
     * between so the update carries only the pending flag.
     */
    var values = ContentValues(3)
    /**
     * Assigned in onResume and read by showVideoInGallery, which runs from the receiver only after
     * a download was started from the resumed screen.
     */
    lateinit var context: Context
    /** Downloads this screen enqueued whose completion it hasn't handled yet. */
    private val downloadIds = HashSet<Long>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alert_video)

        sessionManager = SessionManager(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar_alert_video)
        val toolbarText = toolbar.findViewById<TextView>(R.id.text_title_video)
        val imgBack = toolbar.findViewById<ImageView>(R.id.img_back_video)

        imgBack.setOnClickListener { finish() }

        toolbarText.text = "" + sessionManager.vehicleno

    }

    override fun onResume() {
        super.onResume()

        context = this
        // The !! throws if the session holds no file list. With base "B" and files "x.mp4|y.mp4"
        // the list becomes "Bx.mp4" and "By.mp4"; an empty string still yields one entry, the base
        // URL alone.
        val splitVideos = sessionManager.videofiles!!.split("|")
        videoList = ArrayList<String>()

        for (videoItem in splitVideos) {
            Log.e("TAG", "onResume: Video Item: " + videoItem)
            Log.e("TAG", "onResume: Video URL: " + sessionManager.videobaseurl)
            val videoFinalURL = sessionManager.videobaseurl + videoItem
            videoList.add(videoFinalURL)
            Log.e("TAG", "onResume: Video Final: " + videoFinalURL)
        }

        val videoAdapter = VideoListAdapter(videoList, context)
        val videoRecycler = findViewById<RecyclerView>(R.id.videoRecycler)
        videoRecycler.layoutManager = GridLayoutManager(context, 2)
        videoRecycler.adapter = videoAdapter

        // The viewer starts only when some app can resolve the intent, so on a device with no
        // handler the tap does nothing.
        videoAdapter.onItemClick = { url ->

            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
            if (intent.resolveActivity(packageManager) != null)
                startActivity(intent)
        }

        // The lambda's argument is the row position, which the confirmation dialog passes to
        // downloadVideo only after the positive button is pressed.
        videoAdapter.onBtnDownloadClick = {

            AlertDialog.Builder(this@AlertVideoActivity)
                .setMessage("${getString(R.string.download_video_confirmation)}")
                .setCancelable(true)
                .setPositiveButton("${getString(R.string.yes)}") { _, _ ->
                    downloadVideo(it)
                }
                .setNegativeButton("${getString(R.string.no)}", null)
                .show()
        }
    }

    /**
     * The title counts from one, so position 0 is labelled "Alert Video Channel 1".
     */
    internal fun downloadVideo(position: Int) {

            val url = videoList[position]

            val request = DownloadManager.Request(Uri.parse(url))
            request.setTitle("Alert Video Channel "+(position+1))
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            val fileName = "abc.mp4"
            request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_MOVIES, fileName)

            val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            // The id is added before the size check below, so a size of one means this is the only
            // pending download and the receiver is not yet registered.
            downloadIds.add(downloadManager.enqueue(request))

            // One registration serves every pending download; onReceive drops it after the last.
            if (downloadIds.size == 1) registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

            AlertDialog.Builder(this)
                .setMessage("${getString(R.string.download_video_message)}")
                .setCancelable(false)
                .setPositiveButton("ok", null)
                .show()
    }

    private val onDownloadComplete = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {

            // The broadcast names its download. The path is read from that download's entry, as
            // the download service renames the file when one named "abc.mp4" still exists.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            // A missing extra gives -1, which is never a recorded id, so broadcasts for other
            // downloads or repeated ones are ignored.
            if (!downloadIds.remove(id)) return
            if (downloadIds.isEmpty()) unregisterReceiver(this)
            val cursor = (getSystemService(DOWNLOAD_SERVICE) as DownloadManager).query(DownloadManager.Query().setFilterById(id))
            // COLUMN_LOCAL_URI holds a file URI, and the path is null when the download has no row
            // left to read.
            val path = if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) else null
            cursor.close()
            // Parsing the URI and taking its path turns the file URI into a filesystem path for
            // File.
            if (path != null) showVideoInGallery(File(Uri.parse(path).path!!))
        }
    }

    private fun showVideoInGallery(videoFile: File) {

        values.put(MediaStore.Video.Media.TITLE, "ASDASDASD")
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        values.put(MediaStore.Video.Media.DATA, videoFile.absolutePath)

        // insert returns null if the row can't be created; the downloaded file then stays.
        val uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return
        try {
            val pfd = context.contentResolver.openFileDescriptor(uri, "w")
            // Copy the downloaded file into the new media entry.
            val outFile = FileOutputStream(pfd!!.fileDescriptor)
            val inFile = FileInputStream(videoFile)

            val buf = ByteArray(8 * 1024)
            var len: Int
            // read returns -1 at end of file, so the loop stops there; each pass writes only the
            // len bytes just read.
            while ((inFile.read(buf).also { len = it }) > 0) {
                outFile.write(buf, 0, len)
            }
            outFile.close()
            inFile.close()
            pfd.close()
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed copy removes its entry and keeps the downloaded file.
            contentResolver.delete(uri, null, null)
            return
        }

        // Clear the pending status on the inserted entry.
        values.clear()
        values.put(MediaStore.Video.Media.IS_PENDING, 0)
        context.contentResolver.update(uri, values, null, null)

        // The downloaded copy is deleted only after the copy and the update both finish, since
        // every failure path above returns first.
        videoFile.delete()
    }

    override fun onPause() {
        super.onPause()

        pauseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()

        pauseAllVideos()
        // A registration still waiting for downloads goes with the screen.
        if (downloadIds.isNotEmpty()) unregisterReceiver(onDownloadComplete)
    }

    /**
     * Only rows attached to the RecyclerView are reached, and each row's layout is expected to
     * contain a videoView player.
     */
    private fun pauseAllVideos() {

        val videoRecycler = findViewById<RecyclerView>(R.id.videoRecycler)
        for (i in 0 until videoRecycler.childCount) {
            val holder = videoRecycler.getChildViewHolder(videoRecycler.getChildAt(i))
            holder.itemView.findViewById<AndExoPlayerView>(R.id.videoView).pausePlayer()
        }
    }
}
