/*
 * A SurfaceView that hooks its own surface lifecycle to drive a MediaRecorder supplied by the
 * caller. When the surface is created, the recorder is set to write MPEG-4 video to a file in app
 * storage, shows the surface as its preview, and is prepared. When the surface is destroyed, the
 * recorder is released and the field nulled.
 */
package commonclasses

import android.content.Context
import android.media.MediaRecorder
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView

import java.io.File

class RecoderPreview(context: Context?, recorder: MediaRecorder) : SurfaceView(context), SurfaceHolder.Callback {
    val TAG = javaClass.getSimpleName()
    var mediaRecoder: MediaRecorder? = recorder
    var surfaceHolder: SurfaceHolder? = holder
    var fileName: File? = null

    init {
        surfaceHolder!!.addCallback(this)
        fileName = File(context?.filesDir, "recodedvideo")

    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        TODO("not implemented")
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        if (mediaRecoder != null) {
            mediaRecoder?.release()

            // Nulling after release turns later ?. calls into no-ops instead of calls on a
            // released recorder.
            mediaRecoder = null
        }
    }

    override fun surfaceCreated(mholder: SurfaceHolder?) {
        try {
            // MediaRecorder needs this order: source, then output format, then encoder and output
            // file, with prepare last; any failure is only logged, which leaves the recorder
            // unprepared.
            mediaRecoder?.setVideoSource(MediaRecorder.VideoSource.DEFAULT)
            mediaRecoder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecoder?.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP)
            mediaRecoder?.setOutputFile(fileName?.absolutePath)
            mediaRecoder?.setPreviewDisplay(mholder?.surface)
            mediaRecoder?.prepare()
        } catch (e: Exception) {
            Log.d(TAG, "error while recoding" + e.toString())
        }
    }

}
