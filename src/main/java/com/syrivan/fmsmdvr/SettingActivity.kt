/*
 * Shows the settings screen. It sets the header title, hides the refresh icon and makes the back
 * icon close the activity through its own click handler.
 */
package com.syrivan.fmsmdvr

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class SettingActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        val textTitle: TextView = findViewById(R.id.text_title)
        textTitle.text = "Settings"

        val imageRefresh: ImageView = findViewById(R.id.image_refresh)
        // GONE also removes the icon from layout, so it takes up no space in the header.
        imageRefresh.visibility = View.GONE

        val imageBack: ImageView = findViewById(R.id.image_back)
        imageBack.setOnClickListener(this)

    }
    override fun onResume() {
        super.onResume()

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_back -> finish()
        }
    }
}
