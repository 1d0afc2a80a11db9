package go.id.lapan.firehotspot

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import java.net.BindException
import java.nio.file.Path
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Serves stubs/server/hotspots.csv on the port that the tests' JVM uses as HTTP proxy (pom.xml). */
fun startStubServer() {
    try {
        StubServer.start(Integer.getInteger("http.proxyPort"), Path.of("stubs/server/hotspots.csv"))
    } catch (e: BindException) {
        // already serving, started by an earlier test
    }
}

/** Runs the main looper until the condition holds, while Volley's threads reach the stub server. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    check(condition()) { "timed out" }
}

/** Waits until the screen's load from the stub server has ended. */
fun Activity.waitLoaded() = waitFor { findViewById<View>(R.id.fetching).visibility == View.GONE }

/** The main map as the app starts it, after its first load from the stub server. */
fun startMaps(): MapsActivity {
    startStubServer()
    val activity = Robolectric.buildActivity(MapsActivity::class.java).setup().get()
    activity.waitLoaded()
    settle()
    return activity
}

/** Lets the screen's delayed steps (row click, panel anchor) run, and the views' animated moves. */
fun settle(vararg moving: View) = repeat(60) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    moving.forEach { it.computeScroll() }
}

/** Clicks the filter button, sets its picker to value and presses the dialog's button. */
fun Activity.pick(buttonId: Int, value: Int, which: Int = AlertDialog.BUTTON_POSITIVE): AlertDialog {
    findViewById<Button>(buttonId).performClick()
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    dialog.findViewById<NumberPicker>(R.id.select_picker).value = value
    dialog.getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return dialog
}
