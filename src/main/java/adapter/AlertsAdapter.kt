/*
 * Shows alert records in a RecyclerView, one inflated row per record, and forwards row taps to a
 * listener supplied from outside. onCreateViewHolder inflates the row layout and builds a holder,
 * and onBindViewHolder hands the record at the bound position to bindItem, which writes each field
 * into whichever views the layout has. Placeholder values are shown as the NA string. The video
 * icon depends on a session value rather than on the alert. filterList swaps the backing list and
 * redraws every row.
 */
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
    /**
     * Stays null until setRecyclerViewItemClickLister is called, and taps are ignored while it is
     * null.
     */
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.singlerowalertlist, parent, false)
        return AlertViewHolder(view, alertlist)
    }

    inner class AlertViewHolder(itemView: View, var alertlist: List<AlertsModel>) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Built once per holder from the adapter's context, and its isVideoAvailable is read on
         * every bind, so all rows bound at the same moment show the same video state.
         */
        var sessionManager = SessionManager(context)

        /**
         * findViewById returns null when the layout lacks the id, so each view is nullable and
         * bindItem skips any that are missing.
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
        fun bindItem(alert: AlertsModel) {
            if (null != txtVehicleNO) {
                txtVehicleNO.text = alert.vehicleno
            }
            if (null != txtDateTime) {
                txtDateTime.text = alert.alertdatetime
            }
            if (null != txtAlert) {
                txtAlert.text = alert.alerttype
            }
            if (null != txtSpeed) {
                txtSpeed.text = alert.speed
            }
            if (null != txtLocation) {
                txtLocation.text = alert.location
            }
            if (null != txtACStatus) {
                txtACStatus.text = alert.acstatus
            }

            // If the session value differs from the NA string, the icon is shown: "0" picks the
            // unavailable image and "1" the available one. Any other value keeps whatever image
            // the recycled view already had. A layout without imgVideo makes every bind throw.
            if (sessionManager.isVideoAvailable != context.getString(R.string.NA)) {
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

            // The values "", "-", "null" and "NA" all display as the NA string, so "-" becomes NA.
            // A null username skips this test and is assigned to the view as is.
            if (alert.username != null && (alert.username!!.length == 0
                    || alert.username == ""
                    || alert.username == "-"
                    || alert.username == "null"
                    || alert.username == "NA")
            ) {
                if (null != txtUserName) {
                    txtUserName.text = context.getString(R.string.NA)
                }
            } else {
                if (null != txtUserName) {
                    txtUserName.text = alert.username
                }
            }
            // The same placeholder rules as for the username apply, including the null case, which
            // reaches the else branch.
            if (alert.mobileno != null && (alert.mobileno!!.length == 0
                    || alert.mobileno == ""
                    || alert.mobileno == "-"
                    || alert.mobileno == "null"
                    || alert.mobileno == "NA")
            ) {
                if (null != txtMobileNo) {
                    txtMobileNo.text = context.getString(R.string.NA)
                }

            } else {
                if (null != txtMobileNo) {
                    txtMobileNo.text = alert.mobileno
                }
            }

            // Here null also maps to NA, but the literal text "null" is not treated as a
            // placeholder and is shown unchanged.
            if (alert.temperature != null) {
                if (alert.temperature == ""
                    || alert.temperature == "-"
                    || alert.temperature == "NA"
                ) {
                    if (null != txtTemperature) {
                        txtTemperature.text = context.getString(R.string.NA)
                    }
                } else {
                    if (null != txtTemperature) {
                        // Concatenating with an empty string yields a String for the TextView
                        // whatever type the field has.
                        txtTemperature.text = "" + alert.temperature
                    }
                }
            } else {
                if (null != txtTemperature) {
                    txtTemperature.text = context.getString(R.string.NA)
                }
            }
            // The duration follows the temperature rules: null, "", "-" and "NA" show NA, and
            // anything else is shown as a string.
            if (alert.duration != null) {
                if (alert.duration == ""
                    || alert.duration == "-"
                    || alert.duration == "NA"
                ) {
                    if (null != txtDuration) {
                        txtDuration.text = context.getString(R.string.NA)
                    }
                } else {
                    if (null != txtDuration) {
                        txtDuration.text = "" + alert.duration
                    }
                }
            } else {
                if (null != txtDuration) {
                    txtDuration.text = context.getString(R.string.NA)
                }
            }

            // The fuel level uses the same rules as temperature and duration.
            if (alert.fuellevel != null) {
                if (alert.fuellevel == ""
                    || alert.fuellevel == "-"
                    || alert.fuellevel == "NA"
                ) {
                    if (null != txtFuelLevel) {
                        txtFuelLevel.text = context.getString(R.string.NA)
                    }
                } else {
                    if (null != txtFuelLevel) {
                        txtFuelLevel.text = "" + alert.fuellevel
                    }
                }
            } else {
                if (null != txtFuelLevel) {
                    txtFuelLevel.text = context.getString(R.string.NA)
                }
            }

        }

        /**
         * The whole row is the click target, so taps on child views that are not separately
         * clickable also arrive in onClick.
         */
        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // adapterPosition is read at tap time, so it matches the adapter's current list,
            // including after filterList, rather than the position at bind time.
            if (view === itemView && null != recyclerViewOnItemClickListener) {
                if (null == recyclerViewOnItemClickListener) throw NullPointerException()
                else recyclerViewOnItemClickListener!!.onItemClick(adapterPosition, view)
            }
        }
    }

    /**
     * The count follows whatever list filterList last installed.
     */
    override fun getItemCount(): Int {
        return alertlist.size
    }

    /**
     * The position indexes the adapter's current alertlist, not the list the holder received when
     * it was created.
     */
    override fun onBindViewHolder(holder: AlertViewHolder, position: Int) {
        holder.bindItem(alertlist[position])
    }

    fun setRecyclerViewItemClickLister(onRecyclerviewItemClickListener: RecyclerViewOnItemClickListener) {
        recyclerViewOnItemClickListener = onRecyclerviewItemClickListener
    }

    /**
     * The new list reference replaces the old one outright. notifyDataSetChanged then rebinds
     * every visible row without item animations, because no finer change is reported.
     */
    fun filterList(alertlist: List<AlertsModel>) {
        this.alertlist = alertlist
        notifyDataSetChanged()
    }
}
