/*
 * Robolectric tests of the rows in the main map's list, on a MapsActivity from startMaps. Row
 * clicks expand one row at a time, and each row's share and navigate buttons start intents that
 * the shadow activity records.
 */
package go.id.lapan.firehotspot

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HotspotListAdapterTest {
    private lateinit var activity: MapsActivity

    @Before
    fun start() {
        activity = startMaps()
    }

    private fun row(position: Int): View = activity.recView.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * A row counts as expanded only when it is activated and its expandArea3 is visible.
     */
    private fun expanded(position: Int) =
        row(position).isActivated && row(position).findViewById<View>(R.id.expandArea3).visibility == View.VISIBLE

    @Test
    fun rowsExpandOneAtATime() {
        row(0).performClick()
        settle()
        assertTrue(expanded(0))
        row(1).performClick()
        settle()
        assertTrue(expanded(1))
        assertFalse(expanded(0))
        // A second click on the expanded row collapses it, leaving no row open.
        row(1).performClick()
        settle()
        assertFalse(expanded(1))
    }

    @Test
    fun shareSendsHotspotTextWithMapsLink() {
        row(0).findViewById<View>(R.id.share).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        // The text has one line each for id, time, confidence level and location, then a Maps
        // search link on the hotspot's coordinates.
        assertEquals("Hotspot 101\nWaktu: 2019-08-12 06:10 UTC\nT. Kepercayaan: High\nLokasi: Kab. Kampar, Riau\n" +
            "https://www.google.com/maps/search/?api=1&query=0.5123,101.4567", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun navigateOpensMapsAtHotspot() {
        row(0).findViewById<View>(R.id.navigate).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // A geo URI at 0,0 whose query holds the coordinates and the label; the package pins it to
        // the Google Maps app.
        assertEquals("geo:0,0?q=0.5123,101.4567(Hotspot)", intent.dataString)
        assertEquals("com.google.android.apps.maps", intent.`package`)
    }
}
