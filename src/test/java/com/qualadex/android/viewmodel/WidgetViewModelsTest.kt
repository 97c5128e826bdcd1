/*
 * Checks the category and dashboard widget view models against rows written straight into the
 * provider. progress builds the categories repository for a progress navigation item and loads it
 * synchronously over the data from seedProgress; the rate-limit test adds product vars and user
 * rows on top. widgets replaces all dashboard widgets with the given types, builds a
 * DashboardWidgetViewModel running on Dispatchers.IO, and polls its data until the loaded widget
 * types appear.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.qualadex.android.RateLimitHelper
import com.qualadex.android.UserHelper
import com.qualadex.android.insert
import com.qualadex.android.model.CategoryInfo
import com.qualadex.android.model.CategoryInfoHolder
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.seedProgress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetViewModelsTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * runBlocking waits on the suspending getData; the repository gets its navigation item and
     * supported destinations before the call.
     */
    private fun progress(): CategoryInfoHolder = runBlocking {
        CategoriesViewModel.RepositoryImpl().apply {
            navigationItemAsset = NavigationItemAsset().apply { navigationDestination = "progress" }
            supportedDestinations = arrayOf("flashcard_categories", "flashcards", "flashcard_quickstart")
        }.getData(context)
    }

    /**
     * first throws if no category has that name, which fails the test.
     */
    private fun CategoryInfoHolder.category(name: String) = categoryInfoList.first { it.name == name }

    @Test
    fun categoriesCountTheUsersAnswersPerCategoryAndOverall() {
        seedProgress(context)

        val holder = progress()

        // The top-level categories come in this order; the subcategory is not listed among them.
        assertEquals(listOf("Anatomy", "Pharmacology", "Radiology", "Ethics"), holder.categoryInfoList.map { it.name })
        // Overall totals in the order listed, with allTime truncated to an Int.
        assertEquals(listOf(3, 2, 2, 1, 2, 2, 4, 150), holder.run {
            listOf(allCorrectTotal, allIncorrectTotal, allRedTotal, allYellowTotal, allGreenTotal, allSavedTotal, allLongestStreak, allTime.toInt())
        })
        // Anatomy counts its subcategory Skull; only its free questions are open to the user.
        assertEquals(listOf(2, 1, 1, 1, 1, 2), holder.category("Anatomy").run { listOf(correct, incorrect, red, yellow, green, saved) })
        // Pharmacology is not bought: none of it is open, though one question is still unanswered.
        assertEquals(listOf(0, 1), holder.category("Pharmacology").run { listOf(unansweredPurchased, unansweredTotal) })
        // Both of Ethics' unanswered questions are open to the user.
        assertEquals(listOf(2, 2), holder.category("Ethics").run { listOf(unansweredPurchased, unansweredTotal) })
    }

    @Test
    fun aFreeUserPastTheDaysQuestionLimitFindsFreeCategoriesLocked() {
        seedProgress(context)
        // Switches rate limiting on.
        insert(context, DatabaseContract.ProductVars.CONTENT_URI, "name" to "rate_limit_enabled", "value" to "true")
        // Sets the limit to two questions per day.
        insert(context, DatabaseContract.ProductVars.CONTENT_URI, "name" to "rate_limit_questions_per_day", "value" to "2")
        // Makes user 7 a free user.
        insert(context, DatabaseContract.Users.CONTENT_URI, "id" to 7, "is_paid" to 0)

        // Two answers today reach the limit.
        assertEquals(listOf(0, 2), progress().category("Ethics").run { listOf(unansweredPurchased, unansweredTotal) })
        // Media is not limited.
        val media = arrayListOf(CategoryInfo(null))
        // A single entry with no category, checked under attachments, stays unlimited.
        RateLimitHelper.checkRateLimit(context, "attachments", media)
        assertFalse(media[0].rateLimited)
        // A paid user has no limit.
        insert(context, DatabaseContract.Users.CONTENT_URI, "id" to 7, "is_paid" to 1)
        // Once the user row is written again with is_paid 1, both Ethics questions are open again.
        assertEquals(2, progress().category("Ethics").unansweredPurchased)
    }

    private fun widgets(vararg types: String, lessons: Boolean): List<String> {
        // Each call sets user 7 and the lessons flag, then clears every dashboard widget so
        // earlier calls leave nothing behind.
        UserHelper.setActiveUser(context, 7)
        insert(context, DatabaseContract.ProductVars.CONTENT_URI, "name" to "lessons_enabled", "value" to lessons.toString())
        context.contentResolver.delete(DatabaseContract.DashboardWidgets.CONTENT_URI, null, null)
        // sort_order counts down from types.size, so the first type given has the highest value;
        // for checklist, deck, search that is 3, 2, 1.
        types.forEachIndexed { i, type ->
            insert(context, DatabaseContract.DashboardWidgets.CONTENT_URI, "id" to i + 1, "widget_type" to type,
                "dashboard_id" to 0, "sort_order" to types.size - i)
        }
        // Dispatchers.IO keeps loading off the main looper, which the loop below idles.
        val viewModel = DashboardWidgetViewModel(DashboardWidgetViewModel.RepositoryImpl(), Dispatchers.IO)
        // The navigation item's destination is home.
        viewModel.loadData(context, bundleOf("key_navigation_item_asset" to NavigationItemAsset().apply { navigationDestination = "home" }))
        // Up to 200 polls 10 ms apart; the first non-null value is returned as its widget types.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            viewModel.data.value?.let { widgets -> return widgets.map { it.widgetType } }
            Thread.sleep(10)
        }
        throw AssertionError("no widgets loaded")
    }

    @Test
    fun homeWidgetsFollowTheRemovalRules() {
        // All three stay, ordered by ascending sort_order, which is the reverse of the order
        // given.
        assertEquals(listOf("search", "deck", "checklist"), widgets("checklist", "deck", "search", lessons = false))
        assertEquals(listOf("todo_list", "lesson"), widgets("lesson", "checklist", "todo_list", lessons = false))
        // With lesson and start together, lessons on keeps only lesson, and lessons off keeps only
        // start.
        assertEquals(listOf("lesson"), widgets("lesson", "start", lessons = true))
        assertEquals(listOf("start"), widgets("lesson", "start", lessons = false))
    }
}
