/*
 * Starts the launcher activity from the launch intent the package manager returns, as the system
 * would. It then prints the screen title, every non-blank text in the view tree and the next
 * activity started, and asserts that the launcher is ActivityMainTabbed.
 */
package nl.nl112.android

import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import nl.nl112.android.views.ActivityMainTabbed
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

/** The README's start: launches what the manifest names as launcher and prints what its screen shows. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Walks the tree depth first. ListView is matched before ViewGroup, so its rows are built from
     * the adapter and every row is included, not only those laid out as children.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ListView -> (0 until v.adapter.count).flatMap { texts(v.adapter.getView(it, null, v)) }
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }.filter { it.isNotBlank() }

    @Test fun start() {
        // Runs AsyncTasks inline, so their results are on screen before the texts are read.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val app = getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(ActivityMainTabbed::class.java, launch).setup().get()
        shadowOf(getMainLooper()).idle()
        println("Launcher: ${launch.component?.className}")
        println("Screen: ${activity.title} | " + texts(activity.window.decorView).joinToString(" | "))
        println("Then started: ${shadowOf(activity).nextStartedActivity?.component?.className}")
        assertEquals(ActivityMainTabbed::class.java.name, launch.component?.className)
    }
}
