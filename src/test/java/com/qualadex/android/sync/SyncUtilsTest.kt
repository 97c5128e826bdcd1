/*
 * Signs in against the rule's server, which serves stubs/server/content.json, then runs content
 * syncs and state uploads through SyncUtils and WorkManager and checks what ends up in the
 * provider. startProcess runs before every test. syncContent enqueues the unique sync work and
 * polls its WorkInfo until it finishes, idling the main looper between polls. The failure test
 * spoils the stored token and then stops the server, covering both refused and unreachable
 * requests.
 */
package com.qualadex.android.sync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.qualadex.android.AssetHelper
import com.qualadex.android.StandInServer
import com.qualadex.android.UserHelper
import com.qualadex.android.startProcess
import com.qualadex.android.provider.DatabaseContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SyncUtilsTest {

    @get:Rule
    val server = StandInServer(File("stubs/server/content.json").readText())

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun start() = startProcess(context)

    /**
     * Counts every row behind a URI, with no projection or selection.
     */
    private fun count(uri: android.net.Uri) = context.contentResolver.query(uri, null, null, null, null)!!.use { it.count }

    /** Runs a content sync the way the app starts one and waits for it to end. */
    private fun syncContent(): WorkInfo.State {
        SyncUtils.syncContent()
        val work = WorkManager.getInstance(context)
        // Up to 200 polls 50 ms apart, about 10 seconds, before giving up.
        repeat(200) {
            // Idling runs whatever the work posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle()
            // single() expects exactly one entry under the unique name sync_content, even after a
            // second sync.
            val info = work.getWorkInfosForUniqueWork("sync_content").get().single()
            // isFinished covers SUCCEEDED, FAILED and CANCELLED.
            if (info.state.isFinished) return info.state
            Thread.sleep(50)
        }
        throw AssertionError("The sync did not end")
    }

    @Test
    fun signedInUserSyncsTheServedContentOnce() {
        val user = UserHelper.signIn(context, "student@example.com", "secret")!!
        // Sign-in stores the served user and makes it the active one.
        assertEquals("Sam", AssetHelper.loadUser(context, UserHelper.getActiveUser(context))!!.firstName)
        assertEquals(user.id, UserHelper.getActiveUser(context))

        assertEquals(WorkInfo.State.SUCCEEDED, syncContent())
        // A second sync of the same content must also succeed.
        assertEquals(WorkInfo.State.SUCCEEDED, syncContent())

        // The counts after two syncs equal the served rows, so a repeated sync does not duplicate
        // them.
        assertEquals(3, count(DatabaseContract.NavigationItems.CONTENT_URI))
        assertEquals(3, count(DatabaseContract.Flashcards.CONTENT_URI))
        assertEquals(listOf("Dental Anatomy"), AssetHelper.loadDashboardWidgetsDecks(context, 1).map { it.title })
        assertEquals(2, AssetHelper.loadCardAssets(context, 1).size)
    }

    @Test
    fun refusedOrFailedRequestsStoreNothing() {
        // An empty password is refused and gives null.
        assertNull(UserHelper.signIn(context, "student@example.com", ""))

        // A stale session: the server refuses the user, and the screens are asked to sign in again.
        UserHelper.signIn(context, "student@example.com", "secret")!!
        // Every users row gets a token the server will not accept.
        context.contentResolver.update(DatabaseContract.Users.CONTENT_URI, android.content.ContentValues().apply {
            put("authentication_token", "expired")
        }, null, null)
        val actions = ArrayList<Intent>()
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                actions.add(intent)
            }
        }, IntentFilter("com.qualadex.dentalmastery.SYNC_AUTHENTICATE"))
        // The refused sync fails the work.
        assertEquals(WorkInfo.State.FAILED, syncContent())
        // Exactly one broadcast is sent, carrying the user action 100.
        assertEquals(100, actions.single().getIntExtra("key_user_action", 0))

        server.stop()
        assertEquals(WorkInfo.State.FAILED, syncContent())
        // With the server stopped, sign-in fails as well.
        assertNull(UserHelper.signIn(context, "student@example.com", "secret"))
        // None of the failed requests stored navigation items.
        assertEquals(0, count(DatabaseContract.NavigationItems.CONTENT_URI))
    }

    @Test
    fun statesUploadCallsBackWhetherOrNotItWentThrough() {
        val user = UserHelper.signIn(context, "student@example.com", "secret")!!
        var calls = 0
        // Waits up to 200 polls 20 ms apart for the callback; if it never comes, it returns
        // without failing and leaves the final count to catch it.
        fun upload() {
            val before = calls
            SyncUtils.uploadStates(context, user, true) { calls++ }
            repeat(200) {
                shadowOf(Looper.getMainLooper()).idle()
                if (calls > before) return
                Thread.sleep(20)
            }
        }

        upload()
        server.stop()
        upload()

        // One callback per upload, including the one made with the server stopped.
        assertEquals(2, calls)
    }
}
