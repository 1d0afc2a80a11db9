/*
 * Robolectric tests of the DetailHotspot screen, reached from the main map the way a user gets
 * there. Before each test, the main map starts with location permission granted and its first
 * row's detail button is clicked. The intent that click starts then builds DetailHotspot, and the
 * test waits for its first load. Tests change filters with pick, fire clicks on the listeners the
 * stub GoogleMap keeps, and read back markers, camera, icons, list rows and the sliding panel.
 * Tagged markers are hotspots, and the one untagged marker is checked separately.
 */
package go.id.lapan.firehotspot

import android.Manifest
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.gms.maps.model.Marker
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DetailHotspotTest {
    private lateinit var activity: DetailHotspot

    /** Opens the history of the main list's first hotspot (101) through its row's detail button. */
    @Before
    fun open() {
        val maps = startMaps()
        // Granted before DetailHotspot is built, so its map may turn the location layer on.
        shadowOf(maps.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        maps.recView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.detail).performClick()
        val intent = shadowOf(maps).nextStartedActivity
        // The extra carries the row's id, latitude, longitude, confidence level and date, joined
        // by commas.
        assertEquals("101,0.5123,101.4567,High,2019-08-12", intent.getStringExtra(IDHS))
        activity = Robolectric.buildActivity(DetailHotspot::class.java, intent).setup().get()
        activity.waitLoaded()
    }

    /**
     * Leaves out the untagged marker; the order is the order in which markers were added.
     */
    private fun hotspotMarkers() = activity.mMap.markers.filter { it.tag != null }
    private fun list() = activity.findViewById<RecyclerView>(R.id.hsList)
    private fun marker(id: String): Marker = activity.mMap.markers.first { it.tag == id }
    /**
     * Reads the red channel of the icon bitmap's centre pixel; only bitmap icons work, since a
     * default-marker icon has a null bitmap in the stub.
     */
    private fun red(marker: Marker) = marker.icon.bitmap.let { Color.red(it.getPixel(it.width / 2, it.height / 2)) }

    @Test
    fun opensOnHotspotWithItsHistory() {
        // The camera opens on hotspot 101's latitude at zoom 11.
        assertEquals(0.5123, activity.mMap.cameraPosition.target.latitude, 0.0)
        assertEquals(11f, activity.mMap.cameraPosition.zoom, 0f)
        val default = activity.mMap.markers.single { it.tag == null }
        assertEquals(10f, default.icon.hue, 0f)
        assertEquals(listOf("101", "102", "107", "108", "109", "110"), hotspotMarkers().map { it.tag })
        assertEquals(6, list().adapter!!.itemCount)
        // Lets the list lay out its rows; without it findViewHolderForAdapterPosition gives null.
        settle()
        val row = list().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("85%", row.findViewById<TextView>(R.id.cl_ls).text.toString())
        assertEquals("AQUA/MODIS", row.findViewById<TextView>(R.id.sat_ls).text.toString())
        assertEquals("Kab. Kampar, Riau", row.findViewById<TextView>(R.id.loc_ls).text.toString())
    }

    @Test
    fun markersDarkenWithAge() {
        // newest date (2019-08-12) red 255, oldest (2019-08-06) 10, 245 spread over the 6 days between
        assertEquals(255, red(marker("101")))
        // 173 traces as 255 less two days' share, 2 × 245 / 6 ≈ 81.7, so hotspot 108 is two days
        // older than the newest date.
        assertEquals(173, red(marker("108")))
        assertEquals(10, red(marker("110")))

        // one date only (1 day, confidence over 60 leaves 101): it stays red
        activity.pick(R.id.rangeTime, 0)
        // Each pick starts its own load; waiting after each one keeps the next pick from running
        // while the fetching view is still shown.
        activity.waitLoaded()
        activity.pick(R.id.confidence, 60)
        activity.waitLoaded()
        assertEquals(listOf("101"), hotspotMarkers().map { it.tag })
        assertEquals(255, red(marker("101")))
    }

    @Test
    fun filtersReload() {
        activity.pick(R.id.rangeTime, 1)
        activity.waitLoaded()
        assertEquals("3 Days", activity.findViewById<Button>(R.id.rangeTime).text.toString())
        assertEquals(listOf("101", "102", "107", "108"), hotspotMarkers().map { it.tag })

        activity.pick(R.id.rangeTime, 2)
        activity.waitLoaded()
        activity.pick(R.id.radius, 0)
        activity.waitLoaded()
        // With range index 2 and radius index 0, only 110 drops out of the six.
        assertEquals(listOf("101", "102", "107", "108", "109"), hotspotMarkers().map { it.tag })

        activity.pick(R.id.confidence, 99)
        activity.waitLoaded()
        assertEquals("No Hotspot Found", ShadowToast.getTextOfLatestToast())
        // Nothing matches: the toast shows and only the untagged marker is left, whereas the main
        // map ends with no markers.
        assertEquals(1, activity.mMap.markers.size)
    }

    @Test
    fun markerClickSelectsItsRowAndMapClickRestores() {
        val panel = activity.findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
        val clicked = marker("108")
        activity.mMap.onMarkerClickListener.onMarkerClick(clicked)
        // Passing the panel makes settle step its computeScroll, so the slide to the anchored
        // state completes.
        settle(panel)
        assertEquals("108", (list().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.id_view)).text.toString())
        assertTrue(list().findViewHolderForAdapterPosition(0)!!.itemView.isActivated)
        assertEquals(PanelState.ANCHORED, panel.panelState)
        // While selected, the clicked marker uses the default icon at hue 10; the map click below
        // restores its bitmap icon, whose hue is NaN.
        assertEquals(10f, clicked.icon.hue, 0f)

        activity.mMap.onMapClickListener.onMapClick(null)
        settle(panel)
        assertTrue(clicked.icon.hue.isNaN())
        assertEquals(PanelState.COLLAPSED, panel.panelState)

        val default = activity.mMap.markers.single { it.tag == null }
        activity.mMap.onMarkerClickListener.onMarkerClick(default)
        // Clicking the untagged marker zooms from 11 to 12 and leaves its hue at 10.
        assertEquals(12f, activity.mMap.cameraPosition.zoom, 0f)
        assertEquals(10f, default.icon.hue, 0f)

        // with the last row expanded and the list scrolled to it, past the first row
        list().scrollToPosition(5)
        settle(panel)
        list().findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        settle(panel)
        list().scrollToPosition(5)
        settle(panel)
        // Row 0 has no view holder here, so the marker click has to bring the list back to its top
        // before that row can be activated.
        assertNull(list().findViewHolderForAdapterPosition(0))
        activity.mMap.onMarkerClickListener.onMarkerClick(marker("110"))
        settle(panel)
        assertEquals("110", (list().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.id_view)).text.toString())
        assertTrue(list().findViewHolderForAdapterPosition(0)!!.itemView.isActivated)
        assertEquals(PanelState.ANCHORED, panel.panelState)
    }

    @Test
    fun locationShownOnlyWithPermission() {
        assertTrue(activity.mMap.isMyLocationEnabled)
        shadowOf(activity.application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val denied = Robolectric.buildActivity(DetailHotspot::class.java, activity.intent).setup().get()
        denied.waitLoaded()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(denied).lastRequestedPermission.requestedPermissions[0])
        assertFalse(denied.mMap.isMyLocationEnabled)
        assertEquals(6, denied.findViewById<RecyclerView>(R.id.hsList).adapter!!.itemCount)
    }

    @Test
    fun upAndBackReturnToMap() {
        // Up ends in Activity.navigateUpTo with the manifest's parent, a move that Robolectric does not model
        assertEquals(MapsActivity::class.java.name, activity.parentActivityIntent!!.component!!.className)
        // clickMenuItem returns true once the activity handles home; back then finishes it.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
