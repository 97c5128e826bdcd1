/*
 * Checks which offers the upgrade screen lists when it is opened from different parts of the
 * dashboard, and when the upgrade button shows. Before each test, the active user is set to 7 and
 * the database gets a home navigation item and an app whose purchase order type is Subscription.
 * It also gets two Subscription orders, Monthly (30 days) and Yearly (365 days), both shown on the
 * upgrade screen with a "Progress" feature. offers() reads the upgrade screen's text, one entry
 * per offer with its name, its days of access and its features joined by newlines.
 */
package com.qualadex.android.activity

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.qualadex.android.R
import com.qualadex.android.UserHelper
import com.qualadex.android.fragment.storeWidget
import com.qualadex.android.fragment.texts
import com.qualadex.android.insert
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.seedProgress
import com.qualadex.android.startProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The upgrade and catalog upgrade screens, as the locked widgets, the progress lock, the add-on
 * banner and the catalog widget open them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class UpgradeTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun seed() {
        startProcess(context)
        UserHelper.setActiveUser(context, 7)
        insert(context, DatabaseContract.NavigationItems.CONTENT_URI, "id" to 1, "name" to "Home",
            "navigation_destination" to "home", "resource_id" to 1, "navigation_group_id" to 1)
        insert(context, DatabaseContract.Apps.CONTENT_URI, "id" to 1, "purchase_order_type_name" to "Subscription")
        for ((id, name) in listOf(90 to "Monthly", 91 to "Yearly")) {
            insert(context, DatabaseContract.PurchaseOrders.CONTENT_URI, "id" to id, "name" to name, "purchase_order_type" to "Subscription",
                "show_on_upgrade_screen" to 1, "days_until_expiration" to if (id == 90) 30 else 365, "features" to """["Progress"]""")
        }
    }

    /**
     * Each call builds a new HomeActivity, so it reads the database as it stands at that moment.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * Waits until the screen shows some text, then returns all of it.
     */
    private fun offers(screen: android.app.Activity): List<String> {
        settle { texts(screen.findViewById(R.id.screen)).isNotEmpty() }
        return texts(screen.findViewById(R.id.screen))
    }

    @Test
    fun theLockedCategoryWidgetAndTheProgressLockOpenTheUpgradeScreen() {
        seedProgress(context)
        storeWidget(context, 1, "performance_category", "Widget 1")
        val home = home()
        // The widget's lock overlay must be showing before the widget's click area is tapped.
        settle { home.findViewById<View>(R.id.lock_overlay)?.isShown == true }
        home.findViewById<View>(R.id.widget_click).performClick()
        // One entry per order, each as name, days of access and features on separate lines.
        val expected = listOf("Monthly\n30 days of access\nProgress", "Yearly\n365 days of access\nProgress")
        assertEquals(expected, offers(follow(home).get()))

        // "View all" opens the progress screen, whose dialog's positive button leads to the
        // upgrade screen.
        home.findViewById<View>(R.id.view_all_button).performClick()
        val progress = follow(home).get()
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(expected, offers(follow(progress).get()))
    }

    @Test
    fun theAddOnBannerAndTheCatalogWidgetOpenThatPagesUpgradeScreen() {
        insert(context, DatabaseContract.Users.CONTENT_URI, "id" to 7, "email" to "student@example.com")
        // Catalog page 70 sells purchase order 80 and is marked as recommended.
        insert(context, DatabaseContract.CatalogPages.CONTENT_URI, "id" to 70, "name" to "Ortho", "catalog_id" to 1,
            "purchase_order_id" to 80, "recommended" to 1)
        // The banner text template fills in the order's name and a value; the banner is allowed in
        // the last 3 days before expiry.
        insert(context, DatabaseContract.PurchaseOrders.CONTENT_URI, "id" to 80, "name" to "Ortho add-on", "app_dashboard_ids" to "[1]",
            "days_until_expiration" to 7, "extend_banner_text_template" to "{{name}} ends in {{value}}",
            "extend_banner_action_text" to "Extend", "extend_banner_show_days" to 3)
        // Expires in one day and one minute (86,400,000 ms plus 60,000 ms), which is inside the
        // 3-day banner window.
        insert(context, DatabaseContract.PurchaseReceipts.CONTENT_URI, "user_id" to 7, "purchase_order_id" to 80, "unrealized" to 0,
            "expires_at" to System.currentTimeMillis() + 86_400_000 + 60_000)
        // The catalog widget lists page 70 as its first entry.
        storeWidget(context, 1, "catalog", "Widget 1", """[{"catalog_page_id": 70, "order": 1}]""")
        val home = home()
        settle { home.findViewById<View>(R.id.catalog_banner).isShown }
        home.findViewById<View>(R.id.catalog_banner).performClick()
        // Order 80 has no features, so its entry is only the name and the days of access.
        assertEquals(listOf("Ortho add-on\n7 days of access"), offers(follow(home).get()))
        // Tapping the page's name on the catalog widget opens the same single offer.
        tap(home, "Ortho")
        assertEquals(listOf("Ortho add-on\n7 days of access"), offers(follow(home).get()))
    }

    @Test
    fun theUpgradeButtonShowsWhileSomethingIsLeftToBuy() {
        // Both subscriptions are still unbought, so the button shows.
        assertEquals(View.VISIBLE, home().findViewById<View>(R.id.upgrade_button).visibility)
        for (order in 90..91) {
            insert(context, DatabaseContract.PurchaseReceipts.CONTENT_URI, "user_id" to 7, "purchase_order_id" to order,
                "unrealized" to 0, "expires_at" to System.currentTimeMillis() + 86_400_000)
        }
        // After receipts for both orders, the button is hidden or absent; the safe call covers the
        // case where the view is not there at all.
        assertNotEquals(View.VISIBLE, home().findViewById<View>(R.id.upgrade_button)?.visibility)
    }
}
