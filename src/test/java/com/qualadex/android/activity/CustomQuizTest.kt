/*
 * Exercises the custom quiz builder that the dashboard's custom quiz widget opens, using locally
 * seeded content: navigation items, user 7's flashcard progress, and a receipt for a purchase
 * order with the Custom Quizzes feature. The first two tests drive HomeActivity into the builder,
 * create a quiz, and pass the builder's result back to home by hand through openCreatedQuiz, which
 * parcels the intent as the platform does. The third test calls CustomQuizBuilderHelper directly
 * to check which flashcards each status filter picks. The server holds only the user, so sign-in
 * works while every question comes from the seeds.
 */
package com.qualadex.android.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.TextInputLayout
import com.qualadex.android.CustomQuizBuilderHelper
import com.qualadex.android.R
import com.qualadex.android.StandInServer
import com.qualadex.android.UserHelper
import com.qualadex.android.fragment.storeWidget
import com.qualadex.android.fragment.texts
import com.qualadex.android.insert
import com.qualadex.android.model.FilterState
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.seedNavigationItems
import com.qualadex.android.seedProgress
import com.qualadex.android.startProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import androidx.core.content.contentValuesOf
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The custom quiz builder, as the dashboard's custom quiz widget opens it with "Custom Quizzes" bought.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class CustomQuizTest {

    @get:Rule
    val server = StandInServer("""{"users": [{"id": 7, "email": "student@example.com", "first_name": "Sam"}]}""")

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun seed() {
        // The process is started first so the sign-in and seeds are written after its static state
        // is reset, and seedProgress then makes user 7 the active user.
        startProcess(context)
        UserHelper.signIn(context, "student@example.com", "secret")
        insert(context, DatabaseContract.NavigationItems.CONTENT_URI, "id" to 10, "name" to "Home",
            "navigation_destination" to "home", "navigation_group_id" to 1)
        seedNavigationItems(context)
        seedProgress(context)
        insert(context, DatabaseContract.PurchaseOrders.CONTENT_URI, "id" to 60, "features" to """["Custom Quizzes"]""")
        // The receipt is realized and expires 86,400,000 ms, one day, after now, so user 7 owns
        // purchase order 60 and its Custom Quizzes feature.
        insert(context, DatabaseContract.PurchaseReceipts.CONTENT_URI, "user_id" to 7, "purchase_order_id" to 60,
            "unrealized" to 0, "expires_at" to System.currentTimeMillis() + 86_400_000)
        // Widget 1 lists group 12, whose only seeded item is Build a quiz.
        storeWidget(context, 1, "custom_quiz", "Custom quiz", group = 12)
    }

    /** Hands the builder's result to home, as the platform does, and follows home into the created quiz. */
    private fun openCreatedQuiz(home: Activity, builder: Activity): ViewPagerActivity {
        // The builder must have finished with RESULT_OK before its result is handed on.
        assertEquals(Activity.RESULT_OK, shadowOf(builder).resultCode)
        val parcel = Parcel.obtain()
        shadowOf(builder).resultIntent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val result = Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle(); it.setExtrasClassLoader(home.classLoader) }
        (home as BaseActivity).onActivityResult(74, Activity.RESULT_OK, result)
        // follow then picks up the pager that home starts from that result.
        val pager = follow(home).get() as ViewPagerActivity
        settle { currentPage(pager) != null }
        return pager
    }

    @Test
    fun aNamedQuizIsCreatedOnTheServerAfterConfirmingFewerQuestionsAndOpensInThePager() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        settle { texts(home.window.decorView).contains("Build a quiz") }
        tap(home, "Build a quiz")
        val builder = follow(home).get()
        // In the list that follows, Anatomy's 3 questions are flashcards 1 and 2 plus Skull's 3,
        // Radiology's 1 is flashcard 6, and Ethics' 2 are flashcards 7 and 8.
        settle { texts(builder.window.decorView).containsAll(listOf("Custom test 1", "Saved")) }
        // The owned categories with questions (Pharmacology is not bought), then every status.
        assertTrue(texts(builder.window.decorView).containsAll(listOf("Anatomy", "3 questions", "Radiology", "1 question",
            "Ethics", "2 questions", "Unanswered", "Red", "Yellow", "Green", "Saved")))

        val name = builder.findViewById<EditText>(R.id.test_name)
        val start = builder.findViewById<View>(R.id.continue_button)
        // An empty name sets the layout's error and disables the continue button.
        name.setText("")
        assertEquals("Give your test a name", builder.findViewById<TextInputLayout>(R.id.test_name_layout).error)
        assertFalse(start.isEnabled)
        name.setText("Week one")
        builder.findViewById<View>(R.id.test_button).performClick()
        // After test_button is clicked, the slider reads 25.
        assertEquals(25f, builder.findViewById<Slider>(R.id.questions_slider).value)

        // 25 asked, 6 to be had: the builder asks first.
        start.performClick()
        // The 6 available are flashcards 1, 2, 3, 6, 7 and 8. Pharmacology's 4 and 5 are left out
        // because its purchase order 50 is not owned.
        settle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains("Question count"))
        tap(dialog.window!!.decorView, "Continue")
        settle { builder.isFinishing }

        val pager = openCreatedQuiz(home, builder)
        @Suppress("DEPRECATION")
        val quiz = pager.intent.getBundleExtra("key_intent_extra")!!.getParcelable<NavigationItemAsset>("key_navigation_item_asset")!!
        // The pager's navigation item carries the name that was typed and the quiz-style
        // destination.
        assertEquals("Week one" to "internal_user_quiz_item_quiz_style", quiz.name to quiz.navigationDestination)
        // There is one page per chosen question: all 6, after the lower count was confirmed.
        assertEquals(6, pager.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager).adapter!!.itemCount)
    }

    @Test
    fun aTestTakesOneAnswerAQuestionAndHidesEachResultUntilItsReviewWhichShowsThemWithTheirRationales() {
        // Every flashcard gets a rationale naming its question plus one right and one wrong
        // answer, so each page can be answered by its text and its rationale matched later.
        for (flashcard in 1..8) {
            context.contentResolver.update(DatabaseContract.Flashcards.CONTENT_URI, contentValuesOf("rationale" to "Why Q$flashcard",
                "answers" to """[{"raw_content": "Right", "correct": true}, {"raw_content": "Wrong", "correct": false}]"""),
                "id=?", arrayOf(flashcard.toString()))
        }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        settle { texts(home.window.decorView).contains("Build a quiz") }
        tap(home, "Build a quiz")
        val builder = follow(home).get()
        settle { texts(builder.window.decorView).contains("Custom test 1") }
        builder.findViewById<View>(R.id.test_button).performClick()
        // With 3 asked and 6 available, no count dialog appears, and the builder finishes
        // directly.
        builder.findViewById<Slider>(R.id.questions_slider).value = 3f
        builder.findViewById<View>(R.id.continue_button).performClick()
        settle { builder.isFinishing }
        val pager = openCreatedQuiz(home, builder)
        val viewPager = pager.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager)
        fun page() = texts(currentPage(pager)!!)

        val questions = ArrayList<String>()
        for ((index, choice) in listOf("Right", "Right", "Wrong").withIndex()) {
            // Waits for a page whose question has not been seen yet, since the pager moves on
            // after each answer.
            settle { currentPage(pager) != null && page().first() !in questions }
            val answered = currentPage(pager)!!
            questions.add(texts(answered).first())
            tap(answered, choice)
            settle()
            // Until the last answer, which begins the review, no page shows a result.
            if (index < 2) assertTrue(texts(answered).none { it in listOf("Correct", "Incorrect") || it.startsWith("Why") })
            if (index == 0) {
                // Back on the answered question, another answer is not taken.
                viewPager.currentItem = 0
                settle { currentPage(pager)?.let { texts(it).first() == questions[0] } == true }
                val before = page()
                // single() requires exactly one Wrong view on the page, and clicking it must leave
                // both the position and the page texts unchanged.
                ArrayList<View>().also { currentPage(pager)!!.findViewsWithText(it, "Wrong", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
                settle()
                assertEquals(0 to before, viewPager.currentItem to page())
                viewPager.currentItem = 1
            }
        }
        // The review, from the first question: each result with its rationale.
        for ((index, result) in listOf("Correct", "Correct", "Incorrect").withIndex()) {
            viewPager.currentItem = index
            settle { currentPage(pager)?.let { texts(it).containsAll(listOf(result, "Why ${questions[index]}")) } == true }
        }
        // Sorted by mobile_created_at, the stored correct flags follow the order of the answers:
        // Right, Right, Wrong read back as 1, 1, 0.
        context.contentResolver.query(DatabaseContract.FlashcardStates.CONTENT_URI, arrayOf("correct"), "category_id=1000000",
            null, "mobile_created_at")!!.use {
            assertEquals(listOf(1, 1, 0), generateSequence { if (it.moveToNext()) it.getInt(0) else null }.toList())
        }
    }

    @Test
    fun questionsAreChosenByTheNavigationItemsStatusesEachOnceUpToTheCount() {
        // Puts the given statuses into a navigation item's extra bundle as filter states, asserts
        // that no flashcard is chosen twice, and returns the chosen ids as a set.
        fun choose(categoryIds: List<Int>, count: Int, vararg states: FilterState.State): Set<Int> {
            val item = NavigationItemAsset().apply {
                extraBundle.putParcelableArrayList(CustomQuizBuilderHelper.EXTRA_FILTER_STATES, ArrayList(states.map { FilterState(it) }))
            }
            return CustomQuizBuilderHelper.loadProductAssociations(context, item, categoryIds, count).toList()
                .also { assertEquals(it.size, it.toSet().size) }.toSet()
        }
        // Anatomy, Skull and Radiology, whose answered flashcards are 1, 2, 3 and 6.
        val anatomyAndRadiology = listOf(31, 35, 33)
        // Only flashcards 2 and 6 were answered red.
        assertEquals(setOf(2, 6), choose(anatomyAndRadiology, 25, FilterState.State.RED))
        // Green gives 1 (its other green answer, 4, lies outside these categories), and saved adds
        // 2 and 3.
        assertEquals(setOf(1, 2, 3), choose(anatomyAndRadiology, 25, FilterState.State.GREEN, FilterState.State.SAVED))
        // Another user's answer leaves a question unanswered; no statuses given means every status.
        assertEquals(setOf(7, 8), choose(listOf(34), 25, FilterState.State.UNANSWERED))
        // Listing 31 twice still yields each flashcard only once.
        assertEquals(setOf(1, 2, 3, 6), choose(anatomyAndRadiology + 31, 25))
        // A count of 2 limits the result to two of the four answered flashcards.
        assertTrue(choose(anatomyAndRadiology, 2).let { it.size == 2 && setOf(1, 2, 3, 6).containsAll(it) })
    }
}
