/*
 * A tap on the view it is attached to opens a cancellable yes/no dialog; only Yes calls
 * callDownloadVideoToServerApi on the given LocateVehicle, while No or cancelling just closes it.
 */
package com.syrivan.fmsmdvr

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class SetValuesClickListener(private var activity: LocateVehicle) : View.OnClickListener {

    override fun onClick(view: View?) {
        AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.download_video_server_confirmation))
            .setCancelable(true)
            .setPositiveButton(activity.getString(R.string.yes)
            ) { _, _ -> activity.callDownloadVideoToServerApi() }
            .setNegativeButton(activity.getString(R.string.no), null)
            .show() //show dialog
    }
}
