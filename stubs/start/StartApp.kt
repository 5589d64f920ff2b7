/*
 * The start command (README): starts the fleet server stand-in on 127.0.0.1, points the app at it
 * through URLs.PRODUCTION_URL, and opens the manifest's launcher activity under Robolectric, the
 * Android host here, as the phone's launcher would, with the permissions Splash asks for granted.
 * It follows the screens the app starts and prints the one shown with its visible texts.
 * Run by `mvn test -Dtest=StartApp` (not part of the test suite).
 */
package start

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import commonclasses.URLs
import fleetserver.FleetServer
import org.junit.Test
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = FleetServer.start(System.getProperty("fleet.data"))
        URLs.PRODUCTION_URL = server.baseUrl
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(app.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        var shown: Activity? = null
        while (intent != null) {
            val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.name) as Class<out Activity>
            shown = Robolectric.buildActivity(type, intent).setup().get()
            intent = null
            val end = System.currentTimeMillis() + 5_000
            while (intent == null && !shown.isFinishing && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                intent = shadowOf(shown).nextStartedActivity
                if (intent == null) Thread.sleep(50)
            }
            if (intent == null) break
        }
        println("Screen shown: " + shown!!.javaClass.simpleName + " (" + shown.title + ")")
        texts(shown.window.decorView).forEach { println("  " + it) }
        server.shutdown()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        view is TextView && !view.hint.isNullOrBlank() -> listOf("[" + view.hint + "]")
        else -> emptyList()
    }
}
