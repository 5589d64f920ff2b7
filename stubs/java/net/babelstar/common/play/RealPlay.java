// Stand-in for the MDVR video SDK's RealPlay (a device SDK not served here): live view of one
// device channel. StartAV, once a video view and channel are set, marks it viewing and, as a
// stream would, calls the listener's onBeginPlay a moment later on the main thread; StopAV ends
// that. Sound, record and snapshot calls only change its state.
package net.babelstar.common.play;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RealPlay {
    /** Delay between StartAV and onBeginPlay. */
    public static final long BEGIN_PLAY_DELAY_MS = 500;

    public interface PlayListener {
        void onClick(VideoView view, int index);

        void onDbClick(VideoView view, int index);

        void onPtzCtrl(VideoView view, int index);

        void onMoveLeft(VideoView view, int index);

        void onMoveRight(VideoView view, int index);

        void onBeginPlay();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable beginPlay = this::beginPlay;
    private VideoView videoView;
    private PlayListener playListener;
    private String devId;
    private String devName;
    private int channel = -1;
    private String channelName;
    private boolean viewing;
    private boolean soundPlaying;
    private boolean recording;
    private int snapshotCount;

    public RealPlay(Context context) {
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
        if (videoView != null) videoView.player = this;
    }

    public void setPlayerListener(PlayListener listener) {
        this.playListener = listener;
    }

    /** The app passes the device id (or unit number) twice, the channel index and "ch1".."ch8". */
    public void setViewInfo(String devId, String devName, int channel, String channelName) {
        this.devId = devId;
        this.devName = devName;
        this.channel = channel;
        this.channelName = channelName;
    }

    public void StartAV(boolean first, boolean second) {
        if (videoView == null || devId == null || channel < 0) return;
        viewing = true;
        handler.removeCallbacks(beginPlay);
        handler.postDelayed(beginPlay, BEGIN_PLAY_DELAY_MS);
    }

    private void beginPlay() {
        // The listener is read now: VideoAdapter sets it only after StartAV.
        if (viewing && playListener != null) playListener.onBeginPlay();
    }

    public void StopAV() {
        handler.removeCallbacks(beginPlay);
        viewing = false;
    }

    public boolean isViewing() {
        return viewing;
    }

    public void playSound() {
        soundPlaying = true;
    }

    public void stopSound() {
        soundPlaying = false;
    }

    public void startRecord() {
        recording = true;
    }

    public void stopRecord() {
        recording = false;
    }

    public void savePngFile() {
        snapshotCount++;
    }

    // For tests.

    public VideoView getVideoView() {
        return videoView;
    }

    public PlayListener getPlayListener() {
        return playListener;
    }

    public String getDevId() {
        return devId;
    }

    public String getDevName() {
        return devName;
    }

    public int getChannel() {
        return channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public boolean isSoundPlaying() {
        return soundPlaying;
    }

    public boolean isRecording() {
        return recording;
    }

    public int getSnapshotCount() {
        return snapshotCount;
    }
}
