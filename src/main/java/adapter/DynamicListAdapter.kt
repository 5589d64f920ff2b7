/*
 * Shows a list of vehicle records in a RecyclerView, one inflated row per DynamicModel, and turns
 * raw field values into display text. The adapter holds the list and the optional click listener.
 * Each row holder reads both through its outer-class reference: bindItem fills the row, and
 * onClick passes the row position to the listener. filterList replaces the list and redraws every
 * row.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrivan.fmsmdvr.R
import com.syrivan.fmsmdvr.commonclasses.Constants

import interfases.RecyclerViewOnItemClickListener

import model.DynamicModel

/**
 * The list is held by reference, so filterList swaps the reference rather than copying the
 * elements; later changes the caller makes to the passed list appear at the next bind.
 */
class DynamicListAdapter(var context: Context, var dynamiclist:MutableList<DynamicModel>): RecyclerView.Adapter<DynamicListAdapter.DynamicViewHolder>() {

    /**
     * Stays null until setRecyclerViewItemClickLister is called, and row taps are ignored until
     * then.
     */
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DynamicViewHolder {

        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout params resolve against it.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.singlerowdynamiclist,parent,false
        )
        return DynamicViewHolder(view,dynamiclist)
    }

    override fun getItemCount(): Int {
        return dynamiclist.size
    }

    override fun onBindViewHolder(holder: DynamicViewHolder, position: Int) {
        holder.bindItem(dynamiclist[position])
    }


    /**
     * Inner, so bindItem and onClick use the adapter's context and current listener instead of
     * copies.
     */
    inner class DynamicViewHolder(itemView: View,var dynamiclists:List<DynamicModel>): RecyclerView.ViewHolder(itemView),
        View.OnClickListener  {
        /**
         * Views are looked up once per holder and reused on every rebind; the safe calls below
         * skip any id that the layout lacks.
         */
        private val txtStatus = itemView.findViewById<TextView>(R.id.txtStatus)
        private val txtGPS = itemView.findViewById<TextView>(R.id.txtGPS)
        private val txtVehicleNO = itemView.findViewById<TextView>(R.id.txtvehiclenumber)
        private val txtUserName = itemView.findViewById<TextView>(R.id.txtUserNameDynamicList)
        private val txtMobileNo = itemView.findViewById<TextView>(R.id.txtMobileDynamicList)
        private val txtLocation = itemView.findViewById<TextView>(R.id.txtLocation)
        private val txtFuelLevel = itemView.findViewById<TextView>(R.id.txtFuelLevel)
        private val txtSpeed = itemView.findViewById<TextView>(R.id.txtSpeed)
        private val txtIgnition = itemView.findViewById<TextView>(R.id.txtIgnition)
        private val txtTrackTime = itemView.findViewById<TextView>(R.id.TrackTime)
        private val txtCount = itemView.findViewById<TextView>(R.id.txtCount)
        private val txtTemperature = itemView.findViewById<TextView>(R.id.txtTemperatureDynamicList)
        private val txtDuration = itemView.findViewById<TextView>(R.id.txtDuration)
        private val txtACStatus = itemView.findViewById<TextView>(R.id.txtACStatusDynamicList)

        init {
            itemView.setOnClickListener(this)
        }

        fun bindItem(vehicle:DynamicModel){

            // Status text comes from the Constants helper, which is given the context so it can
            // resolve resources.
            txtStatus?.text = Constants.getVehicleStatusValue(context, vehicle.vehiclestatus)
            txtVehicleNO?.text = vehicle.vehicleno

            // Only this exact marker, after trimming, counts as GPS on, so " GpsValid.gif " shows
            // on and any other value shows off.
            if(vehicle.gpsstatus.trim() == "GpsValid.gif") {
                txtGPS?.text = context.getString(R.string.on)
            } else {
                txtGPS?.text = context.getString(R.string.off)
            }

            // The empty string, "-" and "NA" are treated as no user and show the localized NA
            // text.
            if(vehicle.username.isEmpty() || vehicle.username == "" || vehicle.username == "-" || vehicle.username == "NA"){
                txtUserName?.text = context.getString(R.string.NA)
            } else{
                txtUserName?.text = vehicle.username
            }

            // Both null and the placeholder values "", "-" and "NA" fall back to NA.
            if(vehicle.mobileno != null){
                if(vehicle.mobileno!!.isEmpty() || vehicle.mobileno == "" || vehicle.mobileno == "-" || vehicle.mobileno == "NA"){
                    txtMobileNo?.text = context.getString(R.string.NA)
                } else{
                    txtMobileNo?.text = vehicle.mobileno
                }
            } else{
                txtMobileNo?.text = context.getString(R.string.NA)
            }
            //Location
            txtLocation?.text = vehicle.location
            txtSpeed?.text = vehicle.speed
            txtACStatus?.text = vehicle.acstatus


            // Fuel level, temperature and duration below follow the same rule: null, "", "-" or
            // "NA" becomes the NA resource, and anything else is shown as it is.
            if(vehicle.fuellevel != null){
                if(vehicle.fuellevel == "" || vehicle.fuellevel == "-" || vehicle.fuellevel!!.equals("NA")){
                    txtFuelLevel?.text = context.getString(R.string.NA)
                }else{
                    txtFuelLevel?.text = "" + vehicle.fuellevel
                }
            }else{
                txtFuelLevel?.text = context.getString(R.string.NA)
            }

            if(vehicle.temperature != null){
                if(vehicle.temperature == "" || vehicle.temperature == "-" || vehicle.temperature!!.equals("NA")){
                    txtTemperature?.text = context.getString(R.string.NA)
                }else{
                    txtTemperature?.text = ""+vehicle.temperature
                }
            }else{
                txtTemperature?.text = context.getString(R.string.NA)
            }

            if(vehicle.duration != null){
                if(vehicle.duration == "" || vehicle.duration == "-" || vehicle.duration!!.equals("NA")){
                    txtDuration?.text = context.getString(R.string.NA)
                }else{
                    txtDuration?.text = ""+vehicle.duration
                }
            }else{
                txtDuration?.text = context.getString(R.string.NA)
            }

            // The comparison is case-sensitive, so "ON" shows on and "on" or "On" shows off.
            if (vehicle.ignition.trim() == "ON") {
                txtIgnition?.text = context.getString(R.string.on)
            } else {
                txtIgnition?.text = context.getString(R.string.off)
            }
            txtTrackTime?.text = vehicle.tracktime

        }



        /**
         * Sends the holder's current adapter position, not the position it was first bound at, so
         * the listener gets the index into the list as it stands now.
         */
        override fun onClick(view: View?) {

            if(view == itemView){
                if (recyclerViewOnItemClickListener != null){
                    recyclerViewOnItemClickListener!!.onItemClick(adapterPosition,view)
                }
            }

        }

    }

    fun setRecyclerViewItemClickLister(onRecyclerviewItemClickListener: RecyclerViewOnItemClickListener){
        recyclerViewOnItemClickListener = onRecyclerviewItemClickListener
    }

    /**
     * notifyDataSetChanged rebinds all visible rows, because no per-item change is worked out
     * between the old and new lists.
     */
    fun filterList(list: MutableList<DynamicModel>) {
        dynamiclist = list
        notifyDataSetChanged()
    }


}
