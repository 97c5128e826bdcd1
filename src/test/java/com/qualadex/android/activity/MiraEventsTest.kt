/*
 * Checks how assistant events defined on the server become stored replies, an in-app dialog and a
 * delayed notification. The server rule takes the stub content file and uses string replacement to
 * add an assistant_config product var and an ai_events array. If either key text were missing,
 * replace would leave the content unchanged. MiraRepository's per-event message counts are the
 * main probe, showing which event ids gained a message after sign-in. The second test finds the
 * WorkManager job the start scheduled and runs its worker at once instead of waiting out the
 * two-hour delay.
 */
package com.qualadex.android.activity

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.qualadex.android.R
import com.qualadex.android.StandInServer
import com.qualadex.android.assistant.database.MiraRepository
import com.qualadex.android.fragment.texts
import com.qualadex.android.startProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The assistant's events and notifications as the app starts them, with the start data, the
 * assistant's config, an entry for the Mira button's event (6), one for an event the app does not
 * fire (7) and a notification two hours after the start (8).
 */
@RunWith(RobolectricTestRunner::class)
class MiraEventsTest {

    @get:Rule
    val server = StandInServer(File("stubs/server/content.json").readText().replace("\"product_vars\": [", """"product_vars": [
        {"id": 9, "name": "assistant_config", "value": "{\"welcome_message\":\"Hi\",\"response_format\":{\"type\":\"json_object\"}}"},"""
    ).replace("\"users\":", """"ai_events": [
        {"id": 1, "event_type": "front_end_user_event", "enabled": true, "visible": true, "free_user": true, "paid_user": true},
        {"id": 6, "event_type": "front_end_event", "event_name": "Mira Opened Mira", "enabled": true, "visible": true,
         "free_user": true, "paid_user": true, "show_in_app_message": true, "user_prompt": "Welcome me to the assistant"},
        {"id": 7, "event_type": "front_end_event", "event_name": "Lesson Completed", "enabled": true, "visible": true,
         "free_user": true, "paid_user": true, "user_prompt": "Cheer me on"},
        {"id": 8, "event_type": "notification_event", "enabled": true, "visible": true, "free_user": true, "paid_user": true,
         "delay_hours": 2, "user_prompt": "Remind me to study periodontics"}], "users":"""))

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val repository by lazy { MiraRepository(context) }

    @Before
    fun start() = startProcess(context)

    @Test
    fun theMiraButtonsEventAsksTheAssistantWhoseReplyShowsAsAnInAppMessage() {
        val home = signedInHome("student@example.com")
        // The start's events (the dashboard viewed, ...) have no entry: nothing was asked.
        assertEquals(listOf(0, 0), listOf(6, 7).map { repository.getMessageIdCount(it) })

        home.get().findViewById<View>(R.id.dashboard_icon_mira).performClick()
        // Opening the panel fires event 6, and its reply is stored once; event 7 stays at zero.
        settle { repository.getMessageIdCount(6) == 1 }
        assertEquals(0, repository.getMessageIdCount(7))
        // Back closes the panel, leaving the reply to show on a later resume.
        home.get().onBackPressedDispatcher.onBackPressed()
        settle { home.get().findViewById<View>(R.id.mira_holder).visibility == View.GONE }

        home.pause().resume()
        // Event 6 has show_in_app_message set, so resuming shows its reply as a dialog whose text
        // includes the event's prompt.
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(dialog.window!!.decorView).contains("Welcome me to the assistant"))
        // Confirming the dialog opens the panel at that message.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { texts(home.get().findViewById(R.id.mira_container)).any { it.contains("Welcome me to the assistant") } }
    }

    @Test
    fun theStartSchedulesTheNotificationWhoseRunStoresTheReplyAndPostsItToOpenTheApp() {
        // Granted before the start, so the worker may post its notification.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        signedInHome("student@example.com")
        val work = WorkManager.getInstance(context)
        // The unique work name carries event id 8, and single() fails unless exactly one job has
        // that name.
        val scheduled = work.getWorkInfosForUniqueWork("AssistantWorker_8_delayed").get().single()
        // Still ENQUEUED, because its delay_hours of 2 have not passed.
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.state)

        // Its delay over, the scheduled work runs: its worker with its input.
        val spec = runBlocking(Dispatchers.IO) {
            // The stored spec holds the worker class name and input that the start scheduled.
            // runBlocking(Dispatchers.IO) runs the database query on an IO thread.
            WorkManagerImpl.getInstance(context).workDatabase.workSpecDao().getWorkSpec(scheduled.id.toString())!!
        }
        @Suppress("UNCHECKED_CAST")
        val run = OneTimeWorkRequest.Builder(Class.forName(spec.workerClassName) as Class<out ListenableWorker>)
            .setInputData(spec.input).build()
        work.enqueue(run)
        settle { work.getWorkInfoById(run.id).get()!!.state.isFinished }
        // The run stores one reply for event 8 and posts notification id 8, titled with the prompt
        // and opening SplashActivity.
        assertEquals(1, repository.getMessageIdCount(8))
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(8)
        assertEquals("Remind me to study periodontics", posted.extras.getString("android.title"))
        assertEquals(SplashActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    }
}
