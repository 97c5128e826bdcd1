package com.fentetec.mobile.sdk.internal

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import com.fentetec.mobile.sdk.internal.c.AppComponents
import com.google.firebase.messaging.RemoteMessage
import com.qualadex.android.activity.SplashActivity
import com.qualadex.android.startProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The Fentetec SDK's handlers over its stand-in, started with the process as the manifest starts it.
 */
@RunWith(RobolectricTestRunner::class)
class FentetecHandlersTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun aPushIsShownAndItsTapHandedOnANewTokenKeptAndSessionsFollowTheForeground() {
        startProcess(context)
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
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
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Lesson ready", notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())

        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(NotificationActivity::class.java.name, tap.component!!.className)
        val opened = Robolectric.buildActivity(NotificationActivity::class.java, tap).setup()
        assertEquals(listOf("m1"), components.trackNotificationUseCase!!.openedNotifications)
        shadowOf(context).nextStartedActivity.apply {
            assertEquals(SplashActivity::class.java.name, component!!.className)
            assertEquals("m1", getStringExtra("google.message_id"))
        }

        service.onNewToken("token-2")
        assertEquals("token-2", components.deviceToken)

        // A session runs while a screen is started, and ends once none is.
        assertNotNull(components.sessionTracker.sessionStartedAt)
        opened.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(components.sessionTracker.sessionStartedAt)
        assertEquals(1, components.sessionTracker.endedSessions.size)
    }
}
