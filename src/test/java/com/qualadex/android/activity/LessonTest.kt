/*
 * Plays lessons end to end under Robolectric. The seed makes a signed-in user with a Home item,
 * one lesson widget, and flashcards 41 to 43. The server rule serves lesson 1 over cards 41 and 42
 * and lesson 2 over card 43. Tests tap through HomeActivity into the study pager and on to the
 * review screen, following each activity that a tap starts. One test calls LessonHelper directly
 * instead. Every card has Enamel as its correct answer and Bone as a wrong one, so the choice
 * tapped sets the score.
 */
package com.qualadex.android.activity

import android.content.Context
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.qualadex.android.FragmentFactory
import com.qualadex.android.LessonHelper
import com.qualadex.android.R
import com.qualadex.android.StandInServer
import com.qualadex.android.UserHelper
import com.qualadex.android.Utils
import com.qualadex.android.fragment.texts
import com.qualadex.android.insert
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.startProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/**
 * Lessons as the dashboard's lesson widget starts them: answered in the study pager, then reviewed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class LessonTest {

    /**
     * The product_association_ids here are the association ids the seed inserts, which equal the
     * flashcard ids.
     */
    @get:Rule
    val server = StandInServer("""{"lessons": [{"id": 1, "name": "Lesson 1", "order": 1, "product_association_ids": [41, 42]},
        {"id": 2, "name": "Lesson 2", "order": 2, "product_association_ids": [43]}]}""")

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun seed() {
        startProcess(context)
        UserHelper.signIn(context, "student@example.com", "secret")
        insert(context, DatabaseContract.NavigationItems.CONTENT_URI, "id" to 1, "name" to "Home",
            "navigation_destination" to "home", "navigation_group_id" to 1)
        insert(context, DatabaseContract.DashboardWidgets.CONTENT_URI, "id" to 1, "widget_type" to "lesson", "name" to "Lessons",
            "dashboard_id" to 0)
        insert(context, DatabaseContract.Categories.CONTENT_URI, "id" to 1, "name" to "Anatomy", "published" to 1)
        // Each card gets an association with the same id, visible and in published category 1, so
        // the ids the server's lessons name resolve to these cards.
        for (flashcard in 41..43) {
            insert(context, DatabaseContract.Flashcards.CONTENT_URI, "id" to flashcard, "question" to "Question $flashcard",
                "answers" to """[{"raw_content": "Enamel", "correct": true}, {"raw_content": "Bone", "correct": false}]""")
            insert(context, DatabaseContract.ProductAssociations.CONTENT_URI, "id" to flashcard, "asset_id" to flashcard,
                "asset_type" to "V3Flashcard", "visibility" to 1, "category_id" to 1)
        }
    }

    /**
     * Waits until the question is on screen in the pager before tapping, so the tap lands on that
     * question's page rather than an earlier one.
     */
    private fun answer(pager: ViewPagerActivity, question: String, choice: String) {
        settle { texts(pager.findViewById(R.id.view_pager)).contains(question) }
        tap(currentPage(pager)!!, choice)
    }

    @Test
    fun aLessonIsAnsweredInThePagerThenReviewedAndTheNextOneStarts() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        settle { texts(home.findViewById(R.id.dashboard_widgets_holder)).containsAll(listOf("Lesson 1", "Lesson 2")) }
        tap(home, "Lesson 1")
        val pager = follow(home).get() as ViewPagerActivity
        // Lesson 1's two cards can come in either order, so the first question is read from the
        // screen and the second is chosen from it.
        val first = texts(pager.findViewById(R.id.view_pager)).first()
        answer(pager, first, "Enamel")
        pager.showNextPage()
        // One right answer and one wrong one.
        answer(pager, if (first == "Question 41") "Question 42" else "Question 41", "Bone")

        // Answering the last card moves on to the review, and the pager finishes.
        val review = follow(pager).get()
        assertTrue(pager.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        val shown = texts(review.findViewById(R.id.screen))
        // One of two correct gives 50%, shown as 1 of 2, with both questions listed and a Next
        // lesson button since lesson 2 follows.
        assertTrue(shown.toString(), shown.containsAll(listOf("50%", "1", "of 2", "Next lesson")))
        assertEquals(shown.toString(), 2, shown.count { it.startsWith("Question 4") })

        tap(review, "Next lesson")
        // Next lesson finishes the review and opens a new pager for lesson 2, whose only card is
        // 43.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        assertTrue(review.isFinishing)
        val next = follow(review).get() as ViewPagerActivity
        settle { texts(next.findViewById(R.id.view_pager)).contains("Question 43") }
    }

    @Test
    fun aLessonAnsweredToTheEndOpensItsReviewWhoseDoneBesideTheUpgradeButtonReturnsHome() {
        // Something is left to buy: the upgrade button shows at the bottom left.
        insert(context, DatabaseContract.Apps.CONTENT_URI, "id" to 1, "purchase_order_type_name" to "Subscription")
        // Purchase order 90's type matches the app's purchase_order_type_name, and it is shown on
        // the upgrade screen.
        insert(context, DatabaseContract.PurchaseOrders.CONTENT_URI, "id" to 90, "name" to "Monthly",
            "purchase_order_type" to "Subscription", "show_on_upgrade_screen" to 1)
        LessonHelper.fetchNextLesson(context)
        for (flashcard in 41..42) {
            // Both of lesson 1's cards are stored as answered correctly, so tapping the lesson
            // goes straight to its review at 100%.
            insert(context, DatabaseContract.FlashcardStates.CONTENT_URI, "user_id" to UserHelper.getActiveUser(context),
                "flashcard_id" to flashcard, "lesson_id" to 1, "correct" to true, "mobile_created_at" to 1000L)
        }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        settle { texts(home.findViewById(R.id.dashboard_widgets_holder)).contains("Lesson 1") }
        tap(home, "Lesson 1")
        val review = follow(home).get()
        // Layout must have settled so that the position of Done read below is final.
        settle { texts(review.findViewById(R.id.screen)).containsAll(listOf("100%", "Done")) && !review.window.decorView.isLayoutRequested }
        assertTrue(review.findViewById<View>(R.id.upgrade_button).isShown)
        // Done, touched at its left end.
        val done = review.findViewById<View>(R.id.continue_button)
        // Window coordinates of Done's top-left corner. The touch lands 4 px in from its left
        // edge, at half its height.
        val at = IntArray(2).also { done.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Sent through the decor view, so the window's hit-testing decides which view gets it.
            // With the upgrade button beside Done, the test checks that Done's left end still
            // reaches Done.
            review.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 4f, at[1] + done.height / 2f, 0))
        }
        settle { review.isFinishing }
    }

    @Test
    fun aLessonWithoutQuestionsReviewsWithoutFaultAndDoneCloses() {
        // Lesson 3 exists only locally and has no product associations, so its review has no
        // questions.
        insert(context, DatabaseContract.Lessons.CONTENT_URI, "id" to 3, "name" to "Lesson 3", "sort_order" to 3)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The review is opened directly through FragmentFactory with lesson 3 as the resource,
        // skipping the pager.
        FragmentFactory.setFragment(home, Utils.createNavigationItem(FragmentFactory.DESTINATION_LESSON_REVIEW, 3, "Lesson 3"))
        val review = follow(home).get()
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        // With no answers, the review still renders a time of 0:00 and its Done button.
        assertTrue(texts(review.findViewById(R.id.screen)).containsAll(listOf("0:00", "Done")))
        tap(review, "Done")
        assertTrue(review.isFinishing)
    }

    @Test
    fun lessonCardsComeAnsweredFirstAndTheNextLessonFollowsTheSortOrder() {
        LessonHelper.fetchNextLesson(context)
        LessonHelper.fetchNextLesson(context)
        insert(context, DatabaseContract.FlashcardStates.CONTENT_URI, "user_id" to UserHelper.getActiveUser(context),
            "flashcard_id" to 42, "lesson_id" to 1, "correct" to false, "mobile_created_at" to 1000L)
        // Flashcard 42 has a stored state (a wrong answer) and 41 has none. The check runs five
        // times so that an order left to chance would likely be caught.
        repeat(5) { assertEquals(42, LessonHelper.loadLessonFlashcards(context, 1).first().id) }

        val first = LessonHelper.loadLesson(context, 1)!!
        // Lesson 2 follows lesson 1 by order. Lesson 2, being last, has no next lesson.
        assertEquals("Lesson 2", LessonHelper.loadNextLesson(context, first)?.name)
        assertEquals(null, LessonHelper.loadNextLesson(context, LessonHelper.loadLesson(context, 2)!!))
    }
}
