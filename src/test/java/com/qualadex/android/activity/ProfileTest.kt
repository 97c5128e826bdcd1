/*
 * Robolectric tests of the profile screen that HomeActivity's settings icon opens, run against a
 * StandInServer rule that serves one user, id 7, named Sam. Before each test the process is
 * started, that user is signed in and one Home navigation item is inserted. openProfile clicks the
 * settings view, takes the activity started from home and waits for the profile's header texts.
 * The tests then check name editing on the device and the server, navigation between rows, the
 * notification permission and switches, the reminder time, and the additional settings: reset,
 * sync and theme.
 */
package com.qualadex.android.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.timepicker.MaterialTimePicker
import com.qualadex.android.NotificationHelper
import com.qualadex.android.StudyGoalHelper
import com.qualadex.android.seedProgress
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.qualadex.android.AssetHelper
import com.qualadex.android.R
import com.qualadex.android.StandInServer
import com.qualadex.android.UserHelper
import com.qualadex.android.fragment.texts
import com.qualadex.android.insert
import com.qualadex.android.network.NetworkClient
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.startProcess
import com.urbanairship.UAirship
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.net.SocketTimeoutException
import java.util.Calendar

/**
 * The profile, as the dashboard's settings button opens it.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * The served user's id, email and first name are the values that signIn, loadUser(context, 7)
     * and the text checks below rely on, so a change here must be matched there.
     */
    @get:Rule
    val server = StandInServer("""{"users": [{"id": 7, "email": "student@example.com", "first_name": "Sam"}]}""")

    /**
     * The application context, shared by the database inserts, UserHelper, WorkManager and the
     * system service lookups in every test.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Each test starts from a signed-in user 7 and a single navigation item, Home, in navigation
     * group 1.
     */
    @Before
    fun signIn() {
        startProcess(context)
        UserHelper.signIn(context, "student@example.com", "secret")
        insert(context, DatabaseContract.NavigationItems.CONTENT_URI, "id" to 1, "name" to "Home",
            "navigation_destination" to "home", "navigation_group_id" to 1)
    }

    /** The profile, as the dashboard's settings button opens it. */
    private fun openProfile(): Activity {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.dashboard_icon_settings).performClick()
        // follow(home) yields the controller of the activity that the click started from home;
        // get() returns the instance.
        val profile = follow(home).get()
        // All four texts must be present at once, so the condition stays false until the screen
        // shows the user's name Sam.
        settle { texts(profile.window.decorView).containsAll(listOf("Profile", "S", "Sam", "Name")) }
        return profile
    }

    @Test
    fun settingsOpenTheProfileWhereTheNameIsEditedOnTheServerAndTheDevice() {
        val profile = openProfile()

        // Tapping the Name row opens an edit field that must already hold the current name before
        // it is changed.
        tap(profile, "Name")
        settle { profile.findViewById<EditText>(R.id.text_input_edit_text)?.text?.toString() == "Sam" }
        profile.findViewById<EditText>(R.id.text_input_edit_text).apply {
            setText("Samantha")
            onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        // This check runs right after Done with no wait, so the device's stored user must already
        // hold the new name at that point. The server's copy is only awaited on the next line.
        assertEquals("Samantha", AssetHelper.loadUser(context, 7)?.firstName)
        // A fresh signIn against the server rule returns the user's first name, so the condition
        // holds once the server has Samantha too.
        settle { UserHelper.signIn(context, "student@example.com", "secret")?.firstName == "Samantha" }

        // The same name again sends nothing: no update reaches the server. The app's other work
        // may call it meanwhile, so each call's request line is read.
        val serverUrl = System.getProperty(NetworkClient.SERVER_PROPERTY)
        // Port 0 lets the system pick a free port. Pointing the server property there sends any
        // request made in this window to this socket instead of to the rule's server.
        ServerSocket(0).use { listening ->
            System.setProperty(NetworkClient.SERVER_PROPERTY, "http://127.0.0.1:${listening.localPort}")
            // accept() gives up after 500 ms; the timeout that results is what ends the sequence
            // of calls.
            listening.soTimeout = 500
            // Done is sent again with the field still holding Samantha, the name that is already
            // saved.
            profile.findViewById<EditText>(R.id.text_input_edit_text).onEditorAction(EditorInfo.IME_ACTION_DONE)
            // generateSequence stops at the first null, which happens only when 500 ms pass with
            // no new connection. Each element is the first line of one request, such as "GET /path
            // HTTP/1.1".
            val calls = generateSequence {
                try {
                    // readLine() gives null on a closed stream; orEmpty() turns that into "" so an
                    // empty connection does not end the sequence early.
                    listening.accept().use { it.soTimeout = 500; it.getInputStream().bufferedReader().readLine().orEmpty() }
                } catch (timeout: SocketTimeoutException) {
                    null
                }
            }.toList()
            // The list of request lines is the failure message, so a failure shows what was sent.
            // Only PUT lines count; calls from the app's other work may appear.
            assertTrue(calls.toString(), calls.none { it.startsWith("PUT") })
        }
        // Restores the URL saved before the socket, so later requests reach the rule's server
        // again.
        System.setProperty(NetworkClient.SERVER_PROPERTY, serverUrl)

        (profile as UserAccountActivity).onBackPressedDispatcher.onBackPressed()
        // Back on the profile, the header must show the new name.
        settle { texts(profile.window.decorView).contains("Samantha") }
    }

    @Test
    fun eachVisibleRowOpensItsScreenAndBackReturnsToTheProfile() {
        // The cast gives access to onBackPressedDispatcher, which the plain Activity type lacks.
        val profile = openProfile() as UserAccountActivity
        // Each row label is paired with a view id that exists only on that row's screen, so that
        // view's presence tells whether the screen is open.
        for ((row, shows) in listOf("Name" to R.id.text_input_edit_text, "Notifications" to R.id.switch_notification_all,
                "Additional settings" to R.id.profile_section_theme)) {
            // One row of each: the header holds only the back button and the title.
            assertEquals(1, ArrayList<View>().also { profile.window.decorView.findViewsWithText(it, row, View.FIND_VIEWS_WITH_TEXT) }
                .count { (it as TextView).text.toString() == row && it.isShown })
            // The row's own label is tapped to open its screen.
            tap(profile, row)
            settle { profile.findViewById<View>(shows) != null }
            // The screen's own Back and the system's back alike.
            if (row == "Name") tap(profile, "Back") else profile.onBackPressedDispatcher.onBackPressed()
            // Both conditions at once: the sub-screen's view is gone and the profile's texts show
            // Sam again.
            settle { profile.findViewById<View>(shows) == null && texts(profile.window.decorView).contains("Sam") }
        }
        // Going back from a sub-screen returns within the same activity and never finishes the
        // profile.
        assertEquals(false, profile.isFinishing)
    }

    @Test
    fun allowingNotificationsAsksForThePermissionAndGrantingItTurnsOnThePushManager() {
        val profile = openProfile()
        tap(profile, "Notifications")
        settle { profile.findViewById<View>(R.id.switch_notification_all) != null }
        tap(profile, "Allow notifications")
        // The shadow records the last requestPermissions call, which carries the permissions asked
        // for and the request code.
        val request = shadowOf(profile).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // The grant is delivered by calling the activity's callback directly with the recorded
        // request code and permissions.
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The grant must reach the push manager and enable user notifications there.
        assertEquals(true, UAirship.shared().pushManager.userNotificationsEnabled)
    }

    @Test
    fun notificationSwitchesFollowTheChannelsAndTheReminderTimeIsSaved() {
        insert(context, DatabaseContract.ProductVars.CONTENT_URI, "name" to "study_goal_questions_per_day", "value" to "30")
        // With POST_NOTIFICATIONS granted and the general channel created at IMPORTANCE_NONE, the
        // expected switches are: all on, question of the day off, study reminder on.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        NotificationManagerCompat.from(context).createNotificationChannel(NotificationChannel(
            NotificationHelper.CHANNEL_GENERAL, "Question of the day", NotificationManager.IMPORTANCE_NONE))
        val profile = openProfile()
        tap(profile, "Notifications")
        settle { profile.findViewById<View>(R.id.switch_notification_all) != null }
        // A local helper that reads a switch's checked state by its id.
        fun checked(id: Int) = profile.findViewById<CompoundButton>(id).isChecked
        assertEquals(listOf(true, false, true), listOf(R.id.switch_notification_all, R.id.switch_notification_qotd,
            R.id.switch_notification_study_reminder).map(::checked))

        // A row opens its channel's settings; the switch itself takes no tap.
        tap(profile, "Question of the day")
        // nextStartedActivity returns the intent the row started, and it must open the settings of
        // the general channel.
        shadowOf(profile).nextStartedActivity.apply {
            assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, action)
            assertEquals(NotificationHelper.CHANNEL_GENERAL, getStringExtra(Settings.EXTRA_CHANNEL_ID))
        }

        // The reminder time shows 7:00pm before any time is chosen.
        assertEquals("7:00pm", profile.findViewById<TextView>(R.id.value_time).text.toString())
        tap(profile, "Reminder time")
        // Set and confirmed before the dialog's first frame: drawing its shapes takes Robolectric most of a minute.
        val fragments = (profile as FragmentActivity).supportFragmentManager.apply { executePendingTransactions() }
        // The picker is found by its fragment tag once the pending transactions have run.
        val picker = fragments.findFragmentByTag("StudyGoalTimePicker") as MaterialTimePicker
        picker.hour = 20
        picker.minute = 30
        picker.requireView().findViewById<View>(com.google.android.material.R.id.material_timepicker_ok_button).performClick()
        // settle is called with no condition after the OK click.
        settle()
        // 20:30 appears in the 12-hour form "8:30pm".
        assertEquals("8:30pm", profile.findViewById<TextView>(R.id.value_time).text.toString())
        // The saved time is compared as minutes since midnight: 20 * 60 + 30 = 1230.
        assertEquals(20 * 60 + 30, StudyGoalHelper.getNotificationTime(context).let { it[Calendar.HOUR_OF_DAY] * 60 + it[Calendar.MINUTE] })
        // single() throws unless exactly one work item exists under the "study_goal_reminder"
        // name, and that item must be enqueued.
        assertEquals(WorkInfo.State.ENQUEUED,
            WorkManager.getInstance(context).getWorkInfosForUniqueWork("study_goal_reminder").get().single().state)
    }

    @Test
    fun additionalSettingsResetProgressSyncOnlyOnlineAndApplyTheTheme() {
        // seedProgress leaves five flashcard states, the count that the reset check below starts
        // from.
        seedProgress(context)
        val profile = openProfile()
        tap(profile, "Additional settings")
        settle { texts(profile.window.decorView).contains("Version 11.03.7120") }

        // Reset asks first; only the confirmation clears the user's answers.
        fun states() = context.contentResolver.query(DatabaseContract.FlashcardStates.CONTENT_URI, null, null, null, null)!!.use { it.count }
        // The first tap only opens the confirmation, so the count is still 5 after settling.
        tap(profile, "Reset progress")
        settle()
        assertEquals(5, states())
        // The dialog has its own "Reset progress" button; only that tap deletes all the states.
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "Reset progress")
        settle { states() == 0 }

        // Offline: the message, and nothing is sent or synced.
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        val network = context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        tap(profile, "Sync progress")
        assertEquals("You are offline. Connect to the internet and try again.", ShadowToast.getTextOfLatestToast())
        val work = WorkManager.getInstance(context)
        // No work is queued under the sync name while offline.
        assertEquals(emptyList<WorkInfo>(), work.getWorkInfosForUniqueWork("sync_content").get())

        // Online: the states are uploaded, then the content sync starts.
        connectivity.setActiveNetworkInfo(network)
        // Once the network is restored, the same tap shows the updating toast instead.
        tap(profile, "Sync progress")
        assertEquals("Updating content…", ShadowToast.getTextOfLatestToast())
        settle { work.getWorkInfosForUniqueWork("sync_content").get().isNotEmpty() }
        // The preference's default is -1, so a value above 0 means an upload time was stored.
        assert(PreferenceManager.getDefaultSharedPreferences(context).getLong("key_last_states_upload", -1) > 0)

        // The theme applies at once (the platform re-creates the screens) and stays chosen.
        tap(profile, "Theme")
        // Position 1 is the entry that the following checks expect to set night mode to yes and to
        // show as Dark.
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 1, 1)
        assertEquals(UiModeManager.MODE_NIGHT_YES,
            shadowOf(context.getSystemService(UiModeManager::class.java)).applicationNightMode)
        // A new profile, opened from a new HomeActivity, must still show Dark in the additional
        // settings.
        val again = openProfile()
        tap(again, "Additional settings")
        settle { texts(again.window.decorView).contains("Dark") }
    }
}
