// Stand-in for AndExoPlayerView (a video player library not served here): a plain view that keeps
// its source and whether it is playing.
package com.potyvideo.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AndExoPlayerView extends FrameLayout {
    private String source;
    private boolean playWhenReady;

    public AndExoPlayerView(Context context) {
        super(context);
    }

    public AndExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** With a source set, true starts playing. */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void pausePlayer() {
        playWhenReady = false;
    }

    // For tests.

    public String getSource() {
        return source;
    }

    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    /** Whether it plays: a source is set and it was told to play and not paused since. */
    public boolean isPlaying() {
        return source != null && playWhenReady;
    }
}
