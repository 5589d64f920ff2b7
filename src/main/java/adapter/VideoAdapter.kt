/*
 * Shows one live video player per channel in a RecyclerView, keeping a RealPlay object for each
 * list position in mRealPlay1. Binding a row stops that position's old player, creates a new one,
 * attaches it to the row's VideoView and starts audio/video, with the holder registered as its
 * play listener. When RealPlay reports that playback has begun, the holder dismisses the dialog
 * through its listener and sets onBeginPlay. The sound, record, capture and pause methods then
 * loop over every slot, skipping null ones, and a double-tap on a player is passed to the video
 * click listener.
 */
package adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.syrivan.fmsmdvr.R

import commonclasses.AppUtils

import interfases.OnVideoClicklistner
import interfases.onDialogDismiss

import model.ChannelModel

import net.babelstar.common.play.RealPlay
import net.babelstar.common.play.VideoView

class VideoAdapter(var chanelList: List<ChannelModel>, context: Context) :
    RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {
    var recyclerViewOnVideoClickListener: OnVideoClicklistner? = null
    var dialogDismissListener: onDialogDismiss? = null
    val TAG = this.javaClass.getSimpleName()
    var onBeginPlay = false
    /**
     * Holds one RealPlay per channel index. Each entry is null until onBindViewHolder first fills
     * that position, and the array length is fixed by the list size at construction.
     */
    var mRealPlay1 = arrayOfNulls<RealPlay>(chanelList.size)
    var index: Int = -1
    var context: Context? = context
    private var appUtils: AppUtils
    private var dialog: AlertDialog? = null

    inner class VideoViewHolder(itemView: View, chanelList: List<ChannelModel>, context: Context) :
        RecyclerView.ViewHolder(itemView), RealPlay.PlayListener {
        var chanelList: List<ChannelModel>
        private var videoView: VideoView?
        private var linear: LinearLayout?

        //initializes the view objects
        init {
            this.chanelList = chanelList
            videoView = itemView.findViewById(R.id.video_view)
            linear = itemView.findViewById(R.id.linear_videoview_container)
        }

        override fun onClick(view: VideoView?, pos: Int) {}
        /**
         * Forwards to the click listener only when the view's id is video_view and a listener is
         * set. The holder's current adapter position is sent, not the pos argument.
         */
        override fun onDbClick(view: VideoView?, pos: Int) {
            val id = view?.id
            if (id != null) {
                if (id == R.id.video_view) {
                    if (recyclerViewOnVideoClickListener != null) {
                        recyclerViewOnVideoClickListener!!.onVideoClick(adapterPosition, view)
                    }
                }
            }
        }

        override fun onMoveLeft(view: VideoView?, pos: Int) {}
        override fun onMoveRight(view: VideoView?, pos: Int) {}
        override fun onPtzCtrl(view: VideoView?, pos: Int) {}
        /**
         * RealPlay calls this once its stream starts playing. It asks the dialog listener to
         * dismiss with true.
         */
        override fun onBeginPlay() {
            Log.d(TAG, "begin called...")
            if (dialogDismissListener != null) dialogDismissListener!!.dismissDialog(true)
            // This flag gates startSavingVideo, captureImage and checkVideoStatus. pauseVideo sets
            // it back to false.
            onBeginPlay = true
        }

        //this method is binding the player to the views
        fun bindItem(channel: ChannelModel, pos: Int) {
            // Assumes onBindViewHolder has already put a fresh RealPlay in this slot; if the slot
            // were null, every safe call below would silently do nothing. The order is: attach the
            // view, set the stream info, start playback, then register the listener.
            mRealPlay1.get(pos)?.setVideoView(videoView)
            val deviceId = channel.deviceId
            // The device id is passed for both of the first two arguments.
            mRealPlay1.get(pos)
                ?.setViewInfo(deviceId, deviceId, channel.chanelNumber, channel.chanelName)
            mRealPlay1.get(pos)?.StartAV(false, true)
            mRealPlay1.get(pos)?.setPlayerListener(this)
        }
    }

    //this method is actually inflating the custom layout and returns the custom holder
    //with the inflated view passed as parameter
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.singlerowvideo, parent, false)
        // Relies on context still being non-null; it starts as the non-null constructor argument.
        return VideoViewHolder(view, chanelList, context!!)
    }

    //binding the view holder with an object
    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // Each bind stops the slot's previous RealPlay and puts a fresh one in the slot. playVideo
        // depends on this, because notifyDataSetChanged re-binds every visible row.
        mRealPlay1[position]?.StopAV()
        mRealPlay1[position] = RealPlay(context)
        holder.bindItem(chanelList.get(position), position)
    }

    //this method is giving the size of the list
    override fun getItemCount(): Int {
        return chanelList.size
    }

    //our own recycler view onitemclickListener
    fun setRecyclerViewVideoClickLister(onRecyclerviewVideoClickListener: OnVideoClicklistner) {
        this.recyclerViewOnVideoClickListener = onRecyclerviewVideoClickListener
    }

    fun setDialogDismissLister(onDialogDismissListener: onDialogDismiss) {
        this.dialogDismissListener = onDialogDismissListener
    }

    /**
     * Stops sound on every existing player, not just the one that was playing.
     */
    fun stopSound() {
        Log.d(TAG, "stop sound called --->")
        for (i in 0 until chanelList.size) if (mRealPlay1.get(i) != null) mRealPlay1.get(i)?.stopSound()
    }

    /**
     * Touches only the one slot, so pos must be within 0 until chanelList.size.
     */
    fun playSound(pos: Int) {
        if (mRealPlay1.get(pos) != null) mRealPlay1.get(pos)?.playSound()
        Log.d(TAG, "start sound called --->")
    }

    fun playVideo() {
        Log.d(TAG, "play video called --->")
        // Rebinds every visible row, and each rebind creates a new RealPlay for that row.
        // Off-screen slots keep whatever player they last had.
        notifyDataSetChanged()
    }

    /**
     * Clearing the flag makes startSavingVideo and captureImage do nothing until onBeginPlay fires
     * again after the next bind.
     */
    fun pauseVideo() {
        for (i in 0 until chanelList.size) {
            Log.d(TAG, "pause video called --->$i")
            if (mRealPlay1.get(i) != null) mRealPlay1.get(i)?.StopAV()
        }
        onBeginPlay = false
    }

    /**
     * Starts recording on all non-null slots at once. The log shows each player's isViewing()
     * result, or null for an empty slot.
     */
    fun startSavingVideo() {
        Log.d(TAG, "onBeginPlay --->$onBeginPlay")
        if (onBeginPlay) {
            Log.d(TAG, "inside ifff...")
            for (i in 0 until chanelList.size) {
                Log.d(
                    TAG,
                    "save video called --->" + if (mRealPlay1.get(i) != null) mRealPlay1.get(i)
                        ?.isViewing() else null
                )
                if (mRealPlay1.get(i) != null) mRealPlay1.get(i)?.startRecord()
            }
        }
    }

    /**
     * Unlike starting, stopping is not gated by onBeginPlay, so it is attempted even after
     * pauseVideo.
     */
    fun stopSavingVideo() {
        for (i in 0 until chanelList.size) {
            Log.d(TAG, " stop save video called --->$i")
            if (mRealPlay1.get(i) != null) mRealPlay1.get(i)?.stopRecord()
        }
    }

    /**
     * Saves a PNG frame from every non-null player, only after playback has begun.
     */
    fun captureImage() {
        if (onBeginPlay) {
            for (i in 0 until chanelList.size) {
                Log.d(TAG, "capture image --->$i")
                if (mRealPlay1.get(i) != null) mRealPlay1.get(i)?.savePngFile()
            }
        }
    }

    fun checkVideoStatus(): Boolean {
        // Returns the onBeginPlay flag as it stands.
        return if (onBeginPlay) {
            true
        } else {
            false
        }
    }

    init {
        // Built once from the constructor's context argument.
        appUtils = AppUtils(context)
    }
}
