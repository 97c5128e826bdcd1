package start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.google.gson.JsonParser
import com.qualadex.android.R
import com.qualadex.android.activity.HomeActivity
import com.qualadex.android.activity.SplashActivity
import com.qualadex.android.activity.UserAccountActivity
import com.qualadex.android.network.NetworkClient
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer
import java.io.File
import kotlin.system.exitProcess

/**
 * The README's start command (not a test): runs the app from its launcher under Robolectric, the
 * host here, against the server stand-in serving stubs/server/content.json. It does the host's part:
 * starts the launcher, follows each activity the app starts, types the e-mail and password into the
 * sign-in form, and for each screen prints its visible text and writes a PNG to target/start/.
 *
 * StartApp e-mail password
 */
object StartApp {
    /**
     * Exit code 1 when the run fails, for example when settle() gives up waiting; 0 only when it
     * passes.
     */
    @JvmStatic
    fun main(args: Array<String>) {
        val server = StubServer.start(JsonParser.parseString(File("stubs/server/content.json").readText()).asJsonObject)
        System.setProperty(NetworkClient.SERVER_PROPERTY, server.url())
        // The run happens in Robolectric's own class loader, which sees system properties only.
        System.setProperty("start.email", args[0])
        System.setProperty("start.password", args[1])
        // Run as a JUnit test so that RobolectricTestRunner sets up the Android environment the
        // app needs.
        val result = JUnitCore().run(StartRun::class.java)
        result.failures.forEach { println(it.trace) }
        server.close()
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/**
 * NATIVE graphics makes draw() paint real pixels for the screenshots. The fixed screen size keeps
 * layouts the same from run to run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartRun {

    private val out = File("target/start").apply { mkdirs() }
    private var screen = 0

    /**
     * Idles the main looper until the condition holds, for at most 1000 rounds. The 20 ms sleep
     * lets background work such as network calls move on; overall that is about 20 s before it
     * throws. The default condition idles once.
     */
    private fun settle(until: () -> Boolean = { true }) {
        for (i in 0 until 1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(20)
        }
        throw IllegalStateException("the app did not get there")
    }

    /**
     * Walks the tree depth-first in child order and skips subtrees that are not shown. EditText
     * and Button are TextViews, so typed text and button labels are listed; blank texts are
     * dropped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Prints the screen's visible text and writes its screenshot. */
    private fun show(activity: Activity) {
        val root = activity.window.decorView.rootView
        val name = activity.javaClass.simpleName
        println("== Screen ${++screen}: $name")
        texts(root).forEach { println("   $it") }
        // The decor view must already be laid out, because createBitmap rejects a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The counter was bumped above, so the first file is 1-SplashActivity.png.
        val png = File(out, "$screen-$name.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (screenshot: $png)")
    }

    /** Starts the activity that [from] asked for, as the platform does. */
    private fun follow(from: Activity): ActivityController<out Activity> {
        // nextStartedActivity consumes the intent, so the next follow() sees only later starts.
        // The intent must name a component, or the !! throws.
        settle { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(type, intent).setup()
    }

    @Test
    fun run() {
        // The platform creates the manifest's start-up provider when the process starts.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.qualadex.android.androidx-startup")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        settle()
        var current: ActivityController<out Activity> = splash
        show(splash.get())

        // A pending result request means the splash asked for sign-in. Without one, the sign-in
        // steps are skipped.
        if (shadowOf(splash.get()).peekNextStartedActivityForResult() != null) {
            val request = shadowOf(splash.get()).nextStartedActivityForResult
            // Clears the started list so that a later follow() does not pick up the sign-in screen
            // again.
            shadowOf(splash.get()).clearNextStartedActivities()
            splash.pause()
            val account = Robolectric.buildActivity(UserAccountActivity::class.java, request.intent).setup()
            settle()
            show(account.get())
            account.get().findViewById<EditText>(R.id.email).setText(System.getProperty("start.email"))
            account.get().findViewById<EditText>(R.id.password).setText(System.getProperty("start.password"))
            account.get().findViewById<View>(R.id.sign_in).performClick()
            settle { account.get().isFinishing || account.get().findViewById<View>(R.id.error).isShown }
            // A failed sign-in shows the error screen and ends the run, which still counts as
            // passed.
            if (!account.get().isFinishing) {
                show(account.get())
                return
            }
            // Hands the sign-in result back to the splash, as the platform does when the screen on
            // top finishes.
            shadowOf(splash.get()).receiveResult(request.intent, shadowOf(account.get()).resultCode,
                shadowOf(account.get()).resultIntent)
            splash.resume()
        }
        // The content sync, then the screens the launcher leads to.
        while (current.get() !is HomeActivity) {
            current = follow(current.get())
            settle()
            if (current.get() is HomeActivity) {
                // The dashboard fills its widgets later: wait for at least one child (a missing
                // holder counts as 0), then give later posts 500 ms more.
                settle { current.get().findViewById<ViewGroup>(R.id.dashboard_widgets_holder)?.childCount ?: 0 > 0 }
                Thread.sleep(500)
                settle()
            }
            show(current.get())
        }
    }
}
