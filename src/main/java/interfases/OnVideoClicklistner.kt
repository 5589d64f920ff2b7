package interfases

import android.view.View

/**
 * Double tap on a live video channel: the channel's adapter position and the tapped video view.
 */
interface OnVideoClicklistner {
    fun onVideoClick(position: Int, view: View)
}
