/*
 * Shows a list of Hotspot records in a RecyclerView, where tapping a row toggles three extra
 * areas. At most one row is open at a time, tracked by position. onCreateViewHolder inflates a
 * ViewHolder. onBindViewHolder fills its text through bind, then shows or hides the areas by
 * comparing the row's position with expandedPosition. A click changes that position and asks
 * RecyclerView to rebind both the old and the new row, which runs the same visibility logic again.
 */
package go.id.lapan.firehotspot

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

class HotspotHisListAdapter(private val items: List<Hotspot>, val context: Context)
    : RecyclerView.Adapter<HotspotHisListAdapter.ViewHolder>() {

    /**
     * The position of the open row, or -1 when no row is open; only the click listener changes it.
     */
    private var expandedPosition = -1
    /**
     * Set while binding the open row, so that a later click can also rebind that row and collapse
     * it.
     */
    private var previousExpandedPosition = -1

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater, parent)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Position taken at bind time, also used by the click listener
        val safePosition = holder.adapterPosition

        val hotspot: Hotspot = items[safePosition]

        // Example: with expandedPosition 2, only the row at position 2 shows its areas.
        val isExpanded = safePosition == expandedPosition

        holder.bind(hotspot)
        if(isExpanded){
            holder.expandArea1.visibility = View.VISIBLE
            holder.expandArea2.visibility = View.VISIBLE
            holder.expandArea3.visibility = View.VISIBLE
        }else{
            holder.expandArea1.visibility = View.GONE
            holder.expandArea2.visibility = View.GONE
            holder.expandArea3.visibility = View.GONE
        }

        holder.itemView.isActivated = isExpanded
        if (isExpanded)
            previousExpandedPosition = safePosition

        holder.itemView.setOnClickListener {
            // isExpanded is captured at bind time: tapping the open row stores -1, and tapping row
            // 5 stores 5. Either way, the previously open row and this row are rebound.
            expandedPosition = if (isExpanded) -1 else safePosition
            // Update the previous and current state
            notifyItemChanged(previousExpandedPosition)
            notifyItemChanged(safePosition)
        }

    }


    class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.hshis_list_layout, parent, false)) {
        /**
         * The text views are nullable and set with safe calls in bind, so an id missing from the
         * layout leaves that field unset.
         */
        private var mIDView: TextView? = itemView.findViewById<TextView>(R.id.id_view)
        private var mLintangView: TextView? = itemView.findViewById<TextView>(R.id.lintang_ls)
        private var mBujurView: TextView? = itemView.findViewById<TextView>(R.id.bujur_ls)
        private var mWaktuView: TextView? = itemView.findViewById<TextView>(R.id.waktu_ls)
        private var mSatelitView: TextView? = itemView.findViewById<TextView>(R.id.sat_ls)
        private var mConfLvlView: TextView? = itemView.findViewById<TextView>(R.id.cl_ls)
        private var mGSView: TextView? = itemView.findViewById<TextView>(R.id.sb_ls)
        private var mLokasiView: TextView? = itemView.findViewById<TextView>(R.id.loc_ls)
        var expandArea1: LinearLayout = itemView.findViewById(R.id.expandArea1)
        var expandArea2: LinearLayout = itemView.findViewById(R.id.expandArea2)
        var expandArea3: LinearLayout = itemView.findViewById(R.id.expandArea3)

        fun bind(hotspot: Hotspot) {
            mIDView?.text = hotspot.ids
            mBujurView?.text = hotspot.lon
            mLintangView?.text = hotspot.lat
            mWaktuView?.text = hotspot.waktu
            mSatelitView?.text = hotspot.satelit
            // Adds a percent sign, so "80" shows as "80%".
            mConfLvlView?.text = hotspot.conflvl + "%"
            mGSView?.text = hotspot.gs
            mLokasiView?.text = hotspot.lokasi
        }
    }
}
