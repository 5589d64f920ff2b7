/*
 * Plays one live channel of an MDVR unit through the RealPlay player, with toggle buttons for
 * pause and play, sound, timed recording and a snapshot. onCreate shows a loading dialog, points
 * NetClient's directory server at the session's address, attaches RealPlay to the video view and
 * starts playback for the unit and channel passed as intent extras. The onBeginPlay callback sets
 * the flag that capture, sound-on, save and pause check first; until it fires they only show "No
 * video". A CountDownTimer ends each recording on its own, and onDestroy cancels it and stops
 * NetClient and the player.
 */
package com.syrivan.fmsmdvr

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.babelstar.gviewer.NetClient
import com.syrivan.fmsmdvr.services.SessionManager
import commonclasses.AppUtils
import net.babelstar.common.play.RealPlay
import net.babelstar.common.play.VideoView

class WatchLiveVideo : AppCompatActivity(), View.OnClickListener, RealPlay.PlayListener{


    /**
     * Set only by the onBeginPlay callback and never cleared here, so once playback has begun the
     * buttons stay enabled even after a pause.
     */
    var onBeginPlay: Boolean =false
    private var mRealPlay: RealPlay? =null
    private val TAG= this.javaClass.simpleName
    private var account: String? = ""
    private var password: String? = ""
    /**
     * Starts true because onCreate already calls StartAV; the play/pause button flips it.
     */
    private var isVideooPlayed=true
    lateinit var sessionManager: SessionManager
    private lateinit var dialog: AlertDialog
    private lateinit var appUtils: AppUtils
    private var context: Context ?= null
    private var builder: AlertDialog.Builder?= null

    private var timer: CountDownTimer?= null
    /**
     * 1000*30 + 1000*60 = 90000 ms, so a recording stops by itself after 90 seconds.
     */
    private var millisInFuture= 1000*30+1000*60
    /**
     * One-second tick, so the timer text counts down in whole seconds from about 90.
     */
    private var duration= 1000.toLong()
    /**
     * True between startSavingVideo and stopSavingVideo; read by the save button to choose start
     * or stop.
     */
    private var isSaving= false
    private var isSoundOn= false
    private var isFullScreen= false
    private var isCapture= false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_video)
        context= this
        appUtils= AppUtils(context!!)

        val imageView= findViewById<ImageView>(R.id.image_refresh)
        imageView.visibility= View.GONE
        builder= AlertDialog.Builder(context!!)
        builder?.setCancelable(false)
        builder?.setView(R.layout.layout_loading_dialog)
        // The loading dialog stays up and ignores outside touches until onBeginPlay() or
        // onDestroy() dismisses it.
        dialog = appUtils.showProgressDialog(context!!)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog.show()

        sessionManager= SessionManager(context!!)

        val textView: TextView ?= findViewById(R.id.text_title)
        textView?.text= getString(R.string.live_video)
        val imageBack: ImageView = findViewById(R.id.image_back)
        imageBack.setOnClickListener(this)
        val imageNotification: ImageView = findViewById(R.id.image_notification)
        imageNotification.setOnClickListener(this)
        val imageButtonSound: ImageView = findViewById(R.id.btn_sound_watchlive)
        imageButtonSound.setOnClickListener(this)
        val btnPlayPause: ImageView = findViewById(R.id.btn_strt_stop_watchlive)
        btnPlayPause.setOnClickListener(this)
        val btnDownload: ImageView = findViewById(R.id.btn_save_video_watchlive)
        btnDownload.setOnClickListener(this)
        val btnCapture: ImageView = findViewById(R.id.btn_capture_watchlive)
        btnCapture.setOnClickListener(this)



        account= appUtils.getSharedPrefernce("account")
        password= appUtils.getSharedPrefernce("password")

        // NetClient is initialized before updateServer and RealPlay use it, and onDestroy releases
        // it with UnInitialize.
        NetClient.Initialize("/mnt/sdcard/")

        // updateServer always returns true, so this early return is never taken by the code shown.
        if(!updateServer()) return


        // Registering this activity as listener is what routes onBeginPlay here to close the
        // dialog and enable the buttons.
        mRealPlay =  RealPlay(context!!)
        mRealPlay?.setVideoView(findViewById(R.id.video_view_watchlive))
        mRealPlay?.setPlayerListener(this)

        var nChn: Int
        var logicChn: String

        // Both extras are force-unwrapped, so a missing extra throws NullPointerException, and a
        // non-numeric position makes toInt throw NumberFormatException.
        val mdvrUnitNo =
            intent.extras!!.getString("mdvrUnitNo")!!.trim()

        val position= intent.extras!!.getString("position")!!.trim()
        nChn = position.toInt()

        // Channel index maps to the logical channel name ch1..ch8
        logicChn = ""
        // For example position "2" gives nChn 2 and "ch3"; a value outside 0..7 leaves logicChn
        // empty while nChn is still passed on.
        if (nChn == 0) {
            logicChn = "ch1"
        }
        if (nChn == 1) {
            logicChn = "ch2"
        }
        if (nChn == 2) {
            logicChn = "ch3"
        }
        if (nChn == 3) {
            logicChn = "ch4"
        }
        if (nChn == 4) {
            logicChn = "ch5"
        }
        if (nChn == 5) {
            logicChn = "ch6"
        }
        if (nChn == 6) {
            logicChn = "ch7"
        }
        if (nChn == 7) {
            logicChn = "ch8"
        }

        // The unit number is passed for both of the first two arguments.
        mRealPlay?.setViewInfo(mdvrUnitNo, mdvrUnitNo, nChn, logicChn)

        // Starts playback at once with the same arguments that playVideo uses to resume.
        mRealPlay?.StartAV(false, true)



    }

    /**
     * Reads the MDVR address from the session and sets it as both directory server addresses on
     * port 6605; the result is always true.
     */
    fun updateServer(): Boolean {

        val mdvripaddress = sessionManager.mdvripaddress
        NetClient.SetDirSvr(mdvripaddress, mdvripaddress, 6605, 0)
        return true

    }

    /**
     * Each toggle button flips its flag and swaps its icon so the icon shows the current state.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.image_back-> finish()
            R.id.btn_capture_watchlive-> {
                if(onBeginPlay) {
                    captureImage()
                }else{
                    appUtils.showToastMessage("No video")
                }
            }
            // Turning sound off needs no playback check, while turning it on requires onBeginPlay.
            R.id.btn_sound_watchlive-> {
                if(isSoundOn){
                    stopSound()
                    isSoundOn=false
                    Log.d(TAG, "sound  not playing_____________")
                    val imageButtonSound: ImageView = findViewById(R.id.btn_sound_watchlive)
                    imageButtonSound.setImageResource(R.drawable.ic_sound)

                }else{
                    if(onBeginPlay) {
                        playSound()
                        isSoundOn = true
                        Log.d(TAG, "sound   playing______________")
                        val imageButtonSound: ImageView = findViewById(R.id.btn_sound_watchlive)
                        imageButtonSound.setImageResource(R.drawable.ic_sound_active)

                    }else{
                        appUtils.showToastMessage("No video")
                    }
                }
            }
            R.id.btn_save_video_watchlive-> {
                // The countdown is cancelled before stopping, so its onFinish cannot later run
                // stopSavingVideo a second time.
                if(isSaving){
                    if(timer!=null){
                        timer?.cancel()
                    }
                    val timerText: TextView= findViewById(R.id.txt_timer_watchlivevideo)
                    timerText.text= ""
                    val timerLayout: TextView= findViewById(R.id.txt_timer_watchlivevideo)
                    timerLayout.visibility= View.GONE

                    stopSavingVideo()
                    isSaving= false
                    Log.d(TAG, "saving start_____________")
                    val imageButtonSaveVideo: ImageView = findViewById(R.id.btn_save_video_watchlive)
                    imageButtonSaveVideo.setImageResource(R.drawable.ic_download)
                }else{
                    // Any old timer is cancelled before a new one replaces the reference, so only
                    // one countdown can update the text.
                    if(timer!=null){
                        timer?.cancel()
                    }

                    if(onBeginPlay) {
                        val timerLayout: TextView= findViewById(R.id.txt_timer_watchlivevideo)
                        timerLayout.visibility= View.VISIBLE

                        // The countdown starts before startRecord, so the 90-second limit covers
                        // the whole recording.
                        timer = showTimer()
                        timer?.start()
                        startSavingVideo()
                        isSaving= true
                        Log.d(TAG, "saving stop______________")
                        val imageButtonSaveVideo: ImageView = findViewById(R.id.btn_save_video_watchlive)
                        imageButtonSaveVideo.setImageResource(R.drawable.ic_download_active)

                    }else{
                        appUtils.showToastMessage("No video")
                    }
                }
            }
            R.id.btn_strt_stop_watchlive-> {
                // Pausing requires playback to have begun; resuming in the else branch does not
                // check onBeginPlay.
                if(isVideooPlayed){
                    if(onBeginPlay){
                        pauseVideo()
                        isVideooPlayed= false
                        Log.d(TAG, "video paused _____________")
                        val imageButtonPlay: ImageView = findViewById(R.id.btn_strt_stop_watchlive)
                        imageButtonPlay.setImageResource(R.drawable.ic_play)

                    }else{
                        appUtils.showToastMessage("No video")
                    }
                }else{
                    playVideo()
                    isVideooPlayed= true
                    Log.d(TAG, "video play+++++++++++=")
                    val imageButtonPlay: ImageView = findViewById(R.id.btn_strt_stop_watchlive)
                    imageButtonPlay.setImageResource(R.drawable.ic_pause)

                }
            }
            R.id.btn_fullscreen_watchlive-> {
            }
        }
    }

    /**
     * RealPlay.PlayListener gesture callbacks on the video view; this screen reacts to none of
     * them.
     */
    override fun onClick(videoView: VideoView?, index: Int) {

    }

    override fun onDbClick(videoView: VideoView?, index: Int) {

    }

    override fun onPtzCtrl(videoView: VideoView?, index: Int) {

    }

    override fun onMoveLeft(videoView: VideoView?, index: Int) {

    }

    override fun onMoveRight(videoView: VideoView?, index: Int) {

    }

    /**
     * Called by RealPlay once video starts; the flag unlocks the buttons and the loading dialog
     * opened in onCreate is closed.
     */
    override fun onBeginPlay() {
        onBeginPlay= true
        dialog.dismiss()
        Log.d(TAG, "on being played ....")

    }

    override fun onDestroy() {
        super.onDestroy()
        // A running countdown is cancelled, so its onFinish never touches this destroyed screen;
        // the loading dialog closes with it if play never began.
        timer?.cancel()
        dialog.dismiss()
        // NetClient is uninitialized before the player's StopAV, stopRecord and stopSound run.
        NetClient.UnInitialize()
        mRealPlay?.StopAV()
        mRealPlay?.stopRecord()
        mRealPlay?.stopSound()
    }

    /**
     * Thin wrappers over RealPlay; each does nothing if mRealPlay is null.
     */
    fun stopSound(){
        Log.d(TAG, "stop sound called --->")
        mRealPlay?.stopSound()
    }

    fun playSound(){
        mRealPlay?.playSound()
        Log.d(TAG, "start sound called --->")
    }

    fun playVideo(){
        mRealPlay?.StartAV(false, true)
    }

    fun pauseVideo(){
        mRealPlay?.StopAV()
    }

    fun startSavingVideo(){
        mRealPlay?.startRecord()
    }

    /**
     * Shared by the save button and the timer's onFinish; the storage toast is shown before
     * stopRecord is called.
     */
    fun stopSavingVideo(){
        val recordStorage=getString(R.string.record_storage)
        appUtils.showToastMessage(recordStorage)
        mRealPlay?.stopRecord()
    }

    /**
     * Writes a PNG of the current frame through RealPlay, then shows where snapshots are stored.
     */
    fun captureImage(){
        Log.d(TAG, "capture image --->")
        mRealPlay?.savePngFile()
        val snapStorage=getString(R.string.snap_storage)
        appUtils.showToastMessage(snapStorage)
    }

    /**
     * Builds a 90-second countdown with one-second ticks but does not start it; the save button
     * calls start.
     */
    fun showTimer(): CountDownTimer {
        return object: CountDownTimer(millisInFuture.toLong(), duration) {
            override fun onTick(millisUntilFinished: Long) {
                (findViewById<View>(R.id.txt_timer_watchlivevideo) as TextView).setText("" + millisUntilFinished / 1000)
            }
            /**
             * Runs when 90 seconds pass without a manual stop and resets the same state as the
             * save button's stop branch: recording off, isSaving false, timer text cleared and
             * hidden, plain download icon.
             */
            override fun onFinish() {
                stopSavingVideo()
                isSaving= false
                val timerText: TextView= findViewById(R.id.txt_timer_watchlivevideo)
                timerText.text= ""
                val timerLayout: TextView= findViewById(R.id.txt_timer_watchlivevideo)
                timerLayout.visibility= View.GONE
                val imageButtonSaveVideo: ImageView = findViewById(R.id.btn_save_video_watchlive)
                imageButtonSaveVideo.setImageResource(R.drawable.ic_download)
            }
        }
    }


}
