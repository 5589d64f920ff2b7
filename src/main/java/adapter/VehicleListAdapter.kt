/*
 * Lists vehicles in the single_row_video_list layout with number, location and date, and hides the
 * card of any vehicle without a usable mdvrunitno. A hidden vehicle still counts in getItemCount
 * and keeps its position, so positions given to the click listener match indexes in vehivleList.
 * onCreateViewHolder creates the holders, onBindViewHolder fills them through bindItems, and row
 * clicks go to the listener given to setRecyclerViewItemClickLister. filterList swaps the backing
 * list and refreshes all rows.
 */
package adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.syrivan.fmsmdvr.R
import interfases.RecyclerViewOnItemClickListener
import model.VehicleStatus

class VehicleListAdapter(
    var vehivleList: MutableList<VehicleStatus>
) :
    RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder>() {
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.single_row_video_list,
                parent,
                false
            )
        return VehicleViewHolder(
            view,
            vehivleList
        )

    }


    inner class VehicleViewHolder(itemView: View, list: MutableList<VehicleStatus>) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var vehivleList = mutableListOf<VehicleStatus>()
        private var vehicle_number: TextView? = null
        private var vehicle_location: TextView? = null
        private var date: TextView? = null
        private var cardview: CardView? = null
        init {
            vehicle_number = itemView.findViewById(R.id.txt_vehicle_number_video_list)
            vehicle_location=itemView.findViewById(R.id.txt_vehicle_location_video_list)
            date=itemView.findViewById(R.id.txt_date_video_list)
            cardview = itemView.findViewById(R.id.live_video_list_card)
            vehivleList = list
        }

        fun bindItems(vehicleDetail: VehicleStatus, pos: Int) {
            // Vehicles without an MDVR unit are hidden from the list
            if (vehicleDetail.mdvrunitno == null || vehicleDetail.mdvrunitno!!.isEmpty() || vehicleDetail.mdvrunitno!!.isBlank() || vehicleDetail.mdvrunitno == "null") {
                cardview?.visibility = View.GONE
            } else {
                Log.d("Vehicleadapter", vehicleDetail.mdvrunitno!!)
                vehicle_number?.text = vehicleDetail.vehicleno
                vehicle_location?.text= vehicleDetail.location
                date?.text=vehicleDetail.datetime
                cardview?.visibility = View.VISIBLE
           }
           // The click listener is set again on every bind, including rows whose card is hidden.
           itemView.setOnClickListener(this)
        }

        /**
         * Logs every click, then forwards only whole-row clicks when a listener is set, using the
         * holder's current adapterPosition.
         */
        override fun onClick(view: View) {
            Log.d("vehiclelist","clicked------------------")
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

    override fun getItemCount(): Int {
        Log.d("VehivcleAdapter", "" + vehivleList.size)
        return vehivleList.size
    }

    /**
     * Replaces the list and redraws every row, and the mdvrunitno hiding rule is applied again as
     * the rows rebind.
     */
    fun filterList(list: MutableList<VehicleStatus>) {
        vehivleList = list
        notifyDataSetChanged()
    }
}
