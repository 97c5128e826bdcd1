/*
 * Seeds the local database row by row before each test: unpaid user 7, one navigation item, two
 * decks of cards on dashboard widget 1, three widgets, three flashcards, today's question and
 * category 30 with two flashcards. The tests open HomeActivity, tap text on the dashboard to reach
 * ViewPagerActivity, and check what its current page shows. They read stored answers back through
 * states(). The last two tests call AssetHelper directly to check the answer-state and streak
 * rules.
 */
package com.qualadex.android.activity

import android.app.Activity
import android.content.Context
import android.view.View
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.qualadex.android.AssetHelper
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.UserHelper
import com.qualadex.android.Utils
import com.qualadex.android.fragment.storeWidget
import com.qualadex.android.fragment.texts
import com.qualadex.android.insert
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.provider.DatabaseContractHelper
import com.qualadex.android.startProcess
import com.qualadex.android.ui.ProgressMeter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The study pager as the dashboard opens it: decks, attachments and flashcards, answering and the
 * daily limit.
 */
@RunWith(RobolectricTestRunner::class)
class StudyTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Every flashcard shares these answers, so tapping "Enamel" answers right and tapping "Bone"
     * answers wrong.
     */
    private val answers = """[{"raw_content": "Enamel", "correct": true}, {"raw_content": "Bone", "correct": false}]"""

    @Before
    fun seed() {
        startProcess(context)
        // Answers saved by the app belong to user 7; the rules test adds a row for user 8 to show
        // it is kept apart.
        UserHelper.setActiveUser(context, 7)
        insert(context, DatabaseContract.Users.CONTENT_URI, "id" to 7, "is_paid" to false)
        insert(context, DatabaseContract.NavigationItems.CONTENT_URI, "id" to 1, "name" to "Home",
            "navigation_destination" to "home", "navigation_group_id" to 1)
        // Deck 1: three topics; deck 2: three attachments with a topic between the second and the third.
        listOf(1 to "Topic", 2 to "Topic", 3 to "Topic", 4 to "Attachment", 5 to "Attachment", 6 to "Topic", 7 to "Attachment")
            .forEach { (card, type) ->
                insert(context, DatabaseContract.Cards.CONTENT_URI, "id" to card, "deck_id" to if (card <= 3) 1 else 2,
                    "title" to "Card $card", "asset_id" to card, "asset_type" to type, "sort_order" to card)
                // Each card's asset_id equals its card id. Topic cards get a Topics row, and
                // attachment cards get an Attachments row with the same id. Deck 1 is cards 1 to
                // 3; deck 2 is cards 4 to 7, that is attachments 4, 5 and 7 with topic 6 between
                // them.
                if (type == "Topic") {
                    insert(context, DatabaseContract.Topics.CONTENT_URI, "id" to card, "title" to "Topic $card", "content" to "<p>About $card</p>")
                } else {
                    insert(context, DatabaseContract.Attachments.CONTENT_URI, "id" to card, "title" to "Talk $card",
                        "url" to "http://127.0.0.1:9/talk$card.mp3")
                }
            }
        // Both decks hang on dashboard widget 1; their sort_order matches their id, so deck 1
        // comes first.
        for (deck in 1..2) {
            insert(context, DatabaseContract.Decks.CONTENT_URI, "id" to deck, "title" to "Deck $deck")
            insert(context, DatabaseContract.DashboardWidgetsDecks.CONTENT_URI, "dashboard_widget_id" to 1, "deck_id" to deck, "sort_order" to deck)
        }
        // Widget 1 is the one the decks link to.
        storeWidget(context, 1, "showcase", "Widget 1")
        storeWidget(context, 2, "question_of_the_day", "Widget 2")
        storeWidget(context, 3, "performance_questions_answered", "Widget 3")
        // Today's question (21), and category 30's questions 31 and 32.
        for (flashcard in listOf(21, 31, 32)) {
            insert(context, DatabaseContract.Flashcards.CONTENT_URI, "id" to flashcard, "question" to "Question $flashcard",
                "answers" to answers, "rationale" to "Enamel covers the crown.")
        }
        // Today's date is set to the start of the day and stored in ISO 8601 form, so flashcard 21
        // is the question of the current day.
        val today = Utils.getQuestionOfTheDayCalendar(true).also { Utils.setQuestionOfTheDayCalendarToStartOfDay(it) }
        insert(context, DatabaseContract.QuestionOfTheDays.CONTENT_URI, "id" to 1, "flashcard_id" to 21,
            "date" to Utils.formatCalendarAsISO8601(today, true, true))
        insert(context, DatabaseContract.Categories.CONTENT_URI, "id" to 30, "published" to 1, "purchase_order_id" to 0)
        for (flashcard in listOf(31, 32)) {
            // Links flashcards 31 and 32 to category 30 as V3Flashcard assets; sort_order equals
            // the flashcard id, so 31 comes before 32.
            insert(context, DatabaseContract.ProductAssociations.CONTENT_URI, "id" to flashcard, "category_id" to 30,
                "asset_id" to flashcard, "asset_type" to "V3Flashcard", "visibility" to 1, "sort_order" to flashcard)
        }
    }

    /**
     * Returns the home controller only once "Question 21" shows on the dashboard, so later taps on
     * dashboard text have something to find.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().also { controller ->
        settle { texts(controller.get().findViewById(R.id.dashboard_widgets_holder)).contains("Question 21") }
    }

    /**
     * Takes the activity started from the given one as a pager and waits until it has a current
     * page; the cast is unchecked.
     */
    private fun pager(from: Activity): ActivityController<ViewPagerActivity> {
        @Suppress("UNCHECKED_CAST")
        return (follow(from) as ActivityController<ViewPagerActivity>).also { settle { currentPage(it.get()) != null } }
    }

    /**
     * The text of the pager's current page, in view order.
     */
    private fun shown(pager: ViewPagerActivity) = texts(currentPage(pager)!!)

    /**
     * Each row is [flashcard_id, category_id, correct as 0 or 1, flashcard_status_id], sorted by
     * flashcard and then category. The sequence ends at the first moveToNext that fails, so every
     * row is read. Only the active user's rows show up here: user 8's row in the rules test does
     * not.
     */
    private fun states() = context.contentResolver.query(DatabaseContract.FlashcardStates.CONTENT_URI,
        arrayOf("flashcard_id", "category_id", "correct", "flashcard_status_id"), null, null, "flashcard_id, category_id")!!.use {
        generateSequence { if (it.moveToNext()) listOf(it.getInt(0), it.getInt(1), it.getInt(2), it.getInt(3)) else null }.toList()
    }

    @Test
    fun aDeckCardOpensThePagerAtItAndSwipingMovesThroughTheDeck() {
        // Card 2 opens deck 1's pager at that card; the topic's HTML content shows as plain "About
        // 2".
        val home = home().get()
        tap(home, "Card 2")
        val pager = pager(home).get()
        val viewPager = pager.findViewById<ViewPager2>(R.id.view_pager)
        assertEquals(listOf("Topic 2", "About 2"), shown(pager))
        assertEquals(3, viewPager.adapter!!.itemCount)
        // Index 2 is Card 3, and the meter reads 3, so pages are counted from one.
        viewPager.currentItem = 2
        settle { shown(pager) == listOf("Topic 3", "About 3") }
        assertEquals(3, pager.findViewById<ProgressMeter>(R.id.bar).progress)
    }

    @Test
    fun anAttachmentCardPlaysTheDecksAttachmentsFromIt() {
        val home = home().get()
        tap(home, "Card 5")
        val pager = pager(home).get()
        assertEquals(3, pager.findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount)
        assertEquals(listOf("Talk 5", "Play"), shown(pager).take(2))
        pager.showNextPage()
        settle { shown(pager).firstOrNull() == "Talk 7" }
    }

    @Test
    fun answersAreShownStoredAndCountedOnTheDashboard() {
        val home = home()
        tap(home.get(), "Question 21")
        val question = pager(home.get())
        tap(question.get(), "Enamel")
        // A right answer shows "Correct" together with the flashcard's rationale.
        settle { shown(question.get()).containsAll(listOf("Correct", "Enamel covers the crown.")) }
        // The pager is torn down and home is resumed, and the dashboard's count then shows the one
        // answer.
        question.pause().stop().destroy()
        home.pause().resume()
        settle {
            texts(home.get().findViewById(R.id.dashboard_widgets_holder)).contains("1 question answered") &&
                home.get().findViewById<View>(R.id.done).isShown
        }

        // A category's questions: the first answered wrong, the second passed by without an answer.
        FragmentFactory.setFragment(home.get(), Utils.createNavigationItem("category", 30, "Anatomy").apply {
            extraBundle.putString(FragmentFactory.KEY_EXTRA_NAVIGATION_DESTINATION, "flashcards")
        })
        val category = pager(home.get()).get()
        tap(category, "Bone")
        settle { shown(category).contains("Incorrect") }
        // Question 31 was answered wrong; 32 is reached without answering it.
        category.showNextPage()
        settle { shown(category).firstOrNull() == "Question 32" }
        // Flashcard 21 was answered right outside any category, which gives category 0, correct 1
        // and status 3. Flashcard 31 was answered wrong in category 30, which gives correct 0 and
        // status 1. Flashcard 32 has no row, since it was passed over.
        assertEquals(listOf(listOf(21, 0, 1, 3), listOf(31, 30, 0, 1)), states())
    }

    @Test
    fun theDailyLimitRefusesAnswersReadablyAndTheBannersFollow() {
        // Turns the daily limit on, allowing one question per day.
        insert(context, DatabaseContract.ProductVars.CONTENT_URI, "name" to "rate_limit_enabled", "value" to "true")
        insert(context, DatabaseContract.ProductVars.CONTENT_URI, "name" to "rate_limit_questions_per_day", "value" to "1")
        // A plan to buy, so the upgrade button shows.
        insert(context, DatabaseContract.Apps.CONTENT_URI, "id" to 1, "purchase_order_type_name" to "Subscription")
        insert(context, DatabaseContract.PurchaseOrders.CONTENT_URI, "id" to 90, "purchase_order_type" to "Subscription",
            "show_on_upgrade_screen" to 1)
        val homeController = home()
        val home = homeController.get()
        val homeBanner = home.findViewById<TextView>(R.id.rate_limit_banner)
        assertEquals("1 free question left today", homeBanner.text.toString())
        tap(home, "Question 21")
        val pager = pager(home).get()
        val banner = pager.findViewById<TextView>(R.id.rate_limit_banner)
        assertEquals("1 free question left today", banner.text.toString())
        tap(pager, "Enamel")
        settle { shown(pager).contains("Correct") }
        // The one allowed answer brings the pager's banner down from 1 to 0.
        assertEquals("0 free questions left today", banner.text.toString())

        // Opens flashcard 31 from the pager once the day's question has been used.
        FragmentFactory.setFragment(pager, Utils.createNavigationItem("flashcard", 31, null))
        val next = pager(pager).get()
        tap(next, "Enamel")
        // The answer is refused with a snackbar: no "Correct" appears, and no second state row is
        // written.
        settle { next.findViewById<View>(com.google.android.material.R.id.snackbar_text)?.isShown == true }
        assertFalse(shown(next).contains("Correct"))
        assertEquals(1, states().size)
        // The refusal and the banners show whole, clear of the upgrade button.
        fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]
        fun bottom(view: View) = top(view) + view.height
        val upgrade = next.findViewById<View>(R.id.upgrade_button)
        val message = next.findViewById<View>(com.google.android.material.R.id.snackbar_text)
        // Runs a second of pending main-looper work before any positions are measured.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(upgrade.isShown && bottom(upgrade) <= top(message))
        assertTrue(bottom(next.findViewById(R.id.upgrade_button)) <= top(next.findViewById(R.id.rate_limit_banner)))

        // Resuming home brings its banner to 0 as well.
        homeController.pause().resume()
        assertEquals("0 free questions left today", homeBanner.text.toString())
        assertTrue(bottom(home.findViewById(R.id.upgrade_button)) <= top(homeBanner))
    }

    @Test
    fun answerStatesFollowTheRules() {
        // Flashcard 31, the first of category 30 by sort order.
        val flashcard = AssetHelper.loadCategoryFlashcards(context, 30).first()
        // A row for another user (8) on the same flashcard and category; it must stay unchanged.
        insert(context, DatabaseContract.FlashcardStates.CONTENT_URI, "user_id" to 8, "flashcard_id" to 31, "category_id" to 30,
            "correct" to true, "flashcard_status_id" to 3)

        // First answer right: green, with its time.
        val first = AssetHelper.saveFlashcardState(context, flashcard, true, 12)
        // The last argument is the time in seconds, kept on the row.
        assertEquals(listOf(true, 3, 12), listOf(first.correct, first.flashcardStatusId, first.timeInSeconds))
        // Changed to wrong: the same row turns red and keeps its bookmark.
        context.contentResolver.update(DatabaseContract.FlashcardStates.CONTENT_URI,
            androidx.core.content.contentValuesOf("bookmarked" to true), null, null)
        val wrong = AssetHelper.saveFlashcardState(context, flashcard, false, 5)
        assertEquals(listOf(false, 1, 5, true), listOf(wrong.correct, wrong.flashcardStatusId, wrong.timeInSeconds, wrong.bookmarked))
        // Right after wrong is yellow; the same card outside the category is a row of its own.
        assertEquals(2, AssetHelper.saveFlashcardState(context, flashcard, true, 7).flashcardStatusId)
        // A flashcard with no category set is stored under category 0, a fresh row whose first
        // answer is right, so it gets status 3.
        assertEquals(3, AssetHelper.saveFlashcardState(context, FlashcardAsset().apply { id = 31 }, true, 7).flashcardStatusId)
        // The category row ends right after wrong, so status 2; user 8's row does not appear, and
        // is read through addOverrideUserId below.
        assertEquals(listOf(listOf(31, 0, 1, 3), listOf(31, 30, 1, 2)), states())
        // Another user's answer is left alone.
        context.contentResolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI, "8"),
            arrayOf("correct", "flashcard_status_id"), null, null, null)!!.use {
            it.moveToFirst()
            assertEquals(listOf(1, 3), listOf(it.getInt(0), it.getInt(1)))
        }
    }

    @Test
    fun theLongestStreakIsACategorysLongestRunOfRightAnswers() {
        // The first and second are flashcards 31 and 32; the third is flashcard 21 with category
        // 30 set by hand.
        val (first, second) = AssetHelper.loadCategoryFlashcards(context, 30)
        val third = FlashcardAsset().apply { id = 21; categoryId = 30 }
        fun answer(flashcard: FlashcardAsset, correct: Boolean): Int {
            // Spaces successive saves at least 5 ms apart on the real clock.
            Thread.sleep(5)
            AssetHelper.saveFlashcardState(context, flashcard, correct, 5)
            return AssetHelper.getLongestStreak(context, 30)
        }
        // Right, right gives a run of 2; then wrong on the third, and right on the first again (a
        // new run of 1), leave the longest at 2.
        assertEquals(listOf(1, 2), listOf(answer(first, true), answer(second, true)))
        // A wrong answer ends the run; the longest one stays.
        assertEquals(listOf(2, 2), listOf(answer(third, false), answer(first, true)))
    }
}
