/*
 * Shows fire hotspots on a hybrid map with a sliding list panel, loaded from a web service
 * filtered by area, time range and confidence level. Each of the three filter buttons holds its
 * current choice as its own text. selectPick and showDatePicker rewrite that text and call
 * updateData. updateData parses the button texts into query parameters and sends a Volley JSON
 * array request. On success, markerAdd draws a marker and a tinted circle for each hotspot and
 * rebuilds the list adapter. A marker tap goes to onMarkerClick, which swaps that hotspot to the
 * top of the shared hotspots list, expands its row and anchors the panel; a map tap undoes the
 * highlight through lastClicked and lastCL. mMap must be set by onMapReady before updateData or
 * any map handler runs.
 */
package go.id.lapan.firehotspot

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.DatePicker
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
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import org.json.JSONArray
import org.json.JSONObject

/**
 * Intent extra key under which the adapter's detail button passes its comma-joined string to
 * DetailHotspot.
 */
const val IDHS = "go.id.lapan.firehotspot.MESSAGE"

class MapsActivity : AppCompatActivity(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {
    lateinit var mMap: GoogleMap
    lateinit var sldLayout: SlidingUpPanelLayout
    lateinit var recView: RecyclerView
    lateinit var progbar: ProgressBar
    private lateinit var drawerLayout: DrawerLayout
    /**
     * Assigned only when the location provider returns a non-null last location.
     */
    private lateinit var lastLocation: Location
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * The marker currently drawn with the highlighted default icon; its small icon is restored on
     * the next marker or map tap.
     */
    private var lastClicked: Marker? = null
    /**
     * Confidence label of the highlighted marker. Null means nothing is highlighted, and
     * onMapClick uses that to decide whether there is anything to undo.
     */
    private var lastCL: String? = null
    /**
     * Backing list shared with HotspotListAdapter. markerAdd clears and refills it, and
     * onMarkerClick reorders it in place.
     */
    private val hotspots = mutableListOf<Hotspot>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)

        val toolbar = findViewById<Toolbar>(R.id.ntoolbar)
        toolbar.setTitleTextColor(Color.WHITE) // title color
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu) // navigation icon don't make white or not visible
        drawerLayout = findViewById(R.id.drawer_layout)
        val navView = findViewById<NavigationView>(R.id.nav_view)
        navView.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener{
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                drawerLayout.closeDrawers()
                // handle navigation view item clicks
                when(menuItem.itemId) {
                    R.id.user_guide  -> {
                        menuItem.isChecked = false
                        val i = Intent(this@MapsActivity, UserGuide::class.java)
                        startActivity(i)
                    }
                }
                return true
            }
        })
        //select map fragment
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady is called later; it sets mMap and starts the first data load.
        mapFragment.getMapAsync(this)

        //button listener
        findViewById<Button>(R.id.area).setOnClickListener(object: View.OnClickListener{
             override fun onClick(view: View?) {
                 // The second argument is the picker's maximum, so the choices run from 0 to that
                 // value. For area and time the string arrays label those indices: area uses 0 to
                 // 34 and time uses 0 to 2. Confidence shows plain numbers from 0 to 99.
                 selectPick("area", 34)
            }
        })
        findViewById<Button>(R.id.timeRange).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                selectPick("waktu", 2)
            }
        })
        findViewById<Button>(R.id.confidence).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                selectPick("clvl", 99)
            }
        })

        // recyclerview initialization
        findViewById<RecyclerView>(R.id.hsList).layoutManager = LinearLayoutManager(this)

        sldLayout = findViewById(R.id.sliding_layout)
        recView = findViewById(R.id.hsList)
        progbar = findViewById(R.id.fetching)

        progbar.bringToFront() // loading progress bar
        
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if(item.itemId == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START)
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Turns on the my-location layer if fine location permission is held; otherwise it asks for
     * permission, and onRequestPermissionsResult repeats the same steps once the user answers.
     */
    private fun setUpNav() {
        val access = Manifest.permission.ACCESS_FINE_LOCATION
        if(ActivityCompat.checkSelfPermission(this, access) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(access), LOCATION_PERMISSION_REQUEST_CODE)
        } else {
            mMap.isMyLocationEnabled = true
            fusedLocationClient.lastLocation.addOnSuccessListener(this) { location ->
                if (location != null) {
                    lastLocation = location
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,permissions: Array<out String>,grantResults: IntArray) {
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                // Only the first entry is checked because a single permission was requested. An
                // empty result array counts as denied.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mMap.isMyLocationEnabled = true
                        fusedLocationClient.lastLocation.addOnSuccessListener(this) { location ->
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                lastLocation = location
                            }
                        }
                    }
                }
                 else { println("location disabled")}
            }
            else -> {println("location disabled")}
        }
    }

    //for converting dps to pixel
    fun dpsToPixels(activity: Activity, dps: Int): Int {
        // Converts using the screen density. Example: at density 2.0, 70 dp gives 140 px; a
        // fractional result is truncated by toInt.
        val resources = activity.resources
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps.toFloat(), resources.displayMetrics)
        return px.toInt()
    }

    //MAP SETTING AND CONFIGURATION
    override fun onMapReady(googleMap: GoogleMap) {
        // mMap must be assigned first, because setUpNav and updateData below both use it.
        mMap = googleMap
        mMap.mapType = GoogleMap.MAP_TYPE_HYBRID
        val indonesia = LatLng(-1.5, 118.0)

        // Centres on the given coordinates at zoom 3.4 before any data arrives.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(indonesia, 3.4f))

        setUpNav()
        if(::mMap.isInitialized) updateData()
        else
            Toast.makeText(this, "Network Error", Toast.LENGTH_LONG).apply {
                setGravity(Gravity.BOTTOM, 0, dpsToPixels(this@MapsActivity, 70))
                show()
            }
        mMap.setOnMapClickListener(this)
    }

    /**
     * Undoes a marker highlight. It removes the bottom padding added by onMarkerClick, puts back
     * the small confidence icon, clears lastCL and collapses the panel.
     */
    override fun onMapClick(latLng: LatLng?) {
        if(lastCL != null) {
            mMap.setPadding(0, 0, 0, 0)
            val bmp = detIcon(lastCL!!)
            lastClicked?.setIcon(BitmapDescriptorFactory.fromBitmap(bmp))
            lastCL = null
            sldLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED

            // The posted click toggles the first row, collapsing the row that onMarkerClick
            // expanded.
            Handler().postDelayed({
                val ht = recView.findViewHolderForAdapterPosition(0)
                ht?.itemView?.performClick()
            }, 1)
        }
    }

    /**
     * tipe chooses the dialog title and labels. "area" and "waktu" show string-array labels, and
     * anything else is treated as confidence with plain numbers. Only the "waktu" dialog gets a
     * neutral button that switches to the date-range picker.
     */
    private fun selectPick(tipe: String, maxValue: Int) {
        val dialogB = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.area_dialog, null)
        val npick = dialogView.findViewById<NumberPicker>(R.id.select_picker)
        // Stays empty for confidence, which is fine because it is only indexed for area and time.
        var strfill: Array<String> = arrayOf()
        when(tipe) {
            "area" -> {
                strfill = resources.getStringArray(R.array.area_array)
                dialogB.setTitle("Select Area")
            }
            "waktu" -> {
                strfill = resources.getStringArray(R.array.time_array)
                dialogB.setTitle("Select Time")
            }
            else -> dialogB.setTitle("Select Confidence Level")
        }
        dialogB.setView(dialogView)
        npick.maxValue = maxValue
        npick.minValue = 0
        if(tipe == "area" || tipe == "waktu") npick.displayedValues = strfill

        // write the picked value to the matching button, then reload the hotspots
        dialogB.setPositiveButton("Done", object : DialogInterface.OnClickListener {
            // The chosen value is written into its button's text, and updateData reads it back
            // from there.
            override fun onClick(di: DialogInterface, i: Int) {
                when(tipe) {
                    "area" -> {
                        findViewById<Button>(R.id.area).text = strfill[npick.value]
                    }
                    "waktu" -> {
                        findViewById<Button>(R.id.timeRange).text = strfill[npick.value]
                    }
                    else -> {
                        // Example: picking 30 sets the text to ">30"; updateData strips the ">"
                        // and sends conflvl=30.
                        findViewById<Button>(R.id.confidence).text = ">" + (npick.value).toString()
                    }
                }
                updateData()
            }
        })
        dialogB.setNegativeButton("Cancel") { _, _ ->
        }
        if(tipe == "waktu") {
            dialogB.setNeutralButton("Select By Date", object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                   showDatePicker()
                }
            })
        }
        dialogB.create().show()
    }

    private fun showDatePicker() {
        val dlg = layoutInflater.inflate(R.layout.custom_date_picker, null)
        val dpfrom = dlg.findViewById<DatePicker>(R.id.dpStartDate)
        val dpuntil = dlg.findViewById<DatePicker>(R.id.dpEndDate)

        val builder = AlertDialog.Builder(this)
        builder.setView(dlg)
        builder.setTitle("Select start and end date")
        builder.setPositiveButton("Done", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // DatePicker months are zero-based, hence the +1: month index 2 is shown as 3. The
                // label has a line break that updateData removes, giving "start-end" as the time
                // range.
                val timeRangelbl = "${dpfrom.year}/${dpfrom.month + 1}/${dpfrom.dayOfMonth}-\n" +
                        "${dpuntil.year}/${dpuntil.month + 1}/${dpuntil.dayOfMonth}"
                findViewById<Button>(R.id.timeRange).text = timeRangelbl
                updateData()
            }
        })
        builder.setNegativeButton("Cancel") { dialog, _ ->
        }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    /**
     * Registers the marker listener and rebuilds hotspots from the response, one entry, marker and
     * circle for each JSON object.
     */
    private fun markerAdd(jsnresp: JSONArray) {
        mMap.setOnMarkerClickListener(this)
        hotspots.clear()
        // An empty array leaves hotspots empty and gives the adapter an empty list.
        for(i in 0..(jsnresp.length()-1)) {
            val hsFetched: JSONObject = jsnresp.optJSONObject(i)
            //list of marker available data
            val hid = hsFetched.optString("id")

            val lng = hsFetched.optString("lon")
            val lat = hsFetched.optString("lat")
            // Example layout: date, a space, satellite time, then " UTC".
            val at = hsFetched.optString("date") + " " + hsFetched.optString("satime") + " UTC"
            val cl = hsFetched.optString("fdc")

            val s1 = hsFetched.optString("sat")
            var outbound:Double

            val area = hsFetched.optString("lokasi")
            val sbj = "SB " + hsFetched.optString("sb")

            var cliv: String
            var clcolor: Int

            //for initial marker color and outbound color
            val fdc = Integer.parseInt(cl)
            var sat = s1.toUpperCase()

            // The satellite name sets the circle radius in metres and, for the VIIRS and MODIS
            // pairs, appends the sensor name. Any other satellite gets the MODIS radius. Example:
            // "aqua" becomes "AQUA/MODIS" with a radius of 3000.
            if(sat == "SNPP" || sat == "NOAA20") { outbound = 1125.0; sat += "/VIIRS" }
            else if(sat == "AQUA" || sat == "TERRA") { outbound = 3000.0; sat += "/MODIS" }
            else if(sat == "LANDSAT8") { outbound = 30.0 }
            else outbound = 3000.0

            // fdc must be a whole-number string, or parseInt throws. MODIS values are graded by
            // range: 80 and above is High, 30 to 79 is Medium and below 30 is Low. Other
            // satellites use exact codes: 9 is High, 8 is Medium and anything else is Low.
            // Example: fdc 85 is High from TERRA but Low from SNPP.
            if(sat == "AQUA/MODIS" || sat == "TERRA/MODIS") {
                if(fdc >= 80) { cliv = "High"; clcolor = Color.parseColor("#32CC0000") }
                else if(fdc < 80 && fdc >= 30) { cliv = "Medium"; clcolor = Color.parseColor("#21FFFF00") }
                else { cliv = "Low"; clcolor =Color.parseColor("#2800CC00") }
            } else {
                when (fdc) {
                    9 -> {
                        cliv = "High"; clcolor = Color.parseColor("#32CC0000")
                    }
                    8 -> {
                        cliv = "Medium"; clcolor = Color.parseColor("#21FFFF00")
                    }
                    else -> {
                        cliv = "Low"; clcolor = Color.parseColor("#2800CC00")
                    }
                }
            }

            var icon =  detIcon(cliv)

            // capitalize every word of the location name
            val ml = area.toLowerCase()
            // capitalize only uppercases a word's first character, hence the lowercasing first.
            // Example: "NORTH WEST,EAST" becomes "north west,east", then "North west, East", then
            // "North West, East".
            val mapp = ml.split(',').joinToString(", ") { it.capitalize() }
                .split(' ').joinToString(" ") { it.capitalize() }
            // The confidence stored is the label, such as "High", not the raw fdc number.
            hotspots.add(Hotspot(hid, lat, lng, at, sat, cliv, sbj, mapp))

            //adding more and more marker to map could reduce performance
            //creating circle could reduce performance
            var marker = mMap.addMarker(MarkerOptions().position(LatLng(lat.toDouble(), lng.toDouble())).icon(
                BitmapDescriptorFactory.fromBitmap(icon)))
            mMap.addCircle(CircleOptions().center(LatLng(lat.toDouble(), lng.toDouble())).radius(outbound).strokeColor(Color.TRANSPARENT).fillColor(clcolor))
            // The tag holds the hotspot id so onMarkerClick can find the matching list entry.
            marker.tag = hid
        }
        // A new adapter is created on every load, so no row starts expanded.
        findViewById<RecyclerView>(R.id.hsList).adapter = HotspotListAdapter(hotspots, this)
    }

    override fun onMarkerClick(mark: Marker?): Boolean {
        //set padding to mark the mark on center screen
        var zm = mMap.cameraPosition.zoom
        // Zooms in to at least 10 but keeps a closer zoom if the camera is already nearer.
        if(zm < 10.0f) zm = 10.0f
        // The bottom padding moves the map's visual centre up, so the marker stays visible above
        // the opened panel.
        mMap.setPadding(0, 0, 0, dpsToPixels(this, 137))
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mark!!.position, zm))

        if(lastCL != null) {
            // update last clicked icon
            val bmp = detIcon(lastCL!!)
            lastClicked?.setIcon(BitmapDescriptorFactory.fromBitmap(bmp))
        }

        val mid: Any? = mark.tag
        //search id in list, swap it to the first item, then click it
        val pos:Int = hotspots.indexOfFirst { it.ids == mid }
        // Swaps the tapped hotspot with index 0 and notifies both positions so the adapter rebinds
        // them. Example: a tap on the hotspot at index 4 swaps entries 0 and 4, and rows 0 and 4
        // are redrawn.
        val first = hotspots[0]
        hotspots[0] = hotspots[pos]
        findViewById<RecyclerView>(R.id.hsList).adapter?.notifyItemChanged(0)

        hotspots[pos] = first
        findViewById<RecyclerView>(R.id.hsList).adapter?.notifyItemChanged(pos)
        recView.scrollToPosition(0)

        // After 20 ms, row 0 has been laid out from the scroll and rebind.
        Handler().postDelayed({
            val ht = recView.findViewHolderForAdapterPosition(0)
            val activated = ht?.itemView?.isActivated
            // Clicks row 0 only if it is not already expanded, so tapping the same marker twice
            // does not collapse it.
            if (!activated!!) {
                //select the item if not activated yet
                recView.findViewHolderForAdapterPosition(0)?.itemView?.performClick()
            }
            // After a further 500 ms, the panel is anchored at row height plus 50 dp, as a
            // fraction of screen height. Example: a 300 px row plus 150 px on a 1920 px screen
            // gives 0.234.
            Handler().postDelayed( {
                val rowHeight = recView.findViewHolderForAdapterPosition(0)?.itemView?.height!!
                val poin = (rowHeight.toFloat() + dpsToPixels(this, 50)) / (this.resources.displayMetrics.heightPixels)
                sldLayout.setAnchorPoint(poin)
                sldLayout.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
            }, 500)
        }, 20)

        lastClicked = mark
        // Read after the swap, so hotspots[0] is the tapped hotspot.
        lastCL = hotspots[0].conflvl
        // The default marker hue is 100 minus the shift, giving 10 for High, 50 for Medium and 90
        // otherwise.
        var hueShift = if(lastCL == "High") 90 else if(lastCL == "Medium") 50 else 10
        mark.setIcon(BitmapDescriptorFactory.defaultMarker(100f - hueShift))
        return true
    }

    /**
     * Maps a confidence label to one of three mipmap bitmaps and scales it to 8 dp square. The
     * first decode is always replaced by the if/else.
     */
    private fun detIcon(cl: String):Bitmap {
        var icon = BitmapFactory.decodeResource(resources, R.mipmap.hijau128)
        icon = if(cl == "High") BitmapFactory.decodeResource(resources, R.mipmap.merah128)
        else if(cl == "Medium") BitmapFactory.decodeResource(resources, R.mipmap.kuning128)
        else BitmapFactory.decodeResource(resources, R.mipmap.hijau128)
        return Bitmap.createScaledBitmap(icon, dpsToPixels(this, 8), dpsToPixels(this, 8), false)
    }

    private fun updateData() {
        // Clearing lastCL means a map tap after reloading does nothing until a marker is tapped
        // again.
        lastCL = null
        progbar.visibility = View.VISIBLE
        val btnArea = findViewById<Button>(R.id.area)
        val btnTime = findViewById<Button>(R.id.timeRange)
        val btnCL = findViewById<Button>(R.id.confidence)
        //remove total hotspot count / replace spaces / to uppercase
        var area = btnArea.text.split(" (")[0]
        // Example: "West Area (12)" becomes "West Area" after cutting the count suffix, then
        // "West_Area", then "WEST_AREA" in the query.
        area = area.replace("\\s".toRegex(), "_")

        var timeRng = btnTime.text
        // Removes a leading "Last " and the date picker's line break, so a date label becomes
        // "start-end".
        timeRng = timeRng.replace("Last\\s".toRegex(), "")
        timeRng = timeRng.replace("\n".toRegex(), "")

        var cValue = btnCL.text
        cValue = cValue.replace(">".toRegex(), "")

        // The button texts are inserted into the query as they are, without URL encoding.
        val jsnurl = "http://hotspot-service.example/monitoring/hotspot/getlfhs?" +
            "area=${area.toUpperCase()}&timerng=${timeRng}&conflvl=${cValue}"
        Log.i("URL request", "$jsnurl")

        val jsonRequest: JsonArrayRequest = JsonArrayRequest(Request.Method.GET, jsnurl, null, object : Response.Listener<JSONArray> {
                override fun onResponse(jsnresp: JSONArray?) {
                    if (jsnresp != null) {
                        mMap.clear()
                        // The area button gets the result count as a " (n)" suffix, which the next
                        // updateData cuts off again.
                        btnArea.text = "${btnArea.text.split(" (")[0]} (${jsnresp.length()})"
                        markerAdd(jsnresp)
                        progbar.visibility = View.GONE
                    }
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    btnArea.text = "${btnArea.text.split(" (")[0]} (0)"
                    mMap.clear()
                    progbar.visibility = View.GONE
                    hotspots.clear()
                    var tb = Toast.makeText(this@MapsActivity, "No Hotspot Found", Toast.LENGTH_LONG)
                    // Volley's NoConnectionError is a subclass of NetworkError, so it must be
                    // matched first. Any other error type keeps "No Hotspot Found".
                    when(error) {
                        is NoConnectionError -> tb = Toast.makeText(this@MapsActivity, "Connection Error", Toast.LENGTH_LONG)
                        is NetworkError -> tb = Toast.makeText(this@MapsActivity, "Network Error", Toast.LENGTH_LONG)
                        is ServerError -> tb = Toast.makeText(this@MapsActivity, "Server Error", Toast.LENGTH_LONG)
                        is TimeoutError -> tb = Toast.makeText(this@MapsActivity, "Timeout Error", Toast.LENGTH_LONG)
                    }
                    tb.apply {
                        setGravity(Gravity.BOTTOM, 0, dpsToPixels(this@MapsActivity, 70))
                        show()
                    }
                }
            })
        //to keep waiting time out long
        jsonRequest.retryPolicy= DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // Each attempt waits 10 s, as set by the retry policy above. The request goes through the
        // shared ConnectionSingleton queue, and Volley delivers both listeners on the main thread.
        ConnectionSingleton.getInstance(this@MapsActivity).addToRequestQueue(jsonRequest)
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to recognise the location permission answer.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1
    }
}
