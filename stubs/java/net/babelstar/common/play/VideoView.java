// Stand-in for the MDVR video SDK's VideoView (a device SDK not served here): a plain view a
// RealPlay shows its stream in. performDoubleClick plays a double tap on it.
package net.babelstar.common.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VideoView extends View {
    /** The RealPlay that last took this view through setVideoView. */
    RealPlay player;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** For tests: a double tap, reported to the player's listener as onDbClick(this, channel). */
    public void performDoubleClick() {
        if (player != null && player.getPlayListener() != null) {
            player.getPlayListener().onDbClick(this, player.getChannel());
        }
    }
}
