package interfases

import android.view.View

/**
 * Row click callback of the list adapters: the holder's adapter position and the clicked row view.
 */
interface RecyclerViewOnItemClickListener {
    fun onItemClick(position: Int, view: View)
}
