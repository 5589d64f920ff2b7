/*
 * Shows the notification screen: its back icon closes the activity, and on creation it loads all
 * notification records from the local MdvrDataBase and logs the list. The query runs on the IO
 * scheduler, and the result is delivered on the main thread.
 */
package com.syrivan.fmsmdvr

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import databases.MdvrDataBase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NotificationActivity : AppCompatActivity() {
    var imageBack: ImageView ?= null
    val TAG = "NotificationActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        imageBack = findViewById(R.id.image_back)
        imageBack?.setOnClickListener(View.OnClickListener {
            finish()
        })
        // The list is only written to the debug log under TAG; no view on this screen displays it.
        MdvrDataBase.getDataBase(this).notificationDao().all
                .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                   .subscribe { list ->
        Log.d(TAG, "list of message == $list")
                    }
    }
}
