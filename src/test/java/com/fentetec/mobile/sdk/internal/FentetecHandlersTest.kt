/*
 * Drives the SDK's push, token and session handlers end to end after the process is started as the
 * app starts it. The single test feeds a push message into the messaging service and checks that
 * it is recorded and posted as a notification. It follows the notification's tap intent through
 * NotificationActivity on to SplashActivity, then hands over a new token and starts and stops a
 * session. Every check reads the shared AppComponents instance that the process start sets up, so
 * startProcess has to run first.
 */
package com.fentetec.mobile.sdk.internal

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.fentetec.mobile.sdk.internal.c.AppComponents
import com.google.firebase.messaging.RemoteMessage
import com.qualadex.android.activity.SplashActivity
import com.qualadex.android.startProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The Fentetec SDK's handlers over its stand-in, started with the process as the manifest starts it.
 */
@RunWith(RobolectricTestRunner::class)
class FentetecHandlersTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun aPushIsShownAndItsTapHandedOnANewTokenKeptAndSessionsTracked() {
        startProcess(context)
        // Granted before the push arrives, because newer platform levels need this permission
        // before a notification is posted.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // This is non-null only after startProcess, and the same instance is read by every check
        // below.
        val components = AppComponents.instance!!

        // The push as the platform hands it over: the message's extras.
        val service = Robolectric.buildService(FcmService::class.java).get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("google.message_id", "m1")
            putString("from", "sender")
            putString("gcm.n.e", "1")
            putString("gcm.notification.title", "Lesson ready")
            putString("gcm.notification.body", "Your next lesson is waiting")
        }))
        assertEquals(listOf("m1"), components.receivedNotifications.map { it.messageId })
        // single() fails the test if the push posted no notification or more than one.
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Lesson ready", notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())

        // savedIntent is the Intent wrapped in the notification's PendingIntent, so the test can
        // start exactly what a tap would start.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(NotificationActivity::class.java.name, tap.component!!.className)
        Robolectric.buildActivity(NotificationActivity::class.java, tap).setup()
        assertEquals(listOf("m1"), components.trackNotificationUseCase!!.openedNotifications)
        // The opened activity passes the message id on to the splash screen in its extras, under
        // the same key the push carried it.
        shadowOf(context).nextStartedActivity.apply {
            assertEquals(SplashActivity::class.java.name, component!!.className)
            assertEquals("m1", getStringExtra("google.message_id"))
        }

        service.onNewToken("token-2")
        assertEquals("token-2", components.deviceToken)

        // The start registers the SDK's session tracker on the process lifecycle, which starts and
        // ends its sessions (driven here directly: the process lifecycle outlives each test).
        assertSame(components.sessionTracker, SessionObserver.sessionTracker)
        SessionObserver.onStart(ProcessLifecycleOwner.get())
        assertNotNull(components.sessionTracker.sessionStartedAt)
        SessionObserver.onStop(ProcessLifecycleOwner.get())
        assertNull(components.sessionTracker.sessionStartedAt)
        // Stopping a started session clears its start time and records it among the ended
        // sessions.
        assertTrue(components.sessionTracker.endedSessions.isNotEmpty())
    }
}
