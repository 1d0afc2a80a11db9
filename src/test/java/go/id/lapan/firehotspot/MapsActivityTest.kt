/*
 * Robolectric tests of the main map screen after startMaps' first load from the stub server. Each
 * test works the screen through filter dialogs via pick, or fires marker and map clicks on the
 * listeners the stub GoogleMap keeps. It then reads back the area label, the list adapter's items,
 * and the stub map's markers, circles, camera, padding and icons. The area label, a region name
 * with the hotspot count in brackets, shows whether a reload happened.
 */
package go.id.lapan.firehotspot

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.NumberPicker
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MapsActivityTest {
    private lateinit var activity: MapsActivity

    @Before
    fun start() {
        activity = startMaps()
    }

    private fun area() = activity.findViewById<Button>(R.id.area).text.toString()
    private fun rows() = (activity.recView.adapter as HotspotListAdapter).items
    private fun marker(id: String): Marker = activity.mMap.markers.first { it.tag == id }

    @Test
    fun startLoadsLatestHotspots() {
        assertEquals("Indonesia (9)", area())
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, activity.mMap.mapType)
        // Nine markers, nine circles and nine rows for the nine loaded hotspots.
        assertEquals(9, activity.mMap.markers.size)
        assertEquals(9, activity.mMap.circles.size)
        assertEquals(9, rows().size)
    }

    @Test
    fun hotspotsAreClassedLabelledAndNamed() {
        val byId = rows().associateBy { it.ids }
        // MODIS: 80 and over High, 30 to 79 Medium, below Low; VIIRS: 9 High, 8 Medium, else Low
        assertEquals(listOf("High", "Medium", "Low", "High", "Medium", "Low"),
            listOf("101", "102", "106", "103", "104", "105").map { byId.getValue(it).conflvl })
        assertEquals("AQUA/MODIS", byId.getValue("101").satelit)
        assertEquals("NOAA20/VIIRS", byId.getValue("104").satelit)
        assertEquals("Kab. Kubu Raya, Kalimantan Barat", byId.getValue("104").lokasi)
        assertEquals("2019-08-12 05:40 UTC", byId.getValue("104").waktu)
        // Keys circles by centre latitude, so 101 at 0.5123 has radius 3000 and the hotspot at
        // -0.055 has radius 1125.
        val radius = activity.mMap.circles.associate { it.center.latitude to it.radius }
        assertEquals(3000.0, radius.getValue(0.5123), 0.0)
        assertEquals(1125.0, radius.getValue(-0.055), 0.0)
    }

    @Test
    fun areaFilterReloads() {
        // The negative button closes the dialog without a reload, so the label stays Indonesia (9)
        // and no wait is needed.
        activity.pick(R.id.area, 1, AlertDialog.BUTTON_NEGATIVE)
        assertEquals("Indonesia (9)", area())
        val dialog = activity.pick(R.id.area, 20)
        // The area picker offers 35 entries; index 20 selects Kalimantan Barat, whose three
        // hotspots then are the only markers.
        assertEquals(35, dialog.findViewById<NumberPicker>(R.id.select_picker).displayedValues.size)
        activity.waitLoaded()
        assertEquals("Kalimantan Barat (3)", area())
        assertEquals(setOf("103", "104", "120"), activity.mMap.markers.map { it.tag }.toSet())
    }

    @Test
    fun timeFilterReloadsByRangeAndByDates() {
        activity.pick(R.id.timeRange, 1)
        activity.waitLoaded()
        assertEquals("Last 3d", activity.findViewById<Button>(R.id.timeRange).text.toString())
        // Widening the range to the last 3 days raises the count from 9 to 14.
        assertEquals("Indonesia (14)", area())

        activity.findViewById<Button>(R.id.timeRange).performClick()
        // The range dialog's neutral button opens the date dialog; settle lets it show before
        // getLatestAlertDialog reads it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        settle()
        val dates = ShadowAlertDialog.getLatestAlertDialog()
        // DatePicker months start at zero, so month 7 is August: the range 9 to 11 August 2019
        // shows as 2019/8/9- and 2019/8/11 on two lines.
        dates.findViewById<DatePicker>(R.id.dpStartDate).updateDate(2019, 7, 9)
        dates.findViewById<DatePicker>(R.id.dpEndDate).updateDate(2019, 7, 11)
        dates.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        activity.waitLoaded()
        assertEquals("2019/8/9-\n2019/8/11", activity.findViewById<Button>(R.id.timeRange).text.toString())
        assertEquals("Indonesia (9)", area())
    }

    @Test
    fun confidenceFilterReloads() {
        activity.pick(R.id.confidence, 40)
        activity.waitLoaded()
        assertEquals(">40", activity.findViewById<Button>(R.id.confidence).text.toString())
        // A threshold of over 40 keeps five of the nine hotspots.
        assertEquals(setOf("101", "102", "107", "118", "120"), rows().map { it.ids }.toSet())
    }

    @Test
    fun noMatchShowsToastAndClears() {
        activity.pick(R.id.confidence, 99)
        activity.waitLoaded()
        assertEquals("No Hotspot Found", ShadowToast.getTextOfLatestToast())
        // With no match the count drops to 0 and the map is cleared, markers included.
        assertEquals("Indonesia (0)", area())
        assertTrue(activity.mMap.markers.isEmpty())
    }

    @Test
    fun markerClickSelectsItsRowAndMapClickRestores() {
        val first = marker("103")
        activity.mMap.onMarkerClickListener.onMarkerClick(first)
        settle(activity.sldLayout)
        // The camera moves to the clicked marker, its row goes to position 0 and is activated, the
        // panel anchors, and the marker takes the default icon at hue 10.
        assertEquals(first.position, activity.mMap.cameraPosition.target)
        assertEquals("103", rows()[0].ids)
        assertTrue(activity.recView.findViewHolderForAdapterPosition(0)!!.itemView.isActivated)
        assertEquals(PanelState.ANCHORED, activity.sldLayout.panelState)
        assertEquals(10f, first.icon.hue, 0f)

        val second = marker("106")
        activity.mMap.onMarkerClickListener.onMarkerClick(second)
        settle(activity.sldLayout)
        assertEquals("106", rows()[0].ids)
        // Selecting another marker gives the first one its bitmap icon back (hue NaN); 106 takes
        // hue 90, where 103 took 10.
        assertTrue(first.icon.hue.isNaN())
        assertEquals(90f, second.icon.hue, 0f)

        activity.mMap.onMapClickListener.onMapClick(null)
        settle(activity.sldLayout)
        assertTrue(second.icon.hue.isNaN())
        assertEquals(PanelState.COLLAPSED, activity.sldLayout.panelState)
        // After the map click the padding is back to four zeros.
        assertArrayEquals(IntArray(4), activity.mMap.padding)

        // with the list scrolled past its first row
        activity.recView.scrollToPosition(8)
        settle(activity.sldLayout)
        // Row 0 is off screen here, so the click on 120 must scroll the list back to its top.
        assertNull(activity.recView.findViewHolderForAdapterPosition(0))
        activity.mMap.onMarkerClickListener.onMarkerClick(marker("120"))
        settle(activity.sldLayout)
        assertEquals("120", rows()[0].ids)
        assertTrue(activity.recView.findViewHolderForAdapterPosition(0)!!.itemView.isActivated)
        assertEquals(PanelState.ANCHORED, activity.sldLayout.panelState)
    }

    @Test
    fun locationAskedThenShown() {
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.2; longitude = 106.8; time = 1 }
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Gives the GPS provider a last known location, which the stub FusedLocationProviderClient
        // picks as the newest among enabled providers.
        shadowOf(manager).simulateLocation(location)
        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // After the shadow grant, the result callback is called by hand with request code 1 and a
        // granted result.
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(activity.mMap.isMyLocationEnabled)
        // lastLocation is private, so it is read by reflection.
        val last = MapsActivity::class.java.getDeclaredField("lastLocation").apply { isAccessible = true }
        assertEquals(-6.2, (last.get(activity) as Location).latitude, 0.0)
    }
}
