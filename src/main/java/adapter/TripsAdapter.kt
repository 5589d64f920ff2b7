/*
 * Shows trip records as rows of the singlerowtriplist layout, each with start and off times, from
 * and to places, distance and duration. onCreateViewHolder builds a TripViewHolder that finds its
 * views and registers itself as the row's click listener. onBindViewHolder fills that holder from
 * tripslist at the given position. Clicks reach the listener set through
 * setRecyclerViewItemClickLister, with the row's adapter position.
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
import interfases.RecyclerViewOnItemClickListener
import model.Trips

class TripsAdapter(
    var context: Context,
    var tripslist: MutableList<Trips>
) :
    RecyclerView.Adapter<TripsAdapter.TripViewHolder>() {
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.singlerowtriplist,
                parent,
                false
            )
        return TripViewHolder(
            view,
            tripslist
        )

    }

    override fun getItemCount(): Int {
        return tripslist.size
    }

    override fun onBindViewHolder(holder: TripViewHolder, position: Int) {
        holder.bindItem(tripslist[position])
    }


    inner class TripViewHolder(itemView: View, list: MutableList<Trips>) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var tripList = mutableListOf<Trips>()
        private var start_date: TextView? = null
        private var end_date: TextView? = null
        private var from_place: TextView? = null
        private var to_place: TextView? = null
        private var distance: TextView? = null
        private var duration: TextView? = null

        /**
         * The click listener is attached here in init, so it is set once per holder rather than on
         * every bind.
         */
        init {
            start_date = itemView.findViewById(R.id.txtStartDate)
            end_date = itemView.findViewById(R.id.txtOffDate)
            from_place = itemView.findViewById(R.id.txtFromPlace)
            to_place = itemView.findViewById(R.id.txtToPlace)
            distance = itemView.findViewById(R.id.txtDistance)
            duration = itemView.findViewById(R.id.txtDurationDashboardList)
            tripList = list
            itemView.setOnClickListener(this)
        }

        /**
         * Distance gets a " Km" suffix, so 12.5 becomes "12.5 Km". A null tripduration shows the
         * NA string, while an empty string is shown as it is.
         */
        fun bindItem(trip: Trips) {
            start_date?.text = trip.ignitionstartdatetime
            end_date?.text = trip.ignitionoffdatetime
            from_place?.text = trip.fromplace
            to_place?.text = trip.toplace
            distance?.text = trip.travelleddist.toString() + " Km"
            if (trip.tripduration == null) {
                duration?.text = context.getString(R.string.NA)
            } else {
                duration?.text = trip.tripduration
            }

            // Logs the distance TextView object, not the distance value.
            Log.d("VehivcleAdapter", "&&&&&&&&&&&&& distavnce  " + distance)
        }

        /**
         * Forwards only clicks on the whole row, and only after a listener has been set.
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
}
