/*
 * Finds the launcher through the package manager and waits for the first load. It then lays the
 * list out tall enough that all its rows get views before printing them.
 */
package go.id.lapan.firehotspot

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * README's start command (mvn test -Dtest=Start): the stub server, then the manifest's launcher
 * activity in Robolectric; prints the area button and a line per list row after the first load.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        startStubServer()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        val area = activity.findViewById<Button>(R.id.area)
        // A "(" in the area label shows that the hotspot count was added, which marks the first
        // load as done.
        waitFor { area.text.contains("(") }
        println(area.text)
        val list = activity.findViewById<RecyclerView>(R.id.hsList)
        // An exact 100000-pixel-tall layout makes the list create views for all its rows, not only
        // a screen's worth.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 100_000)
        for (i in 0 until list.childCount) {
            println(texts(list.getChildAt(i)).joinToString(" | "))
        }
    }

    /**
     * Collects TextView texts depth first; Button is tested before TextView because Button extends
     * it, so button labels are left out.
     */
    private fun texts(view: View): List<String> = when (view) {
        is Button -> emptyList()
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
