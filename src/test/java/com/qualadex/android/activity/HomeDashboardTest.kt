/*
 * Drives HomeActivity under Robolectric with seeded local rows and a StandInServer rule, and
 * checks three parts of the home screen: the dashboard's widget fragments, the messages button
 * with its unread dot, and the catalog banner built from a purchase order and its receipt. Each
 * test seeds the database through the local insert wrapper and builds the activity. It then reads
 * back the texts and visibilities on screen. Calling pause().resume() is how a test gets the
 * activity to show state that changed after it started, and idleUntil polls for screens that fill
 * in asynchronously.
 */
package com.qualadex.android.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.qualadex.android.R
import com.qualadex.android.StandInServer
import com.qualadex.android.UserHelper
import com.qualadex.android.fragment.DashboardWidgetFragment
import com.qualadex.android.fragment.texts
import com.qualadex.android.insert
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.startProcess
import com.urbanairship.messagecenter.MessageCenter
import com.urbanairship.messagecenter.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The dashboard as the home screen shows it: widgets, header and catalog banner.
 */
@RunWith(RobolectricTestRunner::class)
class HomeDashboardTest {

    /**
     * The server's user 7 has the same id start() makes active. Its receipt 5 for order 80 matches
     * the unrealized receipt the banner test inserts last, with expires_at 0.
     */
    @get:Rule
    val server = StandInServer(
        """{"users": [{"id": 7, "email": "student@example.com"}],
            "purchase_orders": [{"id": 80, "days_until_expiration": 7}],
            "purchase_receipts": [{"id": 5, "user_id": 7, "purchase_order_id": 80, "unrealized": true, "expires_at": 0}]}"""
    )

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Shortens the shared insert helper to this test's application context and passes the column
     * pairs through unchanged.
     */
    private fun insert(uri: Uri, vararg values: Pair<String, Any?>) = insert(context, uri, *values)

    /**
     * Polls up to 300 times. Each round runs the main looper's queued work and checks the
     * condition; if it is still false, it sleeps 10 ms so work on other threads can post its
     * results. That allows roughly three seconds before the test fails.
     */
    private fun idleUntil(condition: () -> Boolean) {
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        // Reached only when no round saw the condition hold.
        throw AssertionError("the screen did not get there")
    }

    /**
     * The dashboard is whatever fragment sits in R.id.home, and the cast fails the test if another
     * fragment is there.
     */
    private fun ActivityController<HomeActivity>.dashboard() =
        get().supportFragmentManager.findFragmentById(R.id.home) as DashboardWidgetFragment

    private fun ActivityController<HomeActivity>.view(id: Int): View = get().findViewById(id)

    /**
     * sort_order reuses the id, so widgets are ordered as their ids are given, and every widget
     * goes on dashboard 0.
     */
    private fun widget(id: Int, type: String, name: String, config: String? = null) =
        insert(DatabaseContract.DashboardWidgets.CONTENT_URI, "id" to id, "widget_type" to type, "name" to name,
            "config" to config, "dashboard_id" to 0, "sort_order" to id)

    @Before
    fun start() {
        startProcess(context)
        // MessageCenter.shared() is one instance for the process, so the inbox is emptied before
        // each test. The messages test expects no red dot until it adds its own messages.
        MessageCenter.shared().inbox.clear()
        UserHelper.setActiveUser(context, 7)
        // Each test's HomeActivity is built on this single navigation item with the home
        // destination.
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id" to 1, "name" to "Home", "navigation_destination" to "home",
            "resource_id" to 1, "navigation_group_id" to 1)
    }

    @Test
    fun eachWidgetShowsOnceInOrderAndSearchSetsUpTheButton() {
        widget(1, "social_proof", "First", """{"text": "Join 10,000 students"}""")
        widget(2, "search", "Search")
        widget(3, "countdown", "Second", """{"date": "2099-01-01"}""")
        // Four rows go in, but only two widget fragments are expected. The search widget shows as
        // the floating action button instead, and the unknown type shows nothing.
        widget(4, "unknown_type", "Nothing")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // A lambda, so each call reads the child fragments as they are now rather than a list
        // captured once.
        val widgets = { home.dashboard().childFragmentManager.fragments }
        // Waits for both fragments and for each to show some text, since the first text of each is
        // compared next.
        idleUntil { widgets().size == 2 && widgets().all { texts(it.requireView()).isNotEmpty() } }

        // Order follows sort_order: First (1), then Second (3); Search (2) and Nothing (4) have no
        // fragment.
        assertEquals(listOf("First", "Second"), widgets().map { texts(it.requireView()).first() })
        assertEquals(View.VISIBLE, home.view(R.id.floating_action_button).visibility)

        // Re-created (as on rotation), it still shows each widget once.
        home.recreate()
        // After recreate() the fragments are replaced. Waiting until all are resumed lets the
        // count below see the new set, which must still be two.
        idleUntil { widgets().all { it.isResumed } }
        assertEquals(2, widgets().size)
    }

    @Test
    fun messagesButtonAndItsDotFollowTheInboxWhereOpeningAMessageMarksItRead() {
        val hidden = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Without the show_airship_messages_button product var, the button stays GONE.
        assertEquals(View.GONE, hidden.view(R.id.dashboard_icon_messages).visibility)

        insert(DatabaseContract.ProductVars.CONTENT_URI, "name" to "show_airship_messages_button", "value" to "true")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertEquals(View.VISIBLE, home.view(R.id.dashboard_icon_messages).visibility)
        // The inbox was cleared in start(), so there is no unread message yet.
        assertEquals(View.GONE, home.view(R.id.dashboard_icon_messages_red_dot).visibility)

        // Dated one day earlier (86,400,000 ms) and already read, so only Welcome counts as
        // unread.
        val old = Message("Old news", Date(System.currentTimeMillis() - 86_400_000)).apply { markRead() }
        MessageCenter.shared().inbox.addMessage(old)
        MessageCenter.shared().inbox.addMessage(Message("Welcome", Date()))
        // Pausing and resuming makes the home screen check the inbox again and show the dot.
        home.pause().resume()
        assertEquals(View.VISIBLE, home.view(R.id.dashboard_icon_messages_red_dot).visibility)

        // The list, newest first, with the unread mark on the unread one only; opening it shows it.
        home.view(R.id.dashboard_icon_messages).performClick()
        // The activity followed from the click is the message list.
        val messages = follow(home.get()).get()
        settle { texts(messages.window.decorView).containsAll(listOf("Welcome", "Old news")) }
        val rows = messages.findViewById<RecyclerView>(R.id.recycler_view)
        // Row 0 is Welcome (today) and row 1 is Old news (yesterday), so the unread dots read
        // true, false.
        assertEquals(listOf(true, false), (0..1).map { rows.getChildAt(it).findViewById<View>(R.id.unread_dot).isShown })
        tap(messages, "Welcome")
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Welcome"))
        // Opening the message marks it read, which the list shows by hiding row 0's dot.
        settle { !rows.getChildAt(0).findViewById<View>(R.id.unread_dot).isShown }

        home.pause().resume()
        // With no unread message left, the home screen's dot goes away on its next resume.
        assertEquals(View.GONE, home.view(R.id.dashboard_icon_messages_red_dot).visibility)
    }

    @Test
    fun catalogBannerFollowsTheAddOnsReceipt() {
        // Page 70 ties the name Ortho to purchase order 80, whose templates fill {{name}} and
        // {{value}}.
        insert(DatabaseContract.CatalogPages.CONTENT_URI, "id" to 70, "name" to "Ortho", "catalog_id" to 1, "purchase_order_id" to 80)
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id" to 80, "app_dashboard_ids" to "[1]", "days_until_expiration" to 7,
            "expired_banner_text_template" to "{{name}} ended {{value}} ago", "expired_banner_action_text" to "Renew",
            "extend_banner_text_template" to "{{name}} ends in {{value}}", "extend_banner_action_text" to "Extend",
            "extend_banner_show_days" to 3)
        // Each call writes receipt 5 again with new fields, and the banner assertions depend on
        // the latest values replacing the earlier ones.
        fun receipt(unrealized: Boolean, expiresAt: Long) = insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, "id" to 5,
            "user_id" to 7, "purchase_order_id" to 80, "unrealized" to unrealized, "expires_at" to expiresAt)
        val now = System.currentTimeMillis()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Resumes the activity and idles the looper so the banner is rebuilt from the current
        // receipt, then returns its texts.
        fun banner(): List<String> {
            home.pause().resume()
            shadowOf(Looper.getMainLooper()).idle()
            return texts(home.view(R.id.catalog_banner))
        }

        // Expired 2 days and 1 second ago, yet the banner says 3 days, so a partial day counts in
        // full; it offers Renew.
        receipt(false, now - TimeUnit.DAYS.toMillis(2) - 1000)
        assertEquals(listOf("Ortho ended 3 days ago", "Renew"), banner())
        // 1 day and 1 minute left shows 2 days and Extend, inside the 3-day
        // extend_banner_show_days window.
        receipt(false, now + TimeUnit.DAYS.toMillis(1) + 60_000)
        assertEquals(listOf("Ortho ends in 2 days", "Extend"), banner())
        // Under a day left, the value becomes hours:minutes:seconds, and the pattern accepts 04 or
        // 05 for the hour.
        receipt(false, now + TimeUnit.HOURS.toMillis(5))
        assertTrue(banner()[0].matches(Regex("Ortho ends in 0[45]:\\d\\d:\\d\\d")))
        receipt(false, now + TimeUnit.DAYS.toMillis(5))
        // The view is taken first and banner() runs inside also, so visibility is read after the
        // refresh. 5 days left is beyond the 3-day window, so no banner shows.
        assertEquals(View.GONE, home.view(R.id.catalog_banner).also { banner() }.visibility)

        // Starting an unrealized receipt's access: refused with the stand-in down, then done.
        receipt(true, 0)
        // The unrealized receipt offers to start access; the 7 comes from order 80's
        // days_until_expiration.
        assertEquals(listOf("Want to start your 7-day access?", "I'm ready"), banner())
        UserHelper.signIn(context, "student@example.com", "secret")
        // Taps the banner and confirms the dialog's positive button. It then sleeps 300 ms so work
        // done off the main thread can finish before its result is idled onto the main looper.
        fun activate() {
            home.view(R.id.catalog_banner).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // With the server stopped, activation fails and the same offer stays.
        server.stop()
        activate()
        assertEquals(listOf("Want to start your 7-day access?", "I'm ready"), banner())
        server.start()
        activate()
        // Once the server is back, activation succeeds and the banner is hidden. Each poll resumes
        // the activity so the banner is rebuilt.
        idleUntil { home.also { it.pause().resume() }.view(R.id.catalog_banner).visibility == View.GONE }
    }
}
