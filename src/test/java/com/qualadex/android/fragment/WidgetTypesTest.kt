/*
 * Covers the remaining dashboard widget types. Each test seeds rows for user 7, stores one widget
 * and shows its fragment with showWidget. It then checks texts, visibility, lock and done marks,
 * or the screen that a tap opens. The StandInServer rule serves six lessons for the lesson widget;
 * the other tests read only the local database. opened reads the destination from the started
 * activity's intent, or from the log line written when no screen exists for it, so tests clear
 * ShadowLog before a tap. buy grants a purchase order with the given features through a receipt
 * valid for a day.
 */
package com.qualadex.android.fragment

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.qualadex.android.R
import com.qualadex.android.StandInServer
import com.qualadex.android.UserHelper
import com.qualadex.android.Utils
import com.qualadex.android.insert
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.seedNavigationItems
import com.qualadex.android.seedProgress
import com.qualadex.android.startProcess
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * The widget types of the dashboard, each over data in the content database (the lesson widget also
 * over the server stand-in).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1200dp-h1600dp")
class WidgetTypesTest {

    /**
     * Six lessons, ids 1 to 6, where lesson n is ordered n and linked to product association n;
     * the lesson test inserts these associations locally.
     */
    @get:Rule
    val server = StandInServer(
        """{"lessons": [""" + (1..6).joinToString(",") { """{"id": $it, "name": "Lesson $it", "order": $it, "product_association_ids": [$it]}""" } + "]}"
    )

    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun insert(uri: Uri, vararg values: Pair<String, Any?>) = insert(context, uri, *values)

    /**
     * A view counts as shown only when it is VISIBLE; GONE and INVISIBLE both fail.
     */
    private fun shown(view: View) = view.visibility == View.VISIBLE

    /** The destination a tap in view opened: a screen the app started, else one it has no screen for. */
    private fun opened(view: View): String {
        // When no activity was started, the destination is the text after "destination " in the
        // "No screen for destination" log line. single() throws on zero or several such lines,
        // which is why each tap is preceded by ShadowLog.clear().
        val started = shadowOf(Utils.getActivity(view.context)).nextStartedActivity
            ?: return ShadowLog.getLogs().single { it.msg.contains("No screen for destination") }.msg.substringAfter("destination ")
        @Suppress("DEPRECATION")
        val item = started.getBundleExtra("key_intent_extra")!!.getParcelable<NavigationItemAsset>("key_navigation_item_asset")!!
        // The result has the form "internal_catalog_upgrade (resource 71)". Tests that check only
        // the destination take the text before the first space.
        return "${item.navigationDestination} (resource ${item.resourceId})"
    }

    /**
     * Returns only the rows laid out as RecyclerView children, not every adapter item.
     */
    private fun rows(view: View) = view.findViewById<RecyclerView>(R.id.recycler_view).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Before
    fun start() {
        // Restarts the process so each test begins without state left by the others, then makes
        // user 7 active.
        startProcess(context)
        UserHelper.setActiveUser(context, 7)
    }

    /**
     * The receipt is not unrealized and expires a day from now, so the order counts as owned
     * during the test.
     */
    private fun buy(purchaseOrder: Int, features: String = "[]") {
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id" to purchaseOrder, "features" to features)
        insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, "user_id" to 7, "purchase_order_id" to purchaseOrder,
            "unrealized" to 0, "expires_at" to System.currentTimeMillis() + 86_400_000)
    }

    @Test
    fun customQuizIsLockedUntilCustomQuizzesIsBought() {
        seedNavigationItems(context)
        // Group 12 comes from seedNavigationItems.
        val widget = storeWidget(context, 1, "custom_quiz", "Custom quiz", group = 12)

        val locked = showWidget(WidgetCustomQuizFragment.newInstance(home(), widget)) { shown(it) }
        assertEquals(listOf("Custom quiz", "Build a quiz"), texts(locked))
        // With nothing bought, the lock icon shows and a tap leads to internal_upgrade.
        assertTrue(shown(locked.findViewById(R.id.img_lock)))
        ShadowLog.clear()
        locked.performClick()
        assertEquals("internal_upgrade", opened(locked).substringBefore(" "))

        // The feature name "Custom Quizzes" in order 60 is what unlocks the widget.
        buy(60, """["Custom Quizzes"]""")
        val open = showWidget(WidgetCustomQuizFragment.newInstance(home(), widget)) { shown(it) }
        assertEquals(View.GONE, open.findViewById<View>(R.id.img_lock).visibility)
        ShadowLog.clear()
        open.performClick()
        // Once unlocked, a tap opens the custom quiz screen.
        assertEquals("internal_custom_quiz", opened(open).substringBefore(" "))
    }

    @Test
    fun questionOfTheDayShowsTheLastSevenDaysAndOnlyTheirOwnDaysAnswers() {
        // Day boundaries come from the question-of-the-day calendar, set to the start of day, so
        // the stored dates and answer times line up with what the widget uses.
        val day = Utils.getQuestionOfTheDayCalendar(true)
        Utils.setQuestionOfTheDayCalendarToStartOfDay(day)
        val startOfToday = day.timeInMillis
        // Eight days, 0 to 7 back: question n+1 is flashcard 100+n, dated n days ago, and the
        // calendar steps back one day after each insert.
        for (daysAgo in 0..7) {
            // The markup and image in the question add no visible text; the row shows only
            // "Question 0".
            insert(DatabaseContract.Flashcards.CONTENT_URI, "id" to 100 + daysAgo, "question" to "<p>Question $daysAgo</p><img src=\"x.png\">")
            insert(DatabaseContract.QuestionOfTheDays.CONTENT_URI, "id" to daysAgo + 1, "flashcard_id" to 100 + daysAgo,
                "date" to Utils.formatCalendarAsISO8601(day, true, true))
            day.add(Calendar.DAY_OF_MONTH, -1)
        }
        // Today's question answered today; yesterday's answered the day before it was the question.
        insert(DatabaseContract.FlashcardStates.CONTENT_URI, "user_id" to 7, "flashcard_id" to 100, "correct" to true,
            "mobile_created_at" to startOfToday + 1000)
        // The answer to flashcard 101 is stamped 1 s before the start of yesterday, which is
        // before that card's own day.
        insert(DatabaseContract.FlashcardStates.CONTENT_URI, "user_id" to 7, "flashcard_id" to 101, "correct" to true,
            "mobile_created_at" to startOfToday - 86_400_000 - 1000)

        val view = showWidget(WidgetQuestionOfTheDayFragment.newInstance(home(), storeWidget(context, 2, "question_of_the_day", "Daily"))) {
            (it.findViewById<RecyclerView>(R.id.recycler_view).adapter?.itemCount ?: 0) > 0
        }

        // Eight questions are stored but only seven days are listed, so the question from 7 days
        // ago falls out.
        assertEquals(7, view.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        val today = rows(view)[0]
        // The first row is headed by today's date, formatted as "EEEE, MMM dd" in the calendar's
        // time zone.
        assertEquals(Utils.getQuestionOfTheDayCalendar(true).let {
            java.text.SimpleDateFormat("EEEE, MMM dd", java.util.Locale.getDefault()).apply { timeZone = it.timeZone }.format(it.time)
        }, texts(today)[0])
        assertEquals("Question 0", texts(today)[1])
        // Only today's row gets the done mark; yesterday's early answer is not counted for its
        // day.
        assertEquals(listOf(true, false), rows(view).take(2).map { shown(it.findViewById(R.id.done)) })
    }

    @Test
    fun catalogShowsRecommendedAddOnsNotBoughtAndThoseItsConfigNames() {
        insert(DatabaseContract.Users.CONTENT_URI, "id" to 7, "email" to "student@example.com")
        // Page 70 is recommended and not bought, 71 is not recommended, and 72 is recommended but
        // order 82 is bought below.
        insert(DatabaseContract.CatalogPages.CONTENT_URI, "id" to 70, "name" to "Ortho add-on", "catalog_id" to 1,
            "purchase_order_id" to 80, "recommended" to 1)
        insert(DatabaseContract.CatalogPages.CONTENT_URI, "id" to 71, "name" to "Perio add-on", "catalog_id" to 1,
            "purchase_order_id" to 81, "recommended" to 0)
        insert(DatabaseContract.CatalogPages.CONTENT_URI, "id" to 72, "name" to "Bought add-on", "catalog_id" to 1,
            "purchase_order_id" to 82, "recommended" to 1)
        buy(82)

        // The config names page 71 with order 1, so it is listed even though it is not
        // recommended.
        val view = showWidget(WidgetCatalogFragment.newInstance(home(),
            storeWidget(context, 3, "catalog", "Add-ons", config = """[{"catalog_page_id": 71, "order": 1}]"""))) { shown(it) }

        // Ortho carries the "Recommended add-on" label, Perio follows it, and the bought add-on is
        // left out.
        assertEquals(listOf("Ortho add-on", "Recommended add-on", "Perio add-on"), texts(view.findViewById(R.id.recycler_view)))
        ShadowLog.clear()
        rows(view)[1].performClick()
        // The second row's tap opens the catalog upgrade for page 71.
        assertEquals("internal_catalog_upgrade (resource 71)", opened(view))
    }

    @Test
    fun lessonWidgetFetchesLessonsUntilFiveAreLeftToDoAndHidesWithoutAny() {
        // Category 1 is published, and each flashcard 1 to 6 is made visible through an
        // association in it, using the same ids the server's lessons reference.
        insert(DatabaseContract.Categories.CONTENT_URI, "id" to 1, "published" to 1)
        for (id in 1..6) {
            insert(DatabaseContract.Flashcards.CONTENT_URI, "id" to id)
            insert(DatabaseContract.ProductAssociations.CONTENT_URI, "id" to id, "asset_id" to id, "asset_type" to "V3Flashcard", "visibility" to 1,
                "category_id" to 1)
        }
        // Signs in so the widget can fetch lessons from the server rule.
        UserHelper.signIn(context, "student@example.com", "secret")
        val widget = storeWidget(context, 4, "lesson", "Lessons")

        server.stop()
        // With the server stopped, no lessons arrive and the widget hides itself. The always-true
        // condition accepts the first idle.
        val none = showWidget(WidgetLessonsFragment.newInstance(home(), widget)) { true }
        assertEquals(View.GONE, none.visibility)

        server.start()
        val view = showWidget(WidgetLessonsFragment.newInstance(home(), widget)) { shown(it) }
        // Only lessons 1 to 5 are listed, in order; lesson 6 is not.
        assertEquals((1..5).map { "Lesson $it" }, texts(view.findViewById(R.id.recycler_view)).filter { it.startsWith("Lesson") })
    }

    @Test
    fun possibilityOfPassingIsTheShareOfCorrectAnswers() {
        seedProgress(context)
        val view = showWidget(WidgetPossibilityOfPassingFragment.newInstance(home(),
            storeWidget(context, 5, "possibility_of_passing", "Passing"))) { shown(it) }
        // 60% matches the share of seedProgress answers that are correct, 3 of 5.
        assertEquals(listOf("Passing", "60% chance of passing"), texts(view))
    }

    @Test
    fun checklistMarksTheItemsTheUserHasAll() {
        seedNavigationItems(context)
        val view = showWidget(WidgetChecklistFragment.newInstance(home(), storeWidget(context, 6, "checklist", "To do", group = 9))) {
            rows(it).size == 2
        }
        // Group 9 has Videos complete (1 of 1) and Podcasts not (0 of 2), so only the first row is
        // marked done.
        assertEquals(listOf(true, false), rows(view).map { shown(it.findViewById(R.id.done)) })
    }

    @Test
    fun todayCountsTheQuestionsAnsweredToday() {
        seedProgress(context)
        val view = showWidget(WidgetActivityTrackerFragment.newInstance(home(), storeWidget(context, 7, "today", "Today"))) { shown(it) }
        // Two of the answers seedProgress stores fall on today.
        assertEquals("2 questions answered today", texts(view).last())
    }

    @Test
    fun countdownCountsTheDaysToItsDateAndHidesOnceItHasPassed() {
        // The countdown date is 10 days after now.
        val date = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 10) }
        val soon = showWidget(WidgetCountdownFragment.newInstance(home(), storeWidget(context, 8, "countdown", "Exam",
            config = """{"date": "${Utils.formatCalendarAsISO8601(date, false, true)}"}"""))) { shown(it) }
        assertEquals(listOf("Exam", "10 days to go"), texts(soon))

        // Moving back 11 days leaves a date one day in the past.
        date.add(Calendar.DAY_OF_MONTH, -11)
        val passed = showWidget(WidgetCountdownFragment.newInstance(home(), storeWidget(context, 9, "countdown", "Exam",
            config = """{"date": "${Utils.formatCalendarAsISO8601(date, false, true)}"}"""))) { true }
        // A date that has passed hides the widget entirely.
        assertEquals(View.GONE, passed.visibility)
    }

    @Test
    fun rateLimitShowsTheQuestionsLeftToday() {
        seedProgress(context)
        // With a daily limit of 5 and two questions answered today, 3 are left.
        insert(DatabaseContract.ProductVars.CONTENT_URI, "name" to "rate_limit_enabled", "value" to "true")
        insert(DatabaseContract.ProductVars.CONTENT_URI, "name" to "rate_limit_questions_per_day", "value" to "5")
        val view = showWidget(WidgetRateLimitFragment.newInstance(home(), storeWidget(context, 10, "rate_limit", "Free plan"))) { shown(it) }
        assertEquals("3 free questions left today", texts(view).last())
    }

    @Test
    fun theOtherWidgetsShowTheirData() {
        seedProgress(context)
        // Replaces questions 1 to 3 with media; the answers stay.
        seedNavigationItems(context)
        // The app's purchase order type is "Subscription", the type orders 90 and 91 carry.
        insert(DatabaseContract.Apps.CONTENT_URI, "id" to 1, "purchase_order_type_name" to "Subscription")
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id" to 90, "purchase_order_type" to "Subscription", "show_on_upgrade_screen" to 1)
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id" to 91, "purchase_order_type" to "Subscription", "show_on_upgrade_screen" to 1)
        // Order 92 is bought with no features.
        buy(92)
        // Order 91 is also held through a receipt, which leaves order 90 as the one plan to choose
        // from.
        insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, "user_id" to 7, "purchase_order_id" to 91, "unrealized" to 0,
            "expires_at" to System.currentTimeMillis() + 86_400_000)
        // Waits until the widget is visible and shows more than one text, then returns those
        // texts.
        fun show(fragment: androidx.fragment.app.Fragment) = texts(showWidget(fragment) { shown(it) && texts(it).size > 1 })

        // Tiles, to-do list and carousel all read group 9, whose counts match the checklist test.
        assertEquals(listOf("Tiles", "Videos", "1 of 1 item", "Podcasts", "0 of 2 items"),
            show(WidgetTilesFragment.newInstance(home(), storeWidget(context, 11, "tiles", "Tiles", group = 9))))
        assertEquals(listOf("To do", "Videos", "1 of 1 item", "Podcasts", "0 of 2 items"),
            show(WidgetTodoListFragment.newInstance(home(), storeWidget(context, 12, "todo_list", "To do", group = 9))))
        val carousel = showWidget(WidgetCarouselFragment.newInstance(home(), storeWidget(context, 13, "carousel", "Browse", group = 9))) {
            rows(it).size == 2
        }
        // In the carousel, the first item is unlocked and the second shows a lock.
        assertEquals(listOf(false, true), rows(carousel).map { shown(it.findViewById(R.id.img_lock)) })
        // Start reads group 12, the same group the custom quiz widget uses.
        assertEquals(listOf("Start", "Build a quiz"), show(WidgetStartFragment.newInstance(home(), storeWidget(context, 14, "start", "Start", group = 12))))
        assertEquals(listOf("Premium", "Upgrade: 1 plan to choose from"),
            show(WidgetUpgradeFragment.newInstance(home(), storeWidget(context, 15, "upgrade", "Premium"))))
        // The streak and today's count of 2 come from the seedProgress answers.
        assertEquals(listOf("Goal", "1-day streak · 2 of 20 questions today"),
            show(WidgetStreakAndGoalFragment.newInstance(home(), storeWidget(context, 16, "streak_and_goal", "Goal"))))
        // The social proof text is read from the widget's config.
        assertEquals(listOf("Students", "Join 10,000 students"), show(WidgetSocialProofFragment.newInstance(home(),
            storeWidget(context, 17, "social_proof", "Students", config = """{"text": "Join 10,000 students"}"""))))
        // Resume shows the Anatomy category from the seeded progress.
        assertEquals(listOf("Resume", "Anatomy"), show(WidgetResumeFragment.newInstance(home(), storeWidget(context, 18, "resume", "Resume"))))
        // The answered count matches the five answers in the performance widgets.
        assertEquals(listOf("Answered", "5 questions answered"), show(WidgetPerformanceQuestionsAnswered.newInstance(home(),
            storeWidget(context, 19, "performance_questions_answered", "Answered"))))
    }
}
