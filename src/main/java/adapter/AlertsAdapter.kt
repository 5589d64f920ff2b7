package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrivan.fmsmdvr.R
import com.syrivan.fmsmdvr.services.SessionManager

import interfases.RecyclerViewOnItemClickListener

import model.AlertsModel

class AlertsAdapter(
    var context: Context,
    var alertlist: List<AlertsModel>
) :
    RecyclerView.Adapter<AlertsAdapter.AlertViewHolder>() {
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.singlerowalertlist, parent, false)
        return AlertViewHolder(view, alertlist)
    }

    inner class AlertViewHolder(itemView: View, var alertlist: List<AlertsModel>) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * One SessionManager is created per view holder, and it reads from the adapter's context.
         */
        var sessionManager = SessionManager(context)

        /**
         * Every view lookup is nullable, and each field is skipped when its view is absent, so a
         * row layout may leave any of these out.
         */
        private val txtVehicleNO: TextView? = itemView.findViewById(R.id.txtVehicleNoAlertList)
        private val txtDateTime: TextView? = itemView.findViewById(R.id.txtDateTime)
        private val txtAlert: TextView? = itemView.findViewById(R.id.txtAlert)
        private val txtSpeed: TextView? = itemView.findViewById(R.id.txtSpeedAlertList)
        private val txtLocation: TextView? = itemView.findViewById(R.id.txtLocation)
        private val txtACStatus: TextView? = itemView.findViewById(R.id.txtACStatusAlertList)
        private val txtCount: TextView? = itemView.findViewById(R.id.txtCount)
        private val txtCount1: TextView? = itemView.findViewById(R.id.txtCount1)

        private val txtUserName: TextView? = itemView.findViewById(R.id.txtUserNameAlertList)
        private val txtMobileNo: TextView? = itemView.findViewById(R.id.txtMobileAlertList)
        private val txtTemperature: TextView? = itemView.findViewById(R.id.txtTemperatureAlertList)
        private val txtDuration: TextView? = itemView.findViewById(R.id.txtDurationAlertList)
        private val txtFuelLevel: TextView? = itemView.findViewById(R.id.txtFuelLeveldetail)
        private val imgVideo: ImageView? = itemView.findViewById(R.id.imgVideo)
        fun bindItem(alertlsit: AlertsModel) {
            if (null != txtVehicleNO) {
                txtVehicleNO.text = alertlsit.vehicleno
            }
            if (null != txtDateTime) {
                txtDateTime.text = alertlsit.alertdatetime
            }
            if (null != txtAlert) {
                txtAlert.text = alertlsit.alerttype
            }
            if (null != txtSpeed) {
                txtSpeed.text = alertlsit.speed
            }
            if (null != txtLocation) {
                txtLocation.text = alertlsit.location
            }
            if (null != txtACStatus) {
                txtACStatus.text = alertlsit.acstatus
            }

            // The video icon comes from a session-wide setting, not from the alert, so every row
            // shows the same state. Any value other than the NA string makes the icon visible.
            // Only "0" and "1" change the image; other values keep whatever image the view already
            // has.
            if (sessionManager.isVideoAvailable != context.getString(R.string.NA)) {
                // Unlike the text fields, imgVideo is required: a layout without it throws here on
                // every bind.
                if (imgVideo == null) throw NullPointerException()
                else imgVideo.visibility = View.VISIBLE

                if (sessionManager.isVideoAvailable == "0") {
                    if (imgVideo == null) throw NullPointerException()
                    else imgVideo.setImageResource(R.drawable.ic_alert_video_unavailable_circle)
                } else if (sessionManager.isVideoAvailable == "1") {
                    if (imgVideo == null) throw NullPointerException()
                    else imgVideo.setImageResource(R.drawable.ic_alert_video_circle)
                }
            } else {
                if (imgVideo == null) throw NullPointerException()
                else imgVideo.visibility = View.GONE
            }

            // A null username falls through to the else branch and sets null text, which shows as
            // empty rather than NA. Only the listed placeholders, including the literal "null",
            // become the NA string.
            if (alertlsit.username != null && (alertlsit.username!!.length == 0
                    || alertlsit.username == ""
                    || alertlsit.username == "-"
                    || alertlsit.username == "null"
                    || alertlsit.username == "NA")
            ) {
                if (null != txtUserName) {
                    txtUserName.text = context.getString(R.string.NA)
                }
            } else {
                if (null != txtUserName) {
                    txtUserName.text = alertlsit.username
                }
            }
            if (alertlsit.mobileno != null && (alertlsit.mobileno!!.length == 0
                    || alertlsit.mobileno == ""
                    || alertlsit.mobileno == "-"
                    || alertlsit.mobileno == "null"
                    || alertlsit.mobileno == "NA")
            ) {
                if (null != txtMobileNo) {
                    txtMobileNo.text = context.getString(R.string.NA)
                }

            } else {
                if (null != txtMobileNo) {
                    txtMobileNo.text = alertlsit.mobileno
                }
            }

            // Unlike username and mobileno, null maps to NA here, and the literal "null" is shown
            // as it is.
            if (alertlsit.temperature != null) {
                if (alertlsit.temperature == ""
                    || alertlsit.temperature == "-"
                    || alertlsit.temperature == "NA"
                ) {
                    if (null != txtTemperature) {
                        txtTemperature.text = context.getString(R.string.NA)
                    }
                } else {
                    if (null != txtTemperature) {
                        // The concatenation turns the value into a String for the TextView.
                        txtTemperature.text = "" + alertlsit.temperature
                    }
                }
            } else {
                if (null != txtTemperature) {
                    txtTemperature.text = context.getString(R.string.NA)
                }
            }
            if (alertlsit.duration != null) {
                if (alertlsit.duration == ""
                    || alertlsit.duration == "-"
                    || alertlsit.duration == "NA"
                ) {
                    if (null != txtDuration) {
                        txtDuration.text = context.getString(R.string.NA)
                    }
                } else {
                    if (null != txtDuration) {
                        txtDuration.text = "" + alertlsit.duration
                    }
                }
            } else {
                if (null != txtDuration) {
                    txtDuration.text = context.getString(R.string.NA)
                }
            }

            if (alertlsit.fuellevel != null) {
                if (alertlsit.fuellevel == ""
                    || alertlsit.fuellevel == "-"
                    || alertlsit.fuellevel == "NA"
                ) {
                    if (null != txtFuelLevel) {
                        txtFuelLevel.text = context.getString(R.string.NA)
                    }
                } else {
                    if (null != txtFuelLevel) {
                        txtFuelLevel.text = "" + alertlsit.fuellevel
                    }
                }
            } else {
                if (null != txtFuelLevel) {
                    txtFuelLevel.text = context.getString(R.string.NA)
                }
            }

        }

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Only clicks on the whole row are forwarded. adapterPosition can be
            // RecyclerView.NO_POSITION (-1) if the item was removed before the click was handled.
            if (view === itemView && null != recyclerViewOnItemClickListener) {
                if (null == recyclerViewOnItemClickListener) throw NullPointerException()
                else recyclerViewOnItemClickListener!!.onItemClick(adapterPosition, view)
            }
        }
    }

    override fun getItemCount(): Int {
        return alertlist.size
    }

    /**
     * The position always indexes the adapter's current alertlist, the same list whose size
     * getItemCount reports.
     */
    override fun onBindViewHolder(holder: AlertViewHolder, position: Int) {
        holder.bindItem(alertlist[position])
    }

    fun setRecyclerViewItemClickLister(onRecyclerviewItemClickListener: RecyclerViewOnItemClickListener) {
        recyclerViewOnItemClickListener = onRecyclerviewItemClickListener
    }

    /**
     * The caller's list is stored by reference, not copied, so later changes to it show up on the
     * next bind. notifyDataSetChanged rebinds every row because no per-item change information is
     * available.
     */
    fun filterList(alertlist: List<AlertsModel>) {
        this.alertlist = alertlist
        notifyDataSetChanged()
    }
}
