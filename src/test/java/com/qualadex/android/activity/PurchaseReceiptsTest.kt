/*
 * Robolectric tests of purchase receipts, with a StandInServer rule serving the start data, three
 * users, two purchase orders, an Ortho catalog page, its navigation items, dashboard widget,
 * category and attachment, and one receipt per user. User 7's order 60 is realized. User 8's
 * receipt for order 80 is unrealized. User 9's receipt for order 80 expired two days and a second
 * ago. Each test signs one user in through signedInHome, opens a navigation item and checks either
 * the lock dialog on My Progress or the Ortho dashboard's banner and to-do count.
 */
package com.qualadex.android.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.qualadex.android.R
import com.qualadex.android.StandInServer
import com.qualadex.android.startData
import com.qualadex.android.fragment.texts
import com.qualadex.android.startProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Purchase receipts as the content sync brings them from the stand-in: the start data, with a
 * "Progress" order, the "Ortho" add-on (its dashboard in the bottom navigation, with a to-do of its
 * videos category) and one receipt for each of three users.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class PurchaseReceiptsTest {

    /**
     * Order 80's templates fill {{name}} and {{value}}. The tests expect "Ortho ends in 23:..:.."
     * after one day's access starts, and "Ortho ended 3 days ago" for user 9.
     */
    @get:Rule
    val server = StandInServer(startData(
        "users" to """[{"id": 7, "email": "paid@example.com"}, {"id": 8, "email": "addon@example.com"},
            {"id": 9, "email": "lapsed@example.com"}]""",
        "purchase_orders" to """[{"id": 60, "features": ["Progress"]}, {"id": 80, "app_dashboard_ids": [2],
            "days_until_expiration": 1, "features": ["Progress"], "expired_banner_text_template": "{{name}} ended {{value}} ago",
            "expired_banner_action_text": "Renew", "extend_banner_text_template": "{{name}} ends in {{value}}",
            "extend_banner_action_text": "Extend", "extend_banner_show_days": 3}]""",
        "catalog_pages" to """[{"id": 70, "name": "Ortho", "catalog_id": 1, "purchase_order_id": 80}]""",
        "navigation_items" to """[{"id": 4, "name": "Ortho", "navigation_destination": "dashboard", "resource_id": 2,
            "navigation_group_id": 1, "sort_order": 4}, {"id": 5, "name": "Ortho videos", "navigation_destination": "attachments",
            "resource_id": 4, "navigation_group_id": 9}]""",
        "dashboard_widgets" to """[{"id": 3, "name": "Ortho to do", "widget_type": "todo_list", "dashboard_id": 2,
            "navigation_group_id": 9}]""",
        "categories" to """[{"id": 40, "name": "Braces", "category_type_id": 4, "published": true, "purchase_order_id": 80}]""",
        "attachments" to """[{"id": 1, "url": "http://127.0.0.1:9/braces.mp4"}]""",
        "product_associations" to """[{"id": 40, "category_id": 40, "asset_id": 1, "asset_type": "Attachment", "visibility": 1}]""",
        "purchase_receipts" to """[{"id": 1, "user_id": 7, "purchase_order_id": 60, "unrealized": false, "expires_at": 4102444800000},
            {"id": 2, "user_id": 8, "purchase_order_id": 80, "unrealized": true, "expires_at": 0},
            {"id": 3, "user_id": 9, "purchase_order_id": 80, "unrealized": false, "expires_at": ${System.currentTimeMillis() - 2 * 86_400_000 - 1000}}]"""
    ))

    /**
     * The application context, used to start the process before each test.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun start() = startProcess(context)

    /**
     * The wait for Anatomy makes sure the screen has loaded before the latest dialog is judged. A
     * null dialog counts as not showing.
     */
    private fun lockDialogShows(progress: Activity): Boolean {
        settle { texts(progress.findViewById(R.id.screen)).contains("Anatomy") }
        return ShadowDialog.getLatestDialog()?.isShowing == true
    }

    /** The dashboard's texts once all of [shows] are among them: its banner and its to-do load apart. */
    private fun dashboard(activity: Activity, vararg shows: String): List<String> {
        settle { texts(activity.window.decorView).containsAll(shows.asList()) }
        return texts(activity.window.decorView)
    }

    @Test
    fun aRealizedUnexpiredProgressReceiptOpensMyProgressWithoutTheLock() {
        // User 7's realized, unexpired receipt for order 60 carries "Progress", so no lock shows.
        assertFalse(lockDialogShows(openNavigationItem(signedInHome("paid@example.com").get(), "My Progress").get()))
    }

    @Test
    fun imReadyRealizesAnAddOnOnTheStandInAndItsDashboardReopensUnlocked() {
        val ortho = openNavigationItem(signedInHome("addon@example.com").get(), "Ortho").get()
        // Before realizing, the banner offers the one-day access and the to-do counts none of its
        // one item.
        dashboard(ortho, "I'm ready", "Ortho", "Want to start your 1-day access?", "0 of 1 item")

        // The banner's click opens a dialog whose positive button realizes the receipt and reopens
        // the dashboard as a new activity.
        ortho.findViewById<View>(R.id.catalog_banner).performClick()
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val reopened = follow(ortho).get()
        // The reopened dashboard's first text is its name, and its to-do now counts the item.
        assertEquals("Ortho", dashboard(reopened, "1 of 1 item").first())
        // The countdown starts from one day, so once any time has passed it reads 23 hours, with
        // two-digit minutes and seconds.
        settle { texts(reopened.window.decorView).any { it.matches(Regex("Ortho ends in 23:\\d\\d:\\d\\d")) } }
    }

    @Test
    fun anExpiredAddOnStaysLockedAndItsBannerOffersRenewal() {
        // One home screen is used for both navigation items, each of which opens its own activity.
        val home = signedInHome("lapsed@example.com").get()
        dashboard(openNavigationItem(home, "Ortho").get(), "Renew", "Ortho ended 3 days ago", "0 of 1 item")
        // User 9's only receipt has expired, so My Progress stays locked as well.
        assertTrue(lockDialogShows(openNavigationItem(home, "My Progress").get()))
    }
}
