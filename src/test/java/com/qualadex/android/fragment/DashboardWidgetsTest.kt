/*
 * Renders dashboard widgets over rows inserted into the content database. Each test stores one
 * widget row with storeWidget, adds its data through insert or the shared seed helpers, and hosts
 * the widget's fragment with showWidget. It then compares the visible texts in layout order.
 * showWidget polls with a condition chosen for each widget, because the data shows up after the
 * view exists. User 7 is the active user, and purchase receipts and answers are tied to that id.
 */
package com.qualadex.android.fragment

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.qualadex.android.R
import com.qualadex.android.UserHelper
import com.qualadex.android.Utils
import com.qualadex.android.insert
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.seedNavigationItems
import com.qualadex.android.seedProgress
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * The dashboard widgets, each hosted as the dashboard hosts it, over data in the content database.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1200dp-h1600dp")
class DashboardWidgetsTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Binds the shared insert helper to this test's context.
     */
    private fun insert(uri: Uri, vararg values: Pair<String, Any?>) = insert(context, uri, *values)

    @Before
    fun signIn() {
        // Receipts below carry user_id 7, so this active user decides what counts as owned.
        UserHelper.setActiveUser(context, 7)
    }

    @Test
    fun deckWidgetShowsEachDeckWithCardsAndItsCardsInOrder() {
        // Widget 1 links decks 20, 21 and 22 with sort orders 2, 1 and 3. Deck 21 would sort
        // first, but it has no cards and is left out, so two deck sections remain: Anatomy, then
        // Radiology.
        val widget = storeWidget(context, 1, "block", "Decks")
        insert(DatabaseContract.Decks.CONTENT_URI, "id" to 20, "title" to "Anatomy deck")
        insert(DatabaseContract.Decks.CONTENT_URI, "id" to 21, "title" to "Empty deck")
        insert(DatabaseContract.Decks.CONTENT_URI, "id" to 22, "title" to "Radiology deck")
        listOf(20 to 2, 21 to 1, 22 to 3).forEach { (deck, order) ->
            insert(DatabaseContract.DashboardWidgetsDecks.CONTENT_URI, "dashboard_widget_id" to 1, "deck_id" to deck, "sort_order" to order)
        }
        insert(DatabaseContract.Topics.CONTENT_URI, "id" to 40, "title" to "Skull topic")
        insert(DatabaseContract.Attachments.CONTENT_URI, "id" to 50, "title" to "X-ray video")
        // Card 30 links topic 40 and card 31 links deck 22. In deck 20, Teeth (sort order 1) comes
        // before Skull (sort order 2).
        insert(DatabaseContract.Cards.CONTENT_URI, "id" to 30, "deck_id" to 20, "title" to "Skull", "description" to "Bones",
            "asset_id" to 40, "asset_type" to "Topic", "sort_order" to 2)
        insert(DatabaseContract.Cards.CONTENT_URI, "id" to 31, "deck_id" to 20, "title" to "Teeth", "sort_order" to 1,
            "asset_type" to "Deck", "asset_id" to 22)
        insert(DatabaseContract.Cards.CONTENT_URI, "id" to 32, "deck_id" to 22, "title" to "X-rays", "sort_order" to 1,
            "asset_type" to "Attachment", "asset_id" to 50)

        // Ready once both deck sections are laid out.
        val view = showWidget(WidgetDeckFragment.newInstance(home(), widget)) {
            it.findViewById<ViewGroup>(R.id.decks_container).childCount == 2
        }

        val decks = view.findViewById<ViewGroup>(R.id.decks_container)
        // Each deck section's header shows the deck title and a "View all" link.
        assertEquals(listOf("Anatomy deck", "View all"), texts(decks.getChildAt(0).findViewById(R.id.header)))
        // Each card row reads: the linked asset's title, the card title, the description if there
        // is one, and the asset type. This gives "Radiology deck", Teeth, Deck, then "Skull
        // topic", Skull, Bones, Topic.
        assertEquals(listOf("Radiology deck", "Teeth", "Deck", "Skull topic", "Skull", "Bones", "Topic"),
            texts(decks.getChildAt(0).findViewById<RecyclerView>(R.id.recycler_view)))
        // Card 32 links attachment 50, whose type label reads "Media".
        assertEquals(listOf("Radiology deck", "View all", "X-ray video", "X-rays", "Media"), texts(decks.getChildAt(1)))
    }

    @Test
    fun mediaLibraryWidgetListsTheGroupsItemsWithWhatTheUserOwns() {
        // seedNavigationItems supplies group 9, which holds the two items listed below.
        seedNavigationItems(context)

        val view = showWidget(WidgetMediaLibraryFragment.newInstance(home(), storeWidget(context, 2, "media_library", "Media library", group = 9))) {
            (it.findViewById<RecyclerView>(R.id.recycler_view).adapter?.itemCount ?: 0) == 2
        }

        // The header totals the rows below: 1 of 1 videos plus 0 of 2 podcasts gives 1 of 3 items.
        assertEquals(listOf("Media library", "1 of 3 items"), texts(view.findViewById(R.id.header)))
        // Count labels use "item" for a total of one and "items" otherwise.
        assertEquals(listOf("Videos", "1 of 1 item", "Podcasts", "0 of 2 items"), texts(view.findViewById(R.id.recycler_view)))
    }

    @Test
    fun performanceOverallWidgetSumsUpTheUsersAnswers() {
        seedProgress(context)

        val view = showWidget(WidgetPerformanceOverall.newInstance(home(), storeWidget(context, 3, "performance_overall", "Performance"))) {
            // Ready once the answer count "5" appears.
            texts(it.findViewById(R.id.item_holder)).contains("5")
        }

        // All four figures come from the answers seedProgress stores for user 7; 60% is 3 correct
        // out of 5.
        assertEquals(listOf("Questions answered", "5", "Percent correct", "60%", "Time per question", "0m 30s",
            "Longest streak", "4 questions"), texts(view.findViewById(R.id.item_holder)))
    }

    @Test
    fun performanceCategoryWidgetShowsTheTopThreeCategoriesAndLocksWithoutProgress() {
        seedProgress(context)
        val widget = storeWidget(context, 4, "performance_category", "By category")

        // The categories are shown even though the widget is locked.
        val locked = showWidget(WidgetPerformanceCategory.newInstance(home(), widget)) {
            (it.findViewById<RecyclerView>(R.id.recycler_view_progress_category).adapter?.itemCount ?: 0) > 0
        }
        // Three categories, each with its answered count out of its questions.
        assertEquals(listOf("Anatomy", "3 of 3 answered", "Pharmacology", "1 of 2 answered", "Radiology", "1 of 1 answered"),
            texts(locked.findViewById(R.id.recycler_view_progress_category)))
        // Without the Progress feature, the lock overlay covers the list.
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.lock_overlay).visibility)
        // Clears the log so the tap starts from an empty log.
        ShadowLog.clear()
        // A tap on the locked widget starts an activity whose bundle carries the upgrade
        // destination.
        locked.findViewById<View>(R.id.widget_click).performClick()
        @Suppress("DEPRECATION")
        assertEquals("internal_upgrade", shadowOf(Utils.getActivity(locked.context)).nextStartedActivity
            .getBundleExtra("key_intent_extra")!!.getParcelable<NavigationItemAsset>("key_navigation_item_asset")!!.navigationDestination)

        // Order 60 grants the "Progress" feature, and the receipt for user 7 stays valid for one
        // more day (86,400,000 ms).
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id" to 60, "features" to """["Progress"]""")
        insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, "user_id" to 7, "purchase_order_id" to 60, "unrealized" to 0,
            "expires_at" to System.currentTimeMillis() + 86_400_000)
        // A new fragment is shown so the lock is checked again. The ready condition is always
        // true, so one idle of the main looper is enough.
        val unlocked = showWidget(WidgetPerformanceCategory.newInstance(home(), widget)) { true }
        assertEquals(View.GONE, unlocked.findViewById<View>(R.id.lock_overlay).visibility)
    }
}
