/*
 * Shows one selected hotspot on a hybrid Google map together with nearby hotspots fetched from a
 * server, drawn as red dots whose shade depends on their date, and lists them in a RecyclerView
 * inside a sliding-up panel. onCreate wires the filter buttons and asks for the map; onMapReady
 * centres on the coordinates in idhs, adds the default marker and calls updateData. updateData
 * builds a GET query from idhs and the button labels; on success markerAdd fills hotspots,
 * colorGen sets the colour scale and detIcon draws each marker. Marker and map clicks share
 * hotspots, lastClicked and lastDate to move the chosen hotspot to row 0, highlight it and later
 * restore it.
 */
package go.id.lapan.firehotspot

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.app.NavUtils
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonArrayRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import org.json.JSONArray

/**
 * The activity is its own map-ready, map-click and marker-click callback; onMapReady registers the
 * map click listener and markerAdd registers the marker click listener.
 */
class DetailHotspot : AppCompatActivity(), OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    lateinit var mMap: GoogleMap
    lateinit var recView: RecyclerView
    private lateinit var lastLocation: Location
    /**
     * Filled by markerAdd, read by colorGen, detIcon callers and the list adapter, and reordered
     * in place by onMarkerClick, which swaps the tapped hotspot into index 0.
     */
    private val hotspots = ArrayList<Hotspot>()
    /**
     * The hotspot marker currently drawn with the highlight hue, so its dated icon can be restored
     * later.
     */
    private var lastClicked: Marker? = null
    private lateinit var progbar: ProgressBar
    /**
     * Red units subtracted per day of age, set by colorGen; detIcon needs it non-null, so colorGen
     * must run before any icon is drawn.
     */
    private  var dif:Double? = null
    /**
     * Date part of the first hotspot when colorGen ran; each other date's age is counted from it.
     */
    private var defDate:String? = null
    /**
     * Non-null only while a hotspot marker is highlighted; holds that hotspot's date so detIcon
     * can redraw its normal icon.
     */
    private var lastDate: String? = null
    lateinit var sldLayout: SlidingUpPanelLayout
    /**
     * Comma-separated extra: field 1 is latitude, 2 longitude, 3 the confidence class and 4 the
     * time sent as deftime.
     */
    private lateinit var idhs:String



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_hotspot)
        val myToolbar = findViewById<Toolbar>(R.id.ntoolbar)
        myToolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(myToolbar)
        // Get a support ActionBar corresponding to this toolbar
        val ab = supportActionBar
        // Enable the Up button
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map_detail) as SupportMapFragment
        mapFragment.getMapAsync(this)
        val rt :Button = findViewById(R.id.rangeTime)
        // The time-range and radius pickers offer indexes 0 to 2, so three choices; the confidence
        // picker offers 0 to 99.
        rt.setOnClickListener {selectPick("rangeTime", 2)}
        val rd :Button = findViewById(R.id.radius)
        rd.setOnClickListener {selectPick("radius",2)}
        val cf : Button = findViewById(R.id.confidence)
        cf.setOnClickListener{selectPick("clvl", 99)}
        val recyclerView : RecyclerView = findViewById(R.id.hsList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        idhs = intent.getStringExtra(IDHS)
        sldLayout = findViewById(R.id.sliding_layout)
        recView = findViewById(R.id.hsList)
        progbar = findViewById(R.id.fetching)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                NavUtils.navigateUpFromSameTask(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Closes the activity directly, unlike the toolbar Up button, which navigates to the parent
     * task.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Shows the my-location layer only when fine location is already granted; otherwise it only
     * asks, and the layer stays off for this map.
     */
    private fun setUpNav() {
        if (ActivityCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                    LOCATION_PERMISSION_REQUEST_CODE)
        } else {
            mMap.isMyLocationEnabled = true
        }

        // Runs whether or not the permission was granted; the listener fires only on success and
        // keeps the previous value when the location is null.
        fusedLocationClient.lastLocation.addOnSuccessListener(this
        ) { location ->
            // Got last known location. In some rare situations this can be null.
            if (location != null) {
                lastLocation = location
            }
        }
    }


    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.mapType = GoogleMap.MAP_TYPE_HYBRID
        // The map starts centred on the selected hotspot at zoom 11.
        val defLat = idhs.split(",")[1].toDouble()
        val defLon = idhs.split(",")[2].toDouble()
        val deflatlng = LatLng(defLat, defLon)
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(deflatlng, 11f))
        setUpNav()
        if (::mMap.isInitialized) {
            // The default marker is added at once so it shows while the request runs; both
            // updateData callbacks clear the map and add it again.
            addDefMarker()
            updateData()
        } else {
            Toast.makeText(this, "Network Error", Toast.LENGTH_LONG).apply {
                setGravity(Gravity.BOTTOM,0, dpsToPixels(this@DetailHotspot, 70))
                show()
            }
        }
        mMap.setOnMapClickListener(this)

    }

    private fun addDefMarker() {
        val defLat = idhs.split(",")[1].toDouble()
        val defLon = idhs.split(",")[2].toDouble()
        val deflatlng = LatLng(defLat, defLon)
        val defm = MarkerOptions().position(deflatlng)
        // Field 3 is the confidence class the main list shows; the hue is the one MapsActivity
        // gives a selected marker of that class: 100 minus 90, 50 or 10.
        val cl = idhs.split(",")[3]
        val hueShift = if (cl == "High") 90f else if (cl == "Medium") 50f else 10f
        defm.icon(BitmapDescriptorFactory.defaultMarker(100f-hueShift))
        mMap.addMarker(defm)
    }

    /**
     * Acts only when a hotspot is highlighted; a tap on empty map then undoes what onMarkerClick
     * set up.
     */
    override fun onMapClick(p0: LatLng?) {
        if (lastDate != null) {
            mMap.setPadding(0,0,0,0)
            // Uses the stored date, since the marker itself keeps no date, to rebuild the same red
            // icon markerAdd gave it.
            val bmp = detIcon(lastDate!!)
            lastClicked?.setIcon(BitmapDescriptorFactory.fromBitmap(bmp))
            lastDate = null
            sldLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            // Posting defers the click on row 0, the row the tapped hotspot was moved to, until
            // after the current click handling.
            Handler().postDelayed({
                recView.findViewHolderForAdapterPosition(0)?.itemView?.performClick()
            }, 1)
        }
    }

    /**
     * Centres on the tapped marker and, for hotspot markers, swaps that hotspot into row 0,
     * activates the row and anchors the panel to fit it.
     */
    override fun onMarkerClick(mark: Marker?): Boolean {
        val myZoom = mMap.cameraPosition.zoom
        // Zooms in to at least 12 but never zooms out: at 9 it goes to 12, at 15 it stays at 15.
        val zoom = if (myZoom >= 12f) myZoom else 12f
        // Bottom padding of 90 dp keeps the centred marker above the panel's collapsed strip.
        mMap.setPadding(0,0,0, dpsToPixels(this@DetailHotspot, 90))
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mark!!.position, zoom))
        if (lastDate != null) {
            val bmp = detIcon(lastDate!!)
            lastClicked?.setIcon(BitmapDescriptorFactory.fromBitmap(bmp))
        }
        // Only markers created in markerAdd carry a tag; the default marker has none, so tapping
        // it just moves the camera.
        if (mark.tag != null) {
            // Finds the tapped hotspot by id; with duplicate ids the first match is used.
            val ldex = hotspots.indexOfFirst{
                it.ids   == mark.tag
            }
            // Swaps the entries at 0 and ldex and notifies both rows; with ldex 4, the old row 0
            // hotspot moves to row 4. The order is not restored afterwards.
            val ubah0 = hotspots.get(0)
            val ubahk = hotspots.get(ldex)
            hotspots.set(0, ubahk)
            findViewById<RecyclerView>(R.id.hsList).adapter?.notifyItemChanged(0)
            hotspots.set(ldex, ubah0)
            findViewById<RecyclerView>(R.id.hsList).adapter?.notifyItemChanged(ldex)
            recView.scrollToPosition(0)
            // The 20 ms delay lets the RecyclerView scroll to and rebind row 0 before its view holder is read.
            // The nested 500 ms delay lets the row settle before its height is measured.
            Handler().postDelayed({
                val activated = recView.findViewHolderForAdapterPosition(0)?.itemView?.isActivated!!
                if (!activated) {
                    recView.findViewHolderForAdapterPosition(0)?.itemView?.performClick()
                }
                Handler().postDelayed({
                    // Row height plus 50 dp as a fraction of screen height: a 300 px row plus 100
                    // px on a 2000 px screen gives anchor 0.2.
                    val panelHeight = recView.findViewHolderForAdapterPosition(0)?.itemView?.height!!.toFloat()+ dpsToPixels(this@DetailHotspot, 50)
                    val anchorp = panelHeight/this@DetailHotspot.resources.displayMetrics.heightPixels
                    sldLayout.setAnchorPoint(anchorp)
                    sldLayout.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
                }, 500)


            }, 20)

            lastClicked = mark
            // Index 0 now holds the tapped hotspot, so its date is the one to restore later.
            lastDate = hotspots[0].waktu.split(" ")[0]
            mark.setIcon(BitmapDescriptorFactory.defaultMarker(10f))
        }
        // Returning true consumes the tap, so the map does not apply its own marker-click camera
        // move or info window.
        return true
    }

    /**
     * Opens a dialog with one NumberPicker; the tipe string picks the title, the labels and which
     * button gets the result.
     */
    private fun selectPick(tipe: String, maxValue: Int) {
        val dialogBuilder = AlertDialog.Builder(this@DetailHotspot)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.area_dialog, null)
        val sPic: NumberPicker = dialogView.findViewById(R.id.select_picker)
        var strfill = arrayOf<String>()
        if (tipe == "rangeTime") {
            strfill = resources.getStringArray(R.array.timerange_array)
            dialogBuilder.setTitle("Select Time Range")
        } else if (tipe == "radius") {
            strfill = resources.getStringArray(R.array.radius_array)
            dialogBuilder.setTitle("Select Radius")
        } else {
            dialogBuilder.setTitle("Select Confidence Level")
        }
        dialogBuilder.setView(dialogView)
        // maxValue is the highest index. The time-range and radius arrays need at least maxValue + 1
        // entries to fill the picker. The confidence picker shows plain numbers 0 to 99.
        sPic.maxValue = maxValue
        sPic.minValue = 0
        if (tipe == "rangeTime" || tipe == "radius") {
            sPic.displayedValues = strfill
        }
        // The chosen label becomes the button text, and updateData reads the filters back from
        // those texts, so button text is the only place the filter lives.
        dialogBuilder.setPositiveButton("Done", { dialog, whichButton ->
            if (tipe == "rangeTime") {
                findViewById<Button>(R.id.rangeTime).text =
                        strfill[sPic.value]
            } else if (tipe == "radius") {
                findViewById<Button>(R.id.radius).text =
                        strfill[sPic.value]
            } else {
                findViewById<Button>(R.id.confidence).text =
                        ">" + sPic.value.toString()
            }
            // Every Done refetches, even when the value is unchanged; Cancel leaves buttons and
            // data as they were.
            updateData()
        })
        dialogBuilder.setNegativeButton("Cancel", { dialog, whichButton ->
        })
        val b = dialogBuilder.create()
        b.show()

    }
    /**
     * Converts dp to pixels and truncates: 70 dp at density 2.625 is 183.75, returned as 183.
     */
    fun dpsToPixels(activity: Activity, dps:Int):Int{
        val r = activity.resources
        return TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        dps.toFloat(),
                        r.getDisplayMetrics()).toInt()
    }

    /**
     * Parses both yyyy-MM-dd strings and returns fdate minus edate in whole days, positive when
     * fdate is later; a start seven days after the end gives 7.
     */
    private fun dateDiff(fdate: String, edate: String):Long {
        val myFormat = "yyyy-MM-dd"
        val sdf = java.text.SimpleDateFormat(myFormat)
        val dateS = sdf.parse(fdate)
        val dateE = sdf.parse(edate)
        // TimeUnit.convert drops any remainder, so a gap under a full day counts as 0.
        return java.util.concurrent.TimeUnit.DAYS.convert(dateS.time-dateE.time, java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    /**
     * Reads the first and last entries, so the caller calls it only when hotspots is not empty.
     */
    private fun colorGen() {
        defDate = hotspots[0].waktu.split(" ")[0]
        val perbedaan = dateDiff(defDate!!, hotspots.last().waktu.split(" ")[0])
        val colorDIv = 255.toDouble()-10.toDouble()
        // Spreads 245 red steps over the day span. Seven days gives 35 per day, so the last date
        // gets 255 - 245 = 10. A single date has no span and stays at 255.
        dif = if (perbedaan == 0L) 0.0 else colorDIv/perbedaan.toDouble()
    }

    /**
     * Returns a copy of the drawable resource as a bitmap painted in one solid colour.
     */
    private fun chMarkerColor(icon:Int, nColor:String): Bitmap {
        val vectorDrawable = ContextCompat.getDrawable(this,icon)
        // mutate gives this drawable its own state, so the colour filter does not change other
        // users of the same resource.
        vectorDrawable!!.mutate()
        // SRC_IN keeps the drawable's alpha and replaces its colour, so the shape stays and only
        // the tint changes.
        vectorDrawable.colorFilter = PorterDuffColorFilter(Color.parseColor(nColor), PorterDuff.Mode.SRC_IN)
        // A drawable with no intrinsic size gets a 1 by 1 bitmap, since createBitmap rejects zero
        // sizes.
        val bitmap = if ((vectorDrawable.intrinsicWidth <= 0) || (vectorDrawable.intrinsicHeight <= 0)){
            Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888)
        }
        else{
            Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)}
        val canvas = Canvas(bitmap)
        vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
        vectorDrawable.draw(canvas)
        return bitmap
    }

    /**
     * Shade is 255 minus age times dif, put into the red channel: with dif 35 and an age of 3
     * days, 255 - 105 = 150, hex 96, colour #960000.
     */
    private fun detIcon(ndate: String):Bitmap {
        val aDif = dateDiff(defDate.toString(), ndate)
        val aDec = (255-(aDif*dif!!)).toInt()
        val aHex = aDec.toString(16).padStart(2, '0')

        val nColor = "#$aHex"+"0000"
        val nIC = chMarkerColor(R.mipmap.kuning128, nColor)
        // Every hotspot icon is scaled to 8 by 8 dp without filtering.
        return Bitmap.createScaledBitmap(nIC, dpsToPixels(this@DetailHotspot, 8), dpsToPixels(this@DetailHotspot, 8), false)
    }

    /**
     * Rebuilds hotspots from the response, then draws one tagged marker per hotspot and gives the
     * list a new adapter.
     */
    private fun markerAdd(jsnresp: JSONArray) {
        // The marker listener is set only once data arrives, so taps before the first response get
        // the map's default behaviour.
        mMap.setOnMarkerClickListener(this)
        hotspots.clear()
        for (i in 0..jsnresp.length()-1) {
            val jsonob = jsnresp.optJSONObject(i)
            val id1 :String = jsonob.optString("id")
            val long1 :String = jsonob.optString("lon")
            val lat1 :String = jsonob.optString("lat")
            // Date, satellite time and UTC are joined with spaces; the first space-separated token
            // is the date that colorGen, detIcon and onMarkerClick read.
            val waktu1 :String = jsonob.optString("date")+" "+jsonob.optString("satime")+" UTC"
            val conv :String = jsonob.optString("fdc")
            val satel :String = jsonob.optString("sat")
            val satUp = satel.toUpperCase()
            val lokasi :String = jsonob.optString("lokasi")
            val brich = "SB "+ jsonob.optString("sb")
            // SNPP and NOAA20 are labelled VIIRS; every other satellite code is labelled MODIS.
            val spesifikSatelit = if (satUp == "SNPP" || satUp == "NOAA20") "$satUp/VIIRS" else "$satUp/MODIS"
            val lowcas = lokasi.toLowerCase()
            // Capitalises after each comma and then after each space: "x,y z" becomes "X, Y z" and
            // then "X, Y Z".
            val lowSplEminU = lowcas.split(',').joinToString(", ") { it.capitalize() }
            val lowSplSpUpc = lowSplEminU.split(' ').joinToString(" ") { it.capitalize() }
            hotspots.add(
                    Hotspot(
                            id1,
                            lat1,
                            long1,
                            waktu1,
                            spesifikSatelit,
                            conv,
                            brich,
                            lowSplSpUpc
                    )
            )
        }
        // colorGen must set defDate and dif before detIcon runs in the loop below.
        if (hotspots.isNotEmpty()) colorGen()
        for (i in 0..jsnresp.length()-1) {
            val ihs = detIcon(hotspots[i].waktu.split(" ")[0])
            val markr = mMap.addMarker(MarkerOptions().position(LatLng(hotspots[i].lat.toDouble(), hotspots[i].lon.toDouble())).icon(BitmapDescriptorFactory.fromBitmap(ihs)))
            // The id tag is how onMarkerClick finds the hotspot behind a tapped marker.
            markr.tag = hotspots[i].ids
        }
        // The adapter is recreated on every fetch and gets the same list that onMarkerClick later
        // reorders.
        findViewById<RecyclerView>(R.id.hsList).adapter = HotspotHisListAdapter(hotspots, this@DetailHotspot)

    }



    /**
     * Sends the filter query; both callbacks redraw the map, so only markers from the latest
     * response remain.
     */
    private fun updateData() {
        // Any highlighted marker is removed by the coming map clear, so the selection is dropped
        // first.
        lastDate = null
        progbar.visibility = View.VISIBLE
        val nlat = idhs.split(",")[1]
        val nlon = idhs.split(",")[2]
        val ntime = idhs.split(",")[4]
        // Labels have whitespace removed and are lowercased before going into the query, so "X Y"
        // is sent as "xy".
        val timer = findViewById<Button>(R.id.rangeTime).text.replace("""\s""".toRegex(), "").toLowerCase()
        val radius = findViewById<Button>(R.id.radius).text.replace("""\s""".toRegex(), "").toLowerCase()
        // Strips the ">" that selectPick adds, so ">50" is sent as 50.
        val cVal = findViewById<Button>(R.id.confidence).text.replace(""">""".toRegex(), "")


        val bsurl = "http://modis-catalog.example/monitoring/hotspot/gethishs?"
        val rangeWT = "timerng="+timer
        val radm = "&radius="+radius
        val cval = "&conflvl="+cVal
        val latv = "&deflat="+nlat
        val lonv = "&deflon="+nlon
        val tims = "&deftime="+ntime
        val combo = bsurl+rangeWT+radm+cval+latv+lonv+tims
        println(combo)
        val jsonRequest = JsonArrayRequest(Request.Method.GET, combo, null,
                Response.Listener<JSONArray> { response ->
                    if (response != null) {
                        // Clearing first removes the previous markers before the default marker
                        // and the new hotspots are added.
                        mMap.clear()
                        addDefMarker()
                        markerAdd(response)
                        progbar.visibility = View.GONE
                    }
                },
                Response.ErrorListener { error ->
                    println("wah error iki")
                    mMap.clear()
                    addDefMarker()
                    progbar.visibility = View.GONE
                    // On failure the list data is emptied as well, so no stale hotspot is left for
                    // a marker tap.
                    hotspots.clear()
                    var warningToast = Toast.makeText(this@DetailHotspot, "No Hotspot Found", Toast.LENGTH_LONG)
                    // In Volley NoConnectionError is a subclass of NetworkError, so it must be
                    // tested first; errors matching no branch show "No Hotspot Found".
                    if (error is NoConnectionError) {
                        warningToast = Toast.makeText(this@DetailHotspot, "Connection Error", Toast.LENGTH_LONG)
                    } else if (error is ServerError) {
                        warningToast = Toast.makeText(this@DetailHotspot, "Server Error", Toast.LENGTH_LONG)
                    } else if (error is TimeoutError) {
                        warningToast = Toast.makeText(this@DetailHotspot, "Timeout Error", Toast.LENGTH_LONG)
                    } else if (error is NetworkError) {
                        warningToast = Toast.makeText(this@DetailHotspot, "Network Error", Toast.LENGTH_LONG)
                    }
                    warningToast.setGravity(Gravity.BOTTOM,0, dpsToPixels(this@DetailHotspot, 70))
                    warningToast.show()
                }

        )
        // Each attempt waits up to 10 seconds, with Volley's default retry count and backoff.
        jsonRequest.retryPolicy = DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        ConnectionSingleton.getInstance(this@DetailHotspot).addToRequestQueue(jsonRequest)
    }


    companion object {
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1
    }
}
