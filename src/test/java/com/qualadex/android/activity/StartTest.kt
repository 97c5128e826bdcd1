/*
 * Covers how the app starts, from the splash screen through sign-in and sync to the home
 * dashboard. The server rule serves content.json, edited by two string replacements. Every test
 * first runs startProcess. Some tests sign in through the UI and pass the sign-in result back to
 * the splash by hand. Others sign in and sync directly through UserHelper and SyncUtils, then
 * build the splash themselves. The remaining cases cover an expired session, the back button with
 * the Mira panel open, and a theme tip that depends on how many times the app has come to the
 * foreground.
 */
package com.qualadex.android.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.qualadex.android.R
import com.qualadex.android.StandInServer
import com.qualadex.android.UserHelper
import com.qualadex.android.fragment.texts
import com.qualadex.android.startProcess
import com.qualadex.android.sync.SyncUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start, from the launcher, with the server stand-in serving the start data (and the
 * assistant's config).
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * The first replace puts an assistant_config product var at the head of the product_vars
     * array; its value is a JSON object written as an escaped string. The second puts an ai_events
     * array, with one event enabled for free and paid users, just before the users key. Both match
     * the literal text of content.json, so if that text is spelled differently, the replace
     * changes nothing and the extra data is silently left out.
     */
    @get:Rule
    val server = StandInServer(File("stubs/server/content.json").readText().replace("\"product_vars\": [", """"product_vars": [
        {"id": 9, "name": "assistant_config", "value": "{\"welcome_message\":\"Hi {{user_name}}\",\"response_format\":{\"type\":\"json_object\"}}"},"""
    ).replace("\"users\":", """"ai_events": [{"id": 1, "event_type": "front_end_user_event", "enabled": true, "visible": true, "free_user": true, "paid_user": true}], "users":"""))

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun start() = startProcess(context)

    /**
     * Only fills the fields and clicks; callers wait for the outcome themselves.
     */
    private fun signIn(account: Activity, email: String, password: String) {
        account.findViewById<EditText>(R.id.email).setText(email)
        account.findViewById<EditText>(R.id.password).setText(password)
        account.findViewById<View>(R.id.sign_in).performClick()
    }

    @Test
    fun freshInstallSignsInSyncsAndReachesTheHomeDashboard() {
        // Builds the intent the launcher would send: ACTION_MAIN, CATEGORY_LAUNCHER and
        // FLAG_ACTIVITY_NEW_TASK.
        val launcher = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup()
        val splash = launcher.get()
        val request = shadowOf(splash).nextStartedActivityForResult
        // A request for a result started in a new task would be cancelled at once.
        assertEquals(listOf(0, null, null), request.intent.let { listOf(it.flags, it.action, it.categories) })
        // Robolectric does not start the requested activity itself, so the sign-in screen is built
        // from the very intent the splash asked for.
        val account = Robolectric.buildActivity(UserAccountActivity::class.java, request.intent).setup().get()

        // An empty email shows the error view and leaves the active user at 0, meaning no one is
        // signed in.
        signIn(account, "", "secret")
        settle()
        assertEquals(View.VISIBLE, account.findViewById<View>(R.id.error).visibility)
        assertEquals(0, UserHelper.getActiveUser(context))

        signIn(account, "student@example.com", "secret")
        // A successful sign-in finishes the account screen.
        settle { account.isFinishing }
        // Robolectric does not pass results between activities, so the account screen's result
        // code and intent are handed to the splash here.
        shadowOf(splash).receiveResult(request.intent, shadowOf(account).resultCode, shadowOf(account).resultIntent)
        // Pausing and resuming the splash mirrors its return to the foreground after the sign-in
        // screen closes.
        launcher.pause().resume()
        val home = home(splash)
        // The widgets load one by one; each of these comes in its own time.
        settle { texts(home.findViewById(R.id.dashboard_widgets_holder)).containsAll(listOf("Dental Anatomy", "Your Performance")) }
    }

    @Test
    fun signedInUserGoesStraightHome() {
        // With a signed-in, synced user, the splash starts HomeActivity at once; peek leaves that
        // started intent queued rather than taking it off.
        UserHelper.signIn(context, "student@example.com", "secret")
        SyncUtils.sync(context)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).peekNextStartedActivity().component!!.className)
        home(splash)
    }

    @Test
    fun expiredSessionAsksToSignInAgainAndCancellingSignInClosesTheApp() {
        UserHelper.signIn(context, "student@example.com", "secret")
        SyncUtils.sync(context)
        val home = home(Robolectric.buildActivity(SplashActivity::class.java).setup().get())

        // The server refuses the session: the next call made for the user gets a 401.
        server.stop()
        server.start()
        // After the restart, the stored token is overwritten with "expired", so the next sync is
        // made with a token the server refuses.
        context.contentResolver.update(com.qualadex.android.provider.DatabaseContract.Users.CONTENT_URI,
            android.content.ContentValues().apply { put("authentication_token", "expired") }, null, null)
        SyncUtils.sync(context)
        settle { shadowOf(home).peekNextStartedActivityForResult() != null }
        val again = shadowOf(home).nextStartedActivityForResult.intent
        // Flags of 0 for the same reason as in the first test: a for-result request in a new task
        // would be cancelled.
        assertEquals(0, again.flags)
        val account = Robolectric.buildActivity(UserAccountActivity::class.java, again).setup().get()
        assertEquals("Your session has expired. Please sign back in.", account.findViewById<TextView>(R.id.message).text.toString())

        // With no active user, a new splash asks for sign-in; answering that request with
        // RESULT_CANCELED must finish the splash.
        UserHelper.setActiveUser(context, 0)
        val fresh = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val request = shadowOf(fresh).nextStartedActivityForResult
        shadowOf(fresh).receiveResult(request.intent, Activity.RESULT_CANCELED, Intent())
        assertTrue(fresh.isFinishing)
    }

    @Test
    fun backClosesTheMiraPanelFirstThenLeaves() {
        UserHelper.signIn(context, "student@example.com", "secret")
        SyncUtils.sync(context)
        val home = home(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        home.findViewById<View>(R.id.dashboard_icon_mira).performClick()
        // The Mira panel must be visible before back is pressed, or the first back would already
        // leave.
        settle { home.findViewById<View>(R.id.mira_holder).visibility == View.VISIBLE }

        home.onBackPressedDispatcher.onBackPressed()
        // Runs main-looper work scheduled within the next second before the panel's visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(View.GONE, home.findViewById<View>(R.id.mira_holder).visibility)
        assertFalse(home.isFinishing)

        // With the panel gone, a second back finishes the home screen.
        home.onBackPressedDispatcher.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun theThemeTipShowsFromTheThirdTimeTheAppComesToTheForeground() {
        UserHelper.signIn(context, "student@example.com", "secret")
        SyncUtils.sync(context)
        // Simulates one time the app comes to the foreground and then goes to the background, and
        // returns the theme tip's visibility as it stood while home was up.
        fun session(): Int {
            val launcher = Robolectric.buildActivity(SplashActivity::class.java).setup()
            // As on a device, the launcher screen pauses before home comes up.
            settle { shadowOf(launcher.get()).peekNextStartedActivity() != null }
            launcher.pause()
            val home = homeController(launcher.get())
            // Lets real clock time pass, which idleFor on the looper does not do.
            Thread.sleep(100)
            // Runs main-looper work scheduled up to 1.5 seconds ahead, so a delayed tip has had
            // its chance to show.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500))
            val tip = home.get().findViewById<View>(R.id.tooltip_theme).visibility
            // The app goes to the background: each of its screens stops.
            home.pause().stop()
            launcher.stop()
            return tip
        }
        // Three sessions in a row: the tip stays gone in the first two and shows in the third.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), (1..3).map { session() })
    }
}
