/*
 * Exercises the app's content provider through ContentResolver and the AssetHelper,
 * PurchaseOrderHelper and repository loaders built on it, with user 7 made active before every
 * test. Each test starts from the same seed: published category 1 with visible flashcards 10 and
 * 11, plus 12 and 13 that must not count, all linked to lesson 5. `store` writes a parsed server
 * response as one batch the way a sync does, while `answer` and `receipt` write single rows for
 * any user. Rows of user 8 check that queries keep to the active user. The tests cover counts,
 * joins, ordering, ownership through receipts, search and cascade deletion.
 */
package com.qualadex.android.provider

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.qualadex.android.AssetFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.PurchaseOrderHelper
import com.qualadex.android.UserHelper
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.model.AttachmentAsset
import com.qualadex.android.model.BaseAsset
import com.qualadex.android.model.CatalogPageAsset
import com.qualadex.android.model.CategoryAsset
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.DeckAsset
import com.qualadex.android.model.CardAsset
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.FlashcardState
import com.qualadex.android.model.LessonAsset
import com.qualadex.android.model.PurchaseOrderAsset
import com.qualadex.android.model.PurchaseReceiptAsset
import com.qualadex.android.model.TopicAsset
import com.qualadex.android.viewmodel.DecksAndCardsViewModel
import com.qualadex.android.viewmodel.UserMetricsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DatabaseProviderTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    /** Stores the assets of a server response the way a sync does. */
    private fun <T : BaseAsset> store(type: Class<T>, json: String) {
        // Every operation of every asset goes into one list, so the whole response is written by a
        // single applyBatch.
        val operations = ArrayList<ContentProviderOperation>()
        // The !! fails the test at once when the JSON does not parse; the responses below come
        // both as bare arrays and wrapped in an object.
        AssetFactory.createAssetsFromResponse(type, json)!!.assets.forEach { operations.addAll(it.createInsertDatabaseOperations()) }
        context.contentResolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, operations)
    }

    /**
     * The user_id is written explicitly rather than taken from the active user; category and
     * lesson default to 0, so an answer belongs to a lesson or category only when a test names
     * one, and correct defaults to true.
     */
    private fun answer(user: Int, flashcard: Int, category: Int = 0, lesson: Int = 0, correct: Boolean? = true,
                       status: Int = 0, bookmarked: Boolean = false, at: Long = 0) {
        context.contentResolver.insert(DatabaseContract.FlashcardStates.CONTENT_URI, ContentValues().apply {
            put("user_id", user); put("flashcard_id", flashcard); put("category_id", category); put("lesson_id", lesson)
            put("correct", correct); put("flashcard_status_id", status); put("bookmarked", bookmarked); put("mobile_created_at", at)
        })
    }

    @Before
    fun seedQuestions() {
        // Makes 7 the active user, so rows written for user 8 in the tests below act as another
        // user's data.
        UserHelper.setActiveUser(context, 7)
        store(CategoryAsset::class.java, """[{"id":1,"published":true},{"id":2,"published":false}]""")
        store(FlashcardAsset::class.java, """[{"id":10,"question":"Q10"},{"id":11,"question":"Q11"},{"id":12},{"id":13}]""")
        // 102 is in an unpublished category and 103 is hidden, so only 10 and 11 count.
        context.contentResolver.bulkInsert(DatabaseContract.ProductAssociations.CONTENT_URI, arrayOf(
            association(100, 1, 10, 1), association(101, 1, 11, 1), association(102, 2, 12, 1), association(103, 1, 13, 0)))
        // Lesson 5 lists all four associations, so its totals show which of them the provider
        // filters out.
        store(LessonAsset::class.java, """{"lessons":[{"id":5,"name":"Lesson 5","order":1,"product_association_ids":[100,101,102,103]}]}""")
    }

    /**
     * Builds one product association row tying a flashcard to a category; the tests vary only the
     * ids and the visibility.
     */
    private fun association(id: Int, category: Int, flashcard: Int, visibility: Int) = ContentValues().apply {
        put("id", id); put("category_id", category); put("asset_id", flashcard); put("asset_type", "V3Flashcard")
        put("visibility", visibility)
    }

    @Test
    fun userRowsAreTheActiveUsersUnlessTheUriOverridesTheUser() {
        answer(user = 7, flashcard = 10)
        answer(user = 8, flashcard = 11)
        // Reads flashcard_id from every returned row, in cursor order, into a list.
        fun flashcardsAnswered(uri: android.net.Uri) = context.contentResolver.query(uri, arrayOf("flashcard_id"), null, null, null)!!
            .use { generateSequence { if (it.moveToNext()) it.getInt(0) else null }.toList() }

        // With no override the provider returns only user 7's row.
        assertEquals(listOf(10), flashcardsAnswered(DatabaseContract.FlashcardStates.CONTENT_URI))
        // With the override set to 8, the same URI returns user 8's row and drops user 7's.
        assertEquals(listOf(11), flashcardsAnswered(DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI, "8")))
    }

    @Test
    fun lessonCountsAndFlashcardsCoverVisibleQuestionsAndTheUsersAnswers() {
        answer(user = 7, flashcard = 10, lesson = 5)
        // User 8's answer in lesson 5 must not count for user 7.
        answer(user = 8, flashcard = 11, lesson = 5)
        // User 7's answer to 11 is tied to category 1, not lesson 5, so it must not count for the
        // lesson either.
        answer(user = 7, flashcard = 11, category = 1)

        val lesson = context.contentResolver.query(DatabaseContract.Lessons.CONTENT_URI, LessonAsset.getProjection(context), null, null, null)!!
            .use { it.moveToFirst(); LessonAsset(it) }
        assertEquals("Lesson 5", lesson.name)
        // Two of the four associations count: 102's category 2 is unpublished and 103 is hidden.
        assertEquals(2, lesson.totalCount)
        // Of the three answers above, only user 7's lesson-5 answer to 10 is counted.
        assertEquals(1, lesson.answeredCount)

        val flashcards = context.contentResolver.query(DatabaseContract.Lessons.buildLessonFlashcardsUri("5"), FlashcardAsset.PROJECTION_SIMPLE,
            null, null, "flashcards.id")!!.use { generateSequence { if (it.moveToNext()) FlashcardAsset(it) else null }.toList() }
        assertEquals(listOf(10, 11), flashcards.map { it.id })
        // 10 carries the true from user 7's lesson answer; 11 shows null, since neither other
        // answer to it is user 7's in this lesson.
        assertEquals(listOf(true, null), flashcards.map { it.correct })

        // Deleting the lesson takes its associations with it.
        context.contentResolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, lesson.createDeleteDatabaseOperations())
        // The count runs over the whole table, so all four links of lesson 5 must be removed with
        // it.
        assertEquals(0, context.contentResolver.query(DatabaseContract.LessonsProductAssociations.CONTENT_URI, null, null, null, null)!!.use { it.count })
    }

    @Test
    fun categoryCountsAndStatesCoverVisiblePublishedQuestionsWithTheUsersStatesInThatCategory() {
        // The one answer expected to surface below: user 7, category 1, incorrect, status 1,
        // bookmarked.
        answer(user = 7, flashcard = 10, category = 1, correct = false, status = 1, bookmarked = true)
        // Tied to lesson 5 rather than category 1, so it must not show among category 1's states.
        answer(user = 7, flashcard = 11, lesson = 5)
        answer(user = 8, flashcard = 11, category = 1)
        val uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS

        // The projection is a raw SQL expression and the selection names the joined categories
        // table; over categories 1 and 2, 12 drops out for its unpublished category and 13 for its
        // hidden association, leaving 2.
        val count = context.contentResolver.query(uri, arrayOf("count(flashcards.id) AS count"), "categories.id IN(1,2)", null, null)!!
            .use { it.moveToFirst(); it.getInt(0) }
        assertEquals(2, count)

        val states = context.contentResolver.query(uri, FlashcardState.PROJECTION_BOOKMARKS, "categories.id IN(1)", null, "flashcards.id")!!
            .use { generateSequence { if (it.moveToNext()) FlashcardState(it) else null }.toList() }
        // 11 still gets a row, although user 7 has no state for it in category 1.
        assertEquals(2, states.size)
        assertEquals(false, states[0].correct)
        assertEquals(1, states[0].flashcardStatusId)
        assertTrue(states[0].bookmarked)
        // Null because the lesson answer and user 8's answer are both left out.
        assertNull(states[1].correct)
    }

    @Test
    fun decksOfAWidgetComeInItsOrderWithTheirCardsAndTheCardsAssets() {
        // The widget lists deck 21 before deck 20, the reverse of their id order.
        store(DashboardWidgetAsset::class.java, """[{"id":3,"widget_type":"showcase","deck_ids":[21,20]}]""")
        store(DeckAsset::class.java, """[{"id":20,"title":"Second"},{"id":21,"title":"First"}]""")
        // Deck 21's cards have sort_order 2 and 1, the reverse of their id order, and card 3
        // points to topic 99, which is never stored.
        store(CardAsset::class.java, """[{"id":1,"deck_id":21,"sort_order":2,"asset_id":30,"asset_type":"Attachment"},
            {"id":2,"deck_id":21,"sort_order":1,"asset_id":40,"asset_type":"Topic"},{"id":3,"deck_id":20,"asset_id":99,"asset_type":"Topic"}]""")
        store(AttachmentAsset::class.java, """[{"id":30,"url":"https://cdn.example/a.png"}]""")
        store(TopicAsset::class.java, """[{"id":40,"title":"Topic"}]""")

        val repository = DecksAndCardsViewModel.RepositoryImpl().apply {
            // The repository reads the decks of this widget; single() holds because only one
            // widget is stored.
            dashboardWidgetAsset = AssetHelper.loadDashboardWidgetAssets(context).single()
        }
        // getData suspends, so runBlocking waits for it on the test thread.
        val decks = runBlocking { repository.getData(context) }!!.deckAssets

        // Deck order follows the widget's deck_ids, not id or title.
        assertEquals(listOf("First", "Second"), decks.map { it.title })
        // Cards come by sort_order, so card 2 with 1 precedes card 1 with 2.
        assertEquals(listOf(2, 1), decks[0].cards.map { it.id })
        // Each card's asset is resolved from its asset_type and asset_id into the matching model
        // class.
        assertEquals("Topic", (decks[0].cards[0].asset as TopicAsset).title)
        assertEquals("https://cdn.example/a.png", (decks[0].cards[1].asset as AttachmentAsset).url)
        // A card whose asset is missing is still listed, with a null asset.
        assertNull(decks[1].cards.single().asset)
    }

    @Test
    fun questionsAnsweredAreCountedPerDayForTheActiveUser() {
        // A fixed day at 09:00 local time, so adding one hour stays on that day.
        val day = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 2, 9, 0) }.timeInMillis
        answer(user = 7, flashcard = 10, at = day)
        // 3_600_000 ms is one hour later, on the same day.
        answer(user = 7, flashcard = 11, at = day + 3_600_000)
        // 86_400_000 ms is 24 hours later, on the next day.
        answer(user = 7, flashcard = 12, at = day + 86_400_000)
        // A null correct must not be counted, and the next row belongs to another user.
        answer(user = 7, flashcard = 13, at = day, correct = null)
        answer(user = 8, flashcard = 10, at = day)

        val counts = runBlocking { UserMetricsViewModel.RepositoryImpl().getData(context) }.questionCounts

        // Two answers on the first day and one on the next, keyed by day in year-month-day form;
        // 13 and user 8's row are absent.
        assertEquals(mapOf("2026-03-02" to 2, "2026-03-03" to 1), counts)
        Analytics.trackEvent(context, "viewed_my_progress")
        // "3" equals the sum of the per-day counts above.
        assertEquals("3", Analytics.getLocalyticsDimension(10))
    }

    /**
     * Writes a receipt row for any user; by default it never expires and is realized.
     */
    private fun receipt(user: Int, purchaseOrder: Int, expiresAt: Long = Long.MAX_VALUE, unrealized: Boolean = false) {
        context.contentResolver.insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, ContentValues().apply {
            put("user_id", user); put("purchase_order_id", purchaseOrder); put("expires_at", expiresAt); put("unrealized", unrealized)
        })
    }

    @Test
    fun categoriesArePublishedOnesOfTheTypesWithTheUsersOwnershipAndSubcategoriesAtAnyDepth() {
        store(CategoryAsset::class.java, """[{"id":20,"category_type_id":3,"published":true,"sort_order":2},
            {"id":21,"category_type_id":3,"published":true,"sort_order":1,"purchase_order_id":5},
            {"id":22,"category_type_id":3,"published":true,"sort_order":3,"purchase_order_id":6},
            {"id":23,"category_type_id":3,"published":false},{"id":24,"category_type_id":4,"published":true},
            {"id":30,"parent_id":20,"published":true},{"id":31,"parent_id":30,"published":true},
            {"id":32,"parent_id":20,"published":false}]""")
        // User 7 owns order 5, and through it category 21.
        receipt(user = 7, purchaseOrder = 5)
        // Order 6 belongs to user 8, so category 22 stays unowned for user 7.
        receipt(user = 8, purchaseOrder = 6)
        // A state row of user 7 for category 20, read back as its longest streak.
        context.contentResolver.insert(DatabaseContract.CategoryStates.CONTENT_URI, ContentValues().apply {
            put("user_id", 7); put("category_id", 20); put("longest_streak", 4)
        })

        val top = AssetHelper.loadCategories(context, hashSetOf(3), "0", null, true, false, false)
        // Ordered by sort_order (21 has 1, 20 has 2, 22 has 3); 23 is unpublished and 24 is of
        // type 4, so both are left out, as are the subcategories.
        assertEquals(listOf(21, 20, 22), top.map { it.id })
        // 20 has no purchase order and counts as purchased; 21 is owned through user 7's receipt.
        assertEquals(listOf(true, true, false), top.map { it.purchased })
        assertEquals(4, top[1].category_state_longest_streak)
        // With the other flags, the unowned 22 is left out.
        assertEquals(listOf(21, 20), AssetHelper.loadCategories(context, hashSetOf(3), "0", null, false, false, true).map { it.id })
        // The walk goes through 30 to its child 31; 32 is unpublished and dropped.
        assertEquals(listOf(30, 31), AssetHelper.loadCategorySubcategoriesRecursive(context, top[1], false).map { it.id })
        // With the third argument false the unpublished 23 is not found; with it true, the next
        // line finds it.
        assertNull(AssetHelper.loadCategory(context, 23, false, false))
        assertEquals(23, AssetHelper.loadCategory(context, 23, true, false)!!.id)
    }

    @Test
    fun onlyARealizedUnexpiredReceiptOwnsItsCategoriesAndFeatures() {
        // Each order carries one feature, so purchasedFeatures shows which receipts count.
        store(PurchaseOrderAsset::class.java, """[{"id":5,"features":["Progress"]},{"id":6,"features":["Custom Quizzes"]},
            {"id":7,"features":["Flashcards"]}]""")
        store(CategoryAsset::class.java, """[{"id":20,"category_type_id":3,"published":true,"sort_order":1,"purchase_order_id":5},
            {"id":21,"category_type_id":3,"published":true,"sort_order":2,"purchase_order_id":6},
            {"id":22,"category_type_id":3,"published":true,"sort_order":3,"purchase_order_id":7}]""")
        // Receipt 1 is realized and never expires; 2 is unrealized; 3 is realized but expired a
        // second before now.
        store(PurchaseReceiptAsset::class.java, """{"purchase_receipts": [
            {"id":1,"user_id":7,"purchase_order_id":5,"unrealized":false,"expires_at":${Long.MAX_VALUE}},
            {"id":2,"user_id":7,"purchase_order_id":6,"unrealized":true,"expires_at":0},
            {"id":3,"user_id":7,"purchase_order_id":7,"unrealized":false,"expires_at":${System.currentTimeMillis() - 1000}}]}""")

        // Only 20, whose order 5 has the realized unexpired receipt, is purchased.
        assertEquals(listOf(true, false, false),
            AssetHelper.loadCategories(context, hashSetOf(3), "0", null, true, false, false).map { it.purchased })
        assertEquals(setOf("Progress"), PurchaseOrderHelper.getInstance(context).purchaseData.purchasedFeatures)
        // Maps orders 5 to 7 to the receipt found with the last flag true; only receipt 1 comes
        // back.
        assertEquals(listOf(1, null, null), (5..7).map { AssetHelper.loadPurchaseReceiptCatalog(context, it, true)?.id })
    }

    @Test
    fun searchMatchesDecksTopicsAndPublishedFlashcardsIgnoringCase() {
        // The query below is padded with spaces and in mixed case; deck 1 matches only through its
        // description.
        store(DeckAsset::class.java, """[{"id":1,"title":"Dental Anatomy","description":"Teeth and tissues"},{"id":2,"title":"Drugs"}]""")
        // Topic 1 matches through its HTML content in upper case and topic 2 through its
        // description; topic 3 has no match.
        store(TopicAsset::class.java, """[{"id":1,"title":"Numbering","content":"<p>Permanent TEETH</p>"},
            {"id":2,"title":"Ligament","description":"teeth attach"},{"id":3,"title":"Bone"}]""")
        // 21's only link is to unpublished category 2, so only 20 can match.
        store(FlashcardAsset::class.java, """[{"id":20,"question":"Which teeth erupt first?"},{"id":21,"question":"Teeth?"}]""")
        context.contentResolver.bulkInsert(DatabaseContract.ProductAssociations.CONTENT_URI,
            arrayOf(association(120, 1, 20, 1), association(121, 2, 21, 1)))

        // Deck description, topic content and description, and a question of a published category.
        assertEquals(listOf("DeckAsset 1", "TopicAsset 2", "TopicAsset 1", "FlashcardAsset 20"),
            AssetHelper.search(context, " tEEth ").map { "${it.javaClass.simpleName} ${it.id}" })
        // A word found nowhere gives an empty list.
        assertEquals(emptyList<Any>(), AssetHelper.search(context, "enamel"))
        // A query that is blank once trimmed gives an empty list rather than everything.
        assertEquals(emptyList<Any>(), AssetHelper.search(context, " "))
    }

    @Test
    fun catalogPagesAndReceiptsFollowTheUsersPurchases() {
        // Order 5 has app dashboards 40 and 41; order 6 has none.
        store(PurchaseOrderAsset::class.java, """[{"id":5,"app_dashboard_ids":[40,41]},{"id":6}]""")
        // All three pages belong to catalog 1; 50 and 51 are recommended and 52 is not.
        store(CatalogPageAsset::class.java, """[{"id":50,"catalog_id":1,"purchase_order_id":5,"recommended":true},
            {"id":51,"catalog_id":1,"purchase_order_id":6,"recommended":true},{"id":52,"catalog_id":1,"purchase_order_id":7}]""")
        // User 7 gets an unrealized receipt for order 5 and one for order 6 whose expires_at of 1
        // is long past.
        receipt(user = 7, purchaseOrder = 5, unrealized = true)
        receipt(user = 7, purchaseOrder = 6, expiresAt = 1)

        // User 8 has no receipts, so both recommended pages come back, while 52 does not.
        assertEquals(listOf(50, 51), AssetHelper.loadCatalogPageRecommendedAssets(context, 1, 8).map { it.id })
        // Both are dropped for user 7, who holds a receipt for each order, even though one is
        // unrealized and the other expired.
        assertEquals(emptyList<Int>(), AssetHelper.loadCatalogPageRecommendedAssets(context, 1, 7).map { it.id })
        // With the last flag true, page 50 is held back from user 7, who has a receipt for its
        // order; with it false the page loads.
        assertNull(AssetHelper.loadCatalogPageAsset(context, 50, 7, true))
        assertEquals(50, AssetHelper.loadCatalogPageAsset(context, 50, 7, false)!!.id)
        // 40 is the first of order 5's app dashboards.
        assertEquals(40, AssetHelper.loadCatalogAppDashboardAsset(context, 50)!!.id)
        // Order 6 has no app dashboards, so page 51 gives none.
        assertNull(AssetHelper.loadCatalogAppDashboardAsset(context, 51))
        // With the last flag false the unrealized receipt is returned; with it true, neither it
        // nor the expired one is.
        assertTrue(AssetHelper.loadPurchaseReceiptCatalog(context, 5, false)!!.isUnrealized)
        assertNull(AssetHelper.loadPurchaseReceiptCatalog(context, 5, true))
        assertNull(AssetHelper.loadPurchaseReceiptCatalog(context, 6, true))
    }

    @Test
    fun aFlashcardLoadsOnlyFromAPublishedCategoryWithTheUsersStateThere() {
        answer(user = 7, flashcard = 10, category = 1, correct = false)

        // The state comes from user 7's answer in category 1.
        assertEquals(false, AssetHelper.loadFlashcard(context, 10, 1, false, false, false, false)!!.flashcardState.correct)
        // Category 0 with the last flag true still loads flashcard 10.
        assertEquals(10, AssetHelper.loadFlashcard(context, 10, 0, false, false, false, true)!!.id)
        assertNull(AssetHelper.loadFlashcard(context, 11, 1, false, true, false, false))
        // 12 is linked only to unpublished category 2, so it does not load.
        assertNull(AssetHelper.loadFlashcard(context, 12, 0, false, false, false, false))
    }
}
