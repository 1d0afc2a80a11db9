/*
 * One Robolectric test walks from the main map's drawer to the user guide. Home opens the drawer,
 * and the user_guide item closes it and starts UserGuide, whose WebView loads the guide page and
 * whose parent is MapsActivity.
 */
package go.id.lapan.firehotspot

import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserGuideTest {
    @Test
    fun drawerItemOpensGuide() {
        val maps = startMaps()
        val drawer = maps.findViewById<DrawerLayout>(R.id.drawer_layout)
        assertTrue(shadowOf(maps).clickMenuItem(android.R.id.home))
        // Passing the drawer lets settle step its slide, so isDrawerOpen sees the end state.
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        // Fires the menu item as a tap in the drawer would.
        maps.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.user_guide, 0)
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        val intent = shadowOf(maps).nextStartedActivity
        assertEquals(UserGuide::class.java.name, intent.component!!.className)

        val guide = Robolectric.buildActivity(UserGuide::class.java, intent).setup().get()
        assertEquals("http://guide.example/monitoring/hotspot/user_guide/index",
            shadowOf(guide.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        assertEquals(MapsActivity::class.java.name, guide.parentActivityIntent!!.component!!.className)
        // Home is handled on the guide screen too.
        assertTrue(shadowOf(guide).clickMenuItem(android.R.id.home))
    }
}
