/*
 * Shows a list of VehicleStatus records as detail rows, one inflated singlerowpichartdetail layout
 * per vehicle. onCreateViewHolder builds a VehicleViewHolder that looks up its TextViews once.
 * onBindViewHolder then passes the record at that position to bindItems, which fills every field
 * and puts the NA string resource in place of blank or placeholder values. Row clicks go from the
 * holder to the listener set by setRecyclerViewItemClickLister, with the row's adapter position.
 * filterList replaces the backing list and redraws, so getItemCount and onBindViewHolder read
 * whichever list was set last.
 */
package adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrivan.fmsmdvr.R
import com.syrivan.fmsmdvr.commonclasses.Constants
import interfases.RecyclerViewOnItemClickListener
import model.VehicleStatus

class PichartAdapter(
    var context: Context,
    var vehivleList: MutableList<VehicleStatus>
) :
    RecyclerView.Adapter<PichartAdapter.VehicleViewHolder>() {
    /**
     * Optional click callback. It stays null until setRecyclerViewItemClickLister is called, and
     * clicks before then are ignored.
     */
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.singlerowpichartdetail,
                parent,
                false
            )
        // The holder keeps the list reference passed here, but binding reads from the adapter's
        // vehivleList field, which filterList reassigns.
        return VehicleViewHolder(
            view,
            vehivleList
        )

    }


    inner class VehicleViewHolder(itemView: View, list: MutableList<VehicleStatus>) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var vehivleList = mutableListOf<VehicleStatus>()
        private var vehicle_status: TextView? = null
        private var vehicle_speed: TextView? = null
        private var vehicle_number: TextView? = null
        private var date_time: TextView? = null
        private var txtUserName: TextView? = null
        private var txtMobileNo: TextView? = null
        private var txtTemperature: TextView? = null
        private var vehicle_location: TextView? = null
        private var txtDuration: TextView? = null
        private var txtFuelLevel: TextView? = null
        private var txtACStatus: TextView? = null

        /**
         * Views are looked up once per holder, so rebinding while scrolling only sets text. An ID
         * missing from the layout leaves its field null, and the safe-call assignments in
         * bindItems then skip that view.
         */
        init {
            vehicle_status = itemView.findViewById(R.id.txt_vehicle_status_pi_detail)
            vehicle_speed = itemView.findViewById(R.id.txt_speed_pi_detail)
            vehicle_number = itemView.findViewById(R.id.txt_vehicleno_pi_detail)
            date_time = itemView.findViewById(R.id.txt_date_pi_detail)
            txtUserName = itemView.findViewById(R.id.txtUserNameDashboardList)
            txtMobileNo = itemView.findViewById(R.id.txtMobileDashboardList)
            txtTemperature = itemView.findViewById(R.id.txtTemperatureDashboardList)
            vehicle_location = itemView.findViewById(R.id.txt_location_pi_detail)
            txtDuration = itemView.findViewById(R.id.txtDurationDashboardList)
            txtFuelLevel = itemView.findViewById(R.id.txtFuelLevelDashboardList)
            txtACStatus = itemView.findViewById(R.id.txtACStatusDashboardList)
            vehivleList = list
        }

        /**
         * Called on every bind, and pos is not used. Speed gets a unit suffix, so a speed of 45
         * shows as "45 Km/hr". The status text comes from Constants.getVehicleStatusValue using
         * the adapter's context.
         */
        fun bindItems(vehicleDetail: VehicleStatus, pos: Int) {

            vehicle_status?.text = Constants.getVehicleStatusValue(context,vehicleDetail.vehiclestatus)
            vehicle_speed?.text = vehicleDetail.speed.toString() + " Km/hr"
            vehicle_number?.text = vehicleDetail.vehicleno
            date_time?.text = vehicleDetail.datetime
            vehicle_location?.text = vehicleDetail.location
            txtACStatus?.text = vehicleDetail.acstatus
            // The driver name falls back to the NA string when it is null, empty, "-" or "NA". For
            // example, a drivername of "-" shows the NA resource instead of the dash.
            if (vehicleDetail.drivername != null) {
                if (vehicleDetail.drivername!!.isNotEmpty() &&
                    vehicleDetail.drivername != "" &&
                    vehicleDetail.drivername != "-" &&
                    vehicleDetail.drivername != "NA"
                ) {
                    txtUserName?.text = vehicleDetail.drivername
                } else {
                    txtUserName?.text = context.getString(R.string.NA)
                }
            } else {
                txtUserName?.text = context.getString(R.string.NA)
            }

            // The mobile number uses the same fallback rule as the driver name.
            if (vehicleDetail.mobileno != null) {
                if (vehicleDetail.mobileno!!.isNotEmpty() &&
                    vehicleDetail.mobileno != "" &&
                    vehicleDetail.mobileno != "-" &&
                    vehicleDetail.mobileno != "NA") {
                    txtMobileNo?.text = vehicleDetail.mobileno
                } else {
                    txtMobileNo?.text = context.getString(R.string.NA)
                }
            } else {
                txtMobileNo?.text = context.getString(R.string.NA)
            }
            // Temperature, duration and fuel level below each check null, "", "-" and "NA" before
            // showing the value with toString. Any other text, such as a value that is only
            // whitespace, is shown as it is.
            if (vehicleDetail.temperature != null) {
                if (vehicleDetail.temperature != "" &&
                    vehicleDetail.temperature != "-" &&
                    vehicleDetail.temperature != "NA") {
                    txtTemperature?.text = vehicleDetail.temperature.toString()
                } else {
                    txtTemperature?.text = context.getString(R.string.NA)
                }
            } else {
                txtTemperature?.text = context.getString(R.string.NA)
            }

            if (vehicleDetail.duration != null) {
                if (vehicleDetail.duration != "" &&
                    vehicleDetail.duration != "-" &&
                    vehicleDetail.duration != "NA") {
                    txtDuration?.text = vehicleDetail.duration.toString()
                } else {
                    txtDuration?.text = context.getString(R.string.NA)
                }
            } else {
                txtDuration?.text = context.getString(R.string.NA)
            }

            if (vehicleDetail.fuellevel != null) {
                if (vehicleDetail.fuellevel != "" &&
                    vehicleDetail.fuellevel != "-" &&
                    vehicleDetail.fuellevel != "NA") {
                    txtFuelLevel?.text = vehicleDetail.fuellevel.toString()
                } else {
                    txtFuelLevel?.text = context.getString(R.string.NA)
                }
            } else {
                txtFuelLevel?.text = context.getString(R.string.NA)
            }


            // The listener is set again on every bind. It is always this same holder, so each call
            // just replaces the listener with itself.
            itemView.setOnClickListener(this)
        }

        /**
         * Only clicks on the whole row view are forwarded. adapterPosition is the row's current
         * position and can be RecyclerView.NO_POSITION while an update is pending.
         */
        override fun onClick(view: View) {
            if (view == itemView) {
                if (recyclerViewOnItemClickListener != null) {
                    recyclerViewOnItemClickListener!!.onItemClick(adapterPosition, view)
                }
            }


        }

    }

    fun setRecyclerViewItemClickLister(onRecyclerviewItemClickListener: RecyclerViewOnItemClickListener) {
        this.recyclerViewOnItemClickListener = onRecyclerviewItemClickListener
    }

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        holder.bindItems(vehivleList[position], position)
    }

    /**
     * Logs the size on every call, and RecyclerView calls this often during layout.
     */
    override fun getItemCount(): Int {
        Log.d("VehivcleAdapter", "" + vehivleList.size)
        return vehivleList.size
    }

    /**
     * Swaps in a new list, such as a filtered subset, and redraws all rows, because
     * notifyDataSetChanged carries no per-item change information.
     */
    fun filterList(list: MutableList<VehicleStatus>) {
        vehivleList = list
        notifyDataSetChanged()
    }
}
