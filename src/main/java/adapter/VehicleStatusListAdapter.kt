package adapter

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrivan.fmsmdvr.HomeActivity
import com.syrivan.fmsmdvr.R

import interfases.RecyclerViewOnItemClickListener

/**
 * The list is kept by reference, so changes made by the caller show only after a notify call.
 */
class VehicleStatusListAdapter(
    var vehivlestatusList: java.util.ArrayList<HashMap<String, String>>
) :
    RecyclerView.Adapter<VehicleStatusListAdapter.VehiclestatusViewHolder>() {

    //the recyclerview onitemclicklistener
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? = null

    inner class VehiclestatusViewHolder(itemView: View, vehivlestatusList: java.util.ArrayList<HashMap<String, String>>) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        //the list and the view objects
        var vehivlestatusList: ArrayList<HashMap<String, String>>
        private var lstTxtStatus: TextView?
        private var lstTxtNoOfVehicle: TextView?
        private var btnListColor: TextView?

        //initializes the view objects
        init {
            this.vehivlestatusList = vehivlestatusList
            this.lstTxtStatus = itemView.findViewById(R.id.lstTxtStatus)
            this.lstTxtNoOfVehicle = itemView.findViewById(R.id.lstTxtNoOfVehicle)
            this.btnListColor = itemView.findViewById<View>(R.id.btnListColor) as TextView?
        }

        //this method is binding the status detail to the textviews
        fun bindItems(vehicleStatusDetail: HashMap<String, String>) {
            // If "statusNames" or "value" is missing, the map returns null and the text view shows
            // empty.
            lstTxtStatus?.setText(vehicleStatusDetail["statusNames"])
            lstTxtNoOfVehicle?.text = vehicleStatusDetail["value"]
            // Color.parseColor throws if "color" is missing or not a color string such as
            // "#RRGGBB", so every row map needs a parseable "color" entry. The bar and the count
            // share that one color.
            btnListColor?.setBackgroundColor(Color.parseColor(vehicleStatusDetail["color"]))
            lstTxtNoOfVehicle?.setBackgroundColor(Color.parseColor(vehicleStatusDetail["color"]))
            // The holder itself is the click handler, so onClick below receives itemView as v.
            itemView.setOnClickListener(this)
        }

        //this method is called when ther user performs click action on one of the items
        override fun onClick(v: View?) {
            // adapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being removed,
            // and that value is passed on unchanged.
            if (v == itemView && recyclerViewOnItemClickListener != null) {
                recyclerViewOnItemClickListener!!.onItemClick(
                    adapterPosition,
                    v
                )
            }
        }
    }

    //this method is actually inflating the custom layout and returns the custom holder
    //with the inflated view passed as parameter
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehiclestatusViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.singlerowgraphlistitems, parent, false)
        return VehiclestatusViewHolder(view, vehivlestatusList)
    }

    //binding the view holder with an object
    override fun onBindViewHolder(holder: VehiclestatusViewHolder, position: Int) {
        holder.bindItems(vehivlestatusList[position])
    }

    //this method is giving the size of the list
    override fun getItemCount(): Int {
        // RecyclerView calls this often, so this line logs on every layout pass.
        Log.d("VehistatuslistAdapter", "" + vehivlestatusList.size)
        return vehivlestatusList.size
    }

    //our own recycler view onitemclickListener
    fun setRecyclerViewItemClickLister(onRecyclerviewItemClickListener: HomeActivity) {
        this.recyclerViewOnItemClickListener = onRecyclerviewItemClickListener
    }
}
