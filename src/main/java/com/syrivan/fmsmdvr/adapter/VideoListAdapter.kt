/*
 * Shows each URL string in data as a row with a video player that starts on its own, an enlarge
 * icon and a download button. Taps go to the two optional callbacks set by the owner. An enlarge
 * tap also sets stopVideo and rebinds every row, so all players pause.
 */
package com.syrivan.fmsmdvr.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.syrivan.fmsmdvr.R
import com.potyvideo.library.AndExoPlayerView

import java.util.ArrayList

class VideoListAdapter(
    var data: ArrayList<String>,
    var context: Context,
) : RecyclerView.Adapter<VideoListAdapter.ViewHolder>() {

    /**
     * Receives the URL of the row whose enlarge icon was tapped. If left null, the tap only pauses
     * playback.
     */
    var onItemClick: ((String) -> Unit)? = null
    /**
     * Receives the row's adapter position from when it was bound, not its URL.
     */
    var onBtnDownloadClick: ((Int) -> Unit)? = null

    var stopVideo = false
    inner class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        var videoView: AndExoPlayerView? = itemView.findViewById<View>(R.id.videoView) as AndExoPlayerView
        var imgEnlarge: ImageView? = itemView.findViewById<View>(R.id.imgEnlarge) as ImageView
        var btnDownload: Button? = itemView.findViewById<View>(R.id.btnDownload) as Button
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.video_items_list, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.videoView!!.setSource(data[position])
        holder.videoView!!.setPlayWhenReady(true)

        // Each bind sets the source and play-when-ready first, then pauses when stopVideo is set.
        // Rebound rows load their video but stay still.
        if (stopVideo){holder.videoView!!.pausePlayer()}

        // The rows re-bind on the next layout, so stopVideo stays true after an enlarge tap;
        // AlertVideoActivity makes a new adapter, playing again, when it resumes.
        holder.imgEnlarge!!.setOnClickListener {
            stopVideo = true
            notifyDataSetChanged()
            onItemClick?.invoke(data[position])
        }
        holder.btnDownload!!.setOnClickListener {
            onBtnDownloadClick?.invoke(position)
        }
    }

    override fun getItemCount(): Int = data.size
}
