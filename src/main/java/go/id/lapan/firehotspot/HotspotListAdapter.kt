/*
 * Binds a list of Hotspot records into RecyclerView rows, where at most one row is expanded at a
 * time to show four extra areas and three action buttons. The adapter keeps the expanded row in
 * expandedPosition. A row tap changes it and asks the RecyclerView to rebind both the previously
 * expanded row and the tapped one, so onBindViewHolder redraws them. Each ViewHolder fills its
 * text views in bind. Its buttons later read those same texts back to build a share message, the
 * detail-screen extra or a map query, so they act on whatever hotspot was last bound to that row.
 */
package go.id.lapan.firehotspot

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The items list is stored by reference and read by position on every bind. If a caller reorders
 * it, as MapsActivity does when it swaps a tapped marker's hotspot to index 0, that caller must
 * notify the positions that changed.
 */
class HotspotListAdapter(val items: List<Hotspot>, val context: Context)
    : RecyclerView.Adapter<HotspotListAdapter.ViewHolder>() {

    /**
     * -1 means no row is expanded, because no adapter position is negative.
     */
    private var expandedPosition = -1 //just default
    /**
     * Holds the row last bound as expanded, so the next tap can rebind it and collapse it.
     */
    private var previousExpandedPosition = -1

    override fun getItemCount(): Int = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
            = ViewHolder(LayoutInflater.from(parent.context), parent)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The holder's current adapter position chooses both the hotspot shown and whether this
        // row matches expandedPosition.
        val posisi = holder.adapterPosition
        val isExpanded = posisi == expandedPosition
        holder.bind(items[posisi])
        if (isExpanded) {
            holder.expandArea.visibility = View.VISIBLE
            holder.expandArea1.visibility = View.VISIBLE
            holder.expandArea2.visibility = View.VISIBLE
            holder.expandArea3.visibility = View.VISIBLE
        } else {
            holder.expandArea.visibility = View.GONE
            holder.expandArea1.visibility = View.GONE
            holder.expandArea2.visibility = View.GONE
            holder.expandArea3.visibility = View.GONE
        }
        // The activated state mirrors expansion; MapsActivity reads it to decide whether the first
        // row still needs a click.
        holder.itemView.isActivated = isExpanded
        if (isExpanded) {
            previousExpandedPosition = posisi
        }
        // The listener captures isExpanded and posisi from this bind, so a tap collapses an
        // expanded row and expands a collapsed one. Example: if row 2 is expanded and row 5 is
        // tapped, expandedPosition becomes 5 and rows 2 and 5 are rebound. Row 2 then collapses,
        // and row 5 expands and becomes previousExpandedPosition. Tapping row 5 again sets
        // expandedPosition to -1 and rebinds row 5.
        holder.itemView.setOnClickListener {
            expandedPosition = if (isExpanded) -1 else posisi
            notifyItemChanged(previousExpandedPosition)
            notifyItemChanged(posisi)
        }
    }

    /**
     * The text views are held as nullable and read with safe calls. The expand areas and buttons
     * are non-null, so the row layout must contain them.
     */
    class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
            RecyclerView.ViewHolder(inflater.inflate(R.layout.hs_list_layout, parent, false)){

        private var mIDView: TextView? = itemView.findViewById(R.id.id_view)
        private var mBujurView: TextView? = itemView.findViewById(R.id.bujur_ls)
        private var mLintangView: TextView? = itemView.findViewById(R.id.lintang_ls)
        private var mWaktuView: TextView? = itemView.findViewById(R.id.waktu_ls)
        private var mSatelitView: TextView? = itemView.findViewById(R.id.sat_ls)
        private var mConfLvlView: TextView? = itemView.findViewById(R.id.cl_ls)
        private var mGSView: TextView? = itemView.findViewById(R.id.sb_ls)
        private var mLokasiView: TextView? = itemView.findViewById(R.id.loc_ls)

        var expandArea: LinearLayout
        var expandArea1: LinearLayout
        var expandArea2: LinearLayout
        var expandArea3: LinearLayout

        private var shareBtn: Button
        private var detBtn: Button
        private var destBtn: Button

        init {
            expandArea = itemView.findViewById(R.id.expandArea)
            expandArea1 = itemView.findViewById(R.id.expandArea1)
            expandArea2 = itemView.findViewById(R.id.expandArea2)
            expandArea3 = itemView.findViewById(R.id.expandArea3)

            shareBtn = itemView.findViewById(R.id.share)
            // Builds a plain-text message with the id, time, confidence and location, adds a map
            // search link made from the latitude and longitude, and sends it through the system
            // chooser so the user picks the target app.
            shareBtn.setOnClickListener {
                var lintang = mLintangView?.text.toString()
                var bujur = mBujurView?.text.toString()

                var shareMess = "Hotspot " + mIDView?.text.toString() + "\nWaktu: " +
                        mWaktuView?.text.toString() + "\nT. Kepercayaan: " +
                        mConfLvlView?.text.toString() + "\nLokasi: " +
                        mLokasiView?.text.toString()

                var gmapslink = "https://www.google.com/maps/search/?api=1&query="+lintang+","+bujur

                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, shareMess+"\n"+gmapslink)
                    type = "text/plain"
                }
                parent.context.startActivity(Intent.createChooser(sendIntent, "Share via"))
            }

            detBtn = itemView.findViewById(R.id.detail)
            // Packs five fields into one comma-joined string in this order: id, latitude,
            // longitude, confidence and date. It then opens DetailHotspot with that string under
            // the IDHS extra.
            detBtn.setOnClickListener {
                System.out.println("tombol detail dipencet")
                var id_hs = mIDView?.text.toString()
                var lintang = mLintangView?.text.toString()
                var bujur = mBujurView?.text.toString()
                // Strips percent signs, so a confidence text of "85%" is sent as "85".
                var confl = mConfLvlView?.text?.replace("%".toRegex(), "")
                // Keeps only the text before the first space, which is the date part of the time
                // that markerAdd builds as date, time and " UTC".
                var waktu = mWaktuView?.text?.split(" ")!!.get(0)

                var message = id_hs + "," + lintang + "," + bujur + "," + confl + "," + waktu

                var intent = Intent(parent.context, DetailHotspot::class.java).apply {
                    putExtra(IDHS, message)
                }
                parent.context.startActivity(intent)
            }

            destBtn = itemView.findViewById(R.id.navigate)
            // Opens a geo query at the row's coordinates, labelled Hotspot. The intent is
            // restricted to the Google Maps app package, so it only works where that app can
            // handle it.
            destBtn.setOnClickListener {
                var lintang = mLintangView?.text.toString()
                var bujur = mBujurView?.text.toString()
                val gmmIntentUri = Uri.parse("geo:0,0?q=$lintang,$bujur(Hotspot)")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                mapIntent.setPackage("com.google.android.apps.maps")
                parent.context.startActivity(mapIntent)
            }
        }

        /**
         * Copies the hotspot's string fields straight into the views. The button handlers read
         * these texts back, so what is shown here is what gets shared, detailed or navigated to.
         */
        fun bind(hotspot:Hotspot){
            mIDView?.text = hotspot.ids
            mBujurView?.text = hotspot.lon
            mLintangView?.text = hotspot.lat
            mWaktuView?.text = hotspot.waktu
            mSatelitView?.text = hotspot.satelit
            mConfLvlView?.text = hotspot.conflvl
            mGSView?.text = hotspot.gs
            mLokasiView?.text = hotspot.lokasi
        }
    }
}
