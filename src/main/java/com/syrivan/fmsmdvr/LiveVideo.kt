/*
 * Shows a grid of live camera channels for one vehicle unit and turns button taps into playback,
 * recording, snapshot and sound commands on the video adapter. onCreate initialises NetClient and
 * points it at the stored server address before the adapter is built, then shows a progress dialog
 * that the adapter closes through dismissDialog. Button state lives in boolean flags on the
 * activity, and each toggle flips its flag and swaps its icon together. A recording is bounded by
 * a countdown timer whose finish undoes the same state as a manual stop, and onDestroy cancels
 * that timer, stops the adapter and uninitialises NetClient.
 */
package com.syrivan.fmsmdvr

import adapter.VideoAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.babelstar.gviewer.NetClient
import com.syrivan.fmsmdvr.services.SessionManager
import commonclasses.AppUtils
import commonclasses.SpacesItemDecoration
import interfases.OnVideoClicklistner
import interfases.onDialogDismiss
import java.util.ArrayList
import kotlin.properties.Delegates
import model.ChannelModel

@Suppress("unused")
class LiveVideo : AppCompatActivity(), View.OnClickListener, OnVideoClicklistner , onDialogDismiss{
    private lateinit var adapter: VideoAdapter
    lateinit var sessionManager: SessionManager
    private lateinit var appUtils:AppUtils
    /**
     * Set only by onVideoClick; as a notNull delegate, reading it before any video has been tapped
     * throws IllegalStateException.
     */
    private var clickedPosition: Int by Delegates.notNull()
    private var vehicleNo:String =""
    private var mdvrUnitNo:String =""
    private val TAG = this.javaClass.simpleName
    /**
     * Starts true, so the first tap on the start/stop button tries to pause, not play.
     */
    private var isVideooPlayed = true
    private var isSaving = false
    private var isSoundOn = false
    private lateinit var dialog:AlertDialog
    private var timer: CountDownTimer? = null
    private val duration: Long = 1000
    /**
     * Countdown length in ms for one recording, ticked every duration (1000 ms); 91000 gives a
     * display that runs down from about 90 to 0.
     */
    private val millisInFuture: Long = 91000

        private var account:String? =""
        private var password:String? =""
        /**
         * Filled once in onCreate, before the adapter is built from it.
         */
        private val chanelList:MutableList<ChannelModel> =ArrayList<ChannelModel>()

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = SessionManager(this)
        setContentView(R.layout.activity_live_video)

        findViewById<ImageView>(R.id.image_refresh).visibility = View.GONE

        // A missing extra, or missing extras, yields the text "null" here, because toString on a
        // null String? returns that word; the same holds for mdvrUnitNo below.
        vehicleNo = intent.extras?.getString("vehicleNo").toString()

        mdvrUnitNo = intent.extras?.getString("mdvrunitno").toString()

        findViewById<TextView>(R.id.text_title).setText(getString(R.string.Live_video_for) +" ( "+ vehicleNo+ " )")

        // NetClient is initialised before updateServer calls SetDirSvr on it; onDestroy calls
        // UnInitialize to pair with this.
        NetClient.Initialize("/mnt/sdcard/");
        // updateServer returns true, so setup goes on to wire listeners, build the channel list
        // and show the dialog.
        if(!updateServer()) return
        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.image_notification).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_strt_stop).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_save_video).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_fullscreen).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_capture).setOnClickListener(this)
        appUtils = AppUtils(this@LiveVideo)
        account = appUtils.getSharedPrefernce("account")
        password = appUtils.getSharedPrefernce("password")
        // Stays up, and cannot be dismissed by an outside touch, until the adapter calls
        // dismissDialog(true) or the screen is destroyed.
        dialog= appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show();

        // Japanese-language sessions get four channels and any other language eight; in each
        // branch the second argument equals the number of entries added and the third counts up
        // from 0, with labels from ch1 onward.
        if(sessionManager.languageId.equals("ja")){
            chanelList.add(ChannelModel(mdvrUnitNo,4,0,"ch1"))
            chanelList.add(ChannelModel(mdvrUnitNo,4,1,"ch2"))
            chanelList.add(ChannelModel(mdvrUnitNo,4,2,"ch3"))
            chanelList.add(ChannelModel(mdvrUnitNo,4,3,"ch4"))
        }else{
            chanelList.add(ChannelModel(mdvrUnitNo,8,0,"ch1"))
            chanelList.add(ChannelModel(mdvrUnitNo,8,1,"ch2"))
            chanelList.add(ChannelModel(mdvrUnitNo,8,2,"ch3"))
            chanelList.add(ChannelModel(mdvrUnitNo,8,3,"ch4"))
            chanelList.add(ChannelModel(mdvrUnitNo,8,4,"ch5"))
            chanelList.add(ChannelModel(mdvrUnitNo,8,5,"ch6"))
            chanelList.add(ChannelModel(mdvrUnitNo,8,6,"ch7"))
            chanelList.add(ChannelModel(mdvrUnitNo,8,7,"ch8"))
        }

        adapter = VideoAdapter(chanelList, this)
        // Two columns, so 4 channels fill 2 rows and 8 fill 4.
        val layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recyclerview_video).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerview_video).addItemDecoration(SpacesItemDecoration(2))
        findViewById<RecyclerView>(R.id.recyclerview_video).adapter = adapter
        // Both listeners point back here: taps arrive in onVideoClick and the loading dialog is
        // closed in dismissDialog.
        adapter.setRecyclerViewVideoClickLister(this)
        adapter.setDialogDismissLister(this)


    }

    override fun dismissDialog(isDismiss: Boolean) {
        // Only a true value closes the dialog; false leaves it showing.
        if(isDismiss) {
            dialog.dismiss()
        }
    }
    override fun onVideoClick(position: Int, view: View) {
        when(view.id){
            R.id.video_view -> {
                // Remembered so the sound toggle in onClick can target the last tapped channel.
                clickedPosition = position
                Log.d(TAG,"Onvideo play sound.....$position" +"")

                val intent = Intent(this, WatchLiveVideo::class.java)
                // The position is stored as a String extra, not an Int, e.g. 3 becomes "3".
                intent.putExtra("position","" + clickedPosition)
                intent.putExtra("mdvrUnitNo",mdvrUnitNo)
                startActivity(intent)
            }
        }
    }

    fun updateServer():Boolean {
        // The saved address is passed as both the first and second arguments of SetDirSvr,
        // together with 6605 and 0; a null address is passed through as it is.
        var url: String? = sessionManager.mdvripaddress
        Log.e("TAG","api live vided url $url")
        NetClient.SetDirSvr(url, url, 6605, 0);
        return true;
    }

    override fun onResume() {
        super.onResume()
    }


    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        // A null view matches no branch and does nothing.
        when(v?.id){
            R.id.image_back ->{
                finish()
            }

            R.id.btn_sound -> {

                // Turning sound on plays the channel at clickedPosition, so a video must have been
                // tapped first.
                if (isSoundOn){
                    adapter.stopSound()
                    isSoundOn = false
                    Log.d(TAG,"sound  not playing_____________")
                    findViewById<ImageView>(R.id.btn_sound).setImageResource(R.drawable.ic_sound)

                }else{
                    adapter.playSound(clickedPosition)
                    isSoundOn = true
                    Log.d(TAG,"sound   playing______________")
                    findViewById<ImageView>(R.id.btn_sound).setImageResource(R.drawable.ic_sound_active)
                }

            }

            R.id.btn_save_video -> {
                // The stop branch resets the same state as the timer's onFinish and also shows the
                // record_storage toast.
                if (isSaving){
                    timer?.cancel()
                    findViewById<TextView>(R.id.txt_timer).text = ""
                    findViewById<TextView>(R.id.txt_timer).visibility = View.GONE
                    appUtils.showToastMessage(getString(R.string.record_storage))
                    adapter.stopSavingVideo()
                    isSaving = false
                    Log.d(TAG,"saving stop_____________")
                    findViewById<ImageView>(R.id.btn_save_video).setImageResource(R.drawable.ic_download)
                }else{
                    // Any earlier countdown is cancelled first, so its onFinish cannot stop the
                    // recording about to start.
                    timer?.cancel()
                    val videoStatus = adapter.checkVideoStatus()
                    Log.d(TAG,"video is start playing$videoStatus")
                    // Recording starts only when the adapter reports a playing video; otherwise
                    // isSaving stays false and the icon is unchanged.
                    if(videoStatus){
                        findViewById<TextView>(R.id.txt_timer).visibility = View.VISIBLE
                        timer = showTimer()
                        timer?.start()
                        adapter.startSavingVideo()
                        isSaving = true
                        Log.d(TAG,"saving start______________")
                        findViewById<ImageView>(R.id.btn_save_video).setImageResource(R.drawable.ic_download_active)
                    }else{
                        appUtils.showToastMessage(getString(R.string.No_video))
                    }

                }
            }

            R.id.btn_strt_stop -> {
                // Pausing checks for a playing video, but resuming calls playVideo without that
                // check.
                if (isVideooPlayed){
                    val videoStatus = adapter.checkVideoStatus()
                    Log.d(TAG,"video is start playing$videoStatus")
                    if(videoStatus){
                        adapter.pauseVideo()
                        isVideooPlayed =false
                        Log.d(TAG,"video paused _____________")
                        findViewById<ImageView>(R.id.btn_strt_stop).setImageResource(R.drawable.ic_play)
                    }else{
                        appUtils.showToastMessage(getString(R.string.No_video))
                    }

                }else{
                    adapter.playVideo()
                    isVideooPlayed = true
                    Log.d(TAG,"video play+++++++++++=")
                    findViewById<ImageView>(R.id.btn_strt_stop).setImageResource(R.drawable.ic_pause)
                }
            }

            R.id.btn_capture -> {
               // A snapshot needs a playing video; the toast shows only after captureImage
               // returns.
               val videoStatus = adapter.checkVideoStatus()
                Log.d(TAG,"video is start playing$videoStatus")
                if(videoStatus){
                    adapter.captureImage()
                    appUtils.showToastMessage(getString(R.string.snap_storage))
                }else{
                    appUtils.showToastMessage(getString(R.string.No_video))
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A running countdown is cancelled, so its onFinish never reaches the adapter or views of
        // this destroyed screen; the loading dialog closes with it if play never began.
        timer?.cancel()
        dialog.dismiss()
        adapter.stopSound()
        adapter.stopSavingVideo()
        adapter.pauseVideo()
        NetClient.UnInitialize()
    }

    override fun onRestart() {
        super.onRestart()

    }


    /**
     * Builds a fresh, unstarted timer on each call; the caller starts it and keeps it in timer so
     * it can be cancelled later.
     */
    fun showTimer():CountDownTimer{
       return object : CountDownTimer(millisInFuture, duration) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds left by integer division, e.g. 45500 ms shows 45.
                findViewById<TextView>(R.id.txt_timer).text = ""+millisUntilFinished/1000
            }

            @SuppressLint("SetTextI18n")
            override fun onFinish() {
                // Runs only when the full countdown ends without a cancel, stopping the save and
                // resetting the flag, text and icon as a manual stop does.
                adapter.stopSavingVideo()
                isSaving = false
                findViewById<TextView>(R.id.txt_timer).text = ""
                findViewById<TextView>(R.id.txt_timer).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_save_video).setImageResource(R.drawable.ic_download)
            }
        }
    }

    companion object {
        fun dismissDialog() {
            LiveVideo().dialog.dismiss()
        }
    }

}
