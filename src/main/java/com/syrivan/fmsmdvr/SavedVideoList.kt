/*
 * Shows the saved-video screen. The back icon and the notification icon share this activity's
 * click handler: back closes the screen, and notification opens NotificationActivity. The activity
 * also holds a trip list, a vehicle number, an adapter and a lazily built API service.
 */
package com.syrivan.fmsmdvr

import adapter.TripsAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import interfases.MdvrApiService
import io.reactivex.disposables.Disposable
import model.Trips

class SavedVideoList : AppCompatActivity(), View.OnClickListener {

    private var disposable: Disposable ?= null
    private lateinit var videoList:List<Trips>
    private lateinit var vehicleNo:String
    private lateinit var adapter: TripsAdapter

    private val TAG = javaClass.simpleName
    // API service, created on first use
    val mdvrApiService by lazy {
        MdvrApiService.create(true, this,"")
    }

    /**
     * Gives the lateinit list and vehicle number empty defaults, so reading them before any
     * assignment does not throw; the adapter gets no default.
     */
    init {
        videoList = ArrayList()
        vehicleNo = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_video)

        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.image_notification).setOnClickListener(this)
    }

    /**
     * A null view or an unmatched id falls through the when and does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){

            R.id.image_back ->  finish()

            R.id.image_notification ->  startActivity(Intent(this, NotificationActivity::class.java))
        }
    }

}
