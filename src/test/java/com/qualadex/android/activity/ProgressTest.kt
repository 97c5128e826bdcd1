/*
 * Robolectric tests of My Progress, opened from a performance_overall dashboard widget, on a
 * screen made 1600dp tall by the config qualifier. Before each test the process is started,
 * progress is seeded, and a Home navigation item and the widget are inserted. Tests that need
 * access insert order 60 with the "Progress" feature and a realized receipt for user 7 that
 * expires a day from now. Without these rows the lock dialog shows. The last two tests build
 * ProgressMetricsView and the progress ring directly on a bare FragmentActivity to check the
 * chart's counts and the ring's final drawing.
 */
package com.qualadex.android.activity

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.qualadex.android.R
import com.qualadex.android.databinding.PerformanceStatsViewBinding
import com.qualadex.android.fragment.texts
import com.qualadex.android.insert
import com.qualadex.android.model.QuestionsAnsweredCountState
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.seedProgress
import com.qualadex.android.startProcess
import com.qualadex.android.ui.ProgressMetricsView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar

/**
 * My Progress as the dashboard's performance widget opens it, locked behind the "Progress" feature.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ProgressTest {

    /**
     * The application context, used for the inserts in every test.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun seed() {
        startProcess(context)
        seedProgress(context)
        insert(context, DatabaseContract.NavigationItems.CONTENT_URI, "id" to 9, "name" to "Home",
            "navigation_destination" to "home", "navigation_group_id" to 1)
        // This widget, in dashboard 0, is the one whose click area openProgress taps.
        insert(context, DatabaseContract.DashboardWidgets.CONTENT_URI, "id" to 1, "widget_type" to "performance_overall",
            "name" to "Performance", "dashboard_id" to 0)
    }

    private fun openProgress(): FragmentActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // findViewById may return null until the widget is built; comparing to true keeps that
        // case false instead of throwing.
        settle { home.findViewById<View>(R.id.widget_click)?.isShown == true }
        home.findViewById<View>(R.id.widget_click).performClick()
        // The cast lets the tests use onBackPressedDispatcher and the fragment-based screen.
        return follow(home).get() as FragmentActivity
    }

    /**
     * Each stat holder contains a TextView with the same id, total, so the holder id picks which
     * stat is read.
     */
    private fun total(view: View, holder: Int) = view.findViewById<View>(holder).findViewById<TextView>(R.id.total).text.toString()

    @Test
    fun withProgressTheScreenShowsStatsTheChartAndCategoryLevels() {
        insert(context, DatabaseContract.PurchaseOrders.CONTENT_URI, "id" to 60, "features" to """["Progress"]""")
        // unrealized 0 and an expiry 86_400_000 ms (24 hours) from now make user 7's receipt
        // realized and current.
        insert(context, DatabaseContract.PurchaseReceipts.CONTENT_URI, "user_id" to 7, "purchase_order_id" to 60,
            "unrealized" to 0, "expires_at" to System.currentTimeMillis() + 86_400_000)
        val progress = openProgress()
        val screen = progress.findViewById<View>(R.id.screen)
        settle { texts(screen).containsAll(listOf("Anatomy", "Radiology", "Ethics")) }
        // null means no dialog of any kind was shown during this test.
        assertEquals(null, ShadowDialog.getLatestDialog())
        // Two of user 7's answers are today's.
        assertEquals("2", total(screen, R.id.range_total_holder))
        // Month and Year both include today, so both still count the same two answers.
        for (range in listOf("Month", "Year")) {
            tap(progress, range)
            assertEquals("2", total(screen, R.id.range_total_holder))
        }
        // Previous steps back from the Year range chosen last, to a span with no answers.
        tap(progress, "Previous")
        assertEquals("0", total(screen, R.id.range_total_holder))
        tap(progress, "Today")
        assertEquals("2", total(screen, R.id.range_total_holder))

        // Tapping a category opens its level, which must list Skull.
        tap(progress, "Anatomy")
        settle { texts(progress.findViewById(R.id.screen)).contains("Skull") }
    }

    @Test
    fun aCategoryLevelAndTheInformationScreenGoBackToMyProgress() {
        insert(context, DatabaseContract.PurchaseOrders.CONTENT_URI, "id" to 60, "features" to """["Progress"]""")
        insert(context, DatabaseContract.PurchaseReceipts.CONTENT_URI, "user_id" to 7, "purchase_order_id" to 60,
            "unrealized" to 0, "expires_at" to System.currentTimeMillis() + 86_400_000)
        val progress = openProgress()
        // A lambda, so every call reads the screen as it is at that moment.
        val screen = { texts(progress.findViewById(R.id.screen)) }
        for (open in listOf("Anatomy", "Overall performance")) {
            // The list is awaited on each pass, so the wait also covers the return from the
            // previous back press.
            settle { screen().containsAll(listOf(open, "Radiology")) }
            tap(progress, open)
            // Radiology disappearing shows that the list has been replaced by the opened screen.
            settle { !screen().contains("Radiology") }
            progress.onBackPressedDispatcher.onBackPressed()
        }
        settle { screen().contains("Radiology") }
        // Back pops within the activity and never finishes it.
        assertTrue(!progress.isFinishing)
    }

    @Test
    fun withoutProgressTheLockDialogShowsAndDismissingItGoesBack() {
        val progress = openProgress()
        // With no purchase rows inserted, the lock dialog must show.
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(texts(dialog.window!!.decorView).contains("Ready for your exam?"))
        // The negative button both dismisses the dialog and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle { progress.isFinishing }
    }

    @Test
    fun theChartCountsItsRangeTheBusiestDayAndTheDaysTheGoalWasMet() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = ProgressMetricsView(activity)
        val today = Calendar.getInstance()
        // Setting Monday with Monday as the first day of the week gives this week's Monday; one
        // day earlier is the Sunday just before it. For example, Wednesday the 10th gives Monday
        // the 8th, then Sunday the 7th.
        val beforeThisWeek = (today.clone() as Calendar).apply {
            firstDayOfWeek = Calendar.MONDAY
            set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            add(Calendar.DAY_OF_MONTH, -1)
        }
        view.questionCounts = hashMapOf(QuestionsAnsweredCountState.getFormattedDate(today) to 25,
            QuestionsAnsweredCountState.getFormattedDate(beforeThisWeek) to 7)
        // If that Sunday falls in today's month, or year, the range holds 25 + 7 = 32; otherwise
        // it holds 25.
        fun sameAsToday(field: Int) = if (beforeThisWeek[field] == today[field]) 32 else 25

        // The default range covers today but not that Sunday, so the total and the busiest day are
        // both 25.
        assertEquals("25", total(view, R.id.range_total_holder))
        assertEquals("25", total(view, R.id.most_answered_holder))
        // The default study goal is 20 a day: only today met it.
        assertEquals("1", total(view, R.id.days_goal_met_holder))
        // Previous moves to last week, which holds only the 7 answers.
        view.findViewById<View>(R.id.btn_previous).performClick()
        assertEquals("7", total(view, R.id.range_total_holder))
        // The expected value is computed for today's month, so choosing Month shows the current
        // month, not the one before.
        view.findViewById<View>(R.id.month).performClick()
        assertEquals(sameAsToday(Calendar.MONTH).toString(), total(view, R.id.range_total_holder))
        view.findViewById<View>(R.id.year).performClick()
        assertEquals(sameAsToday(Calendar.YEAR).toString(), total(view, R.id.range_total_holder))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theRingEndsOnItsLastValueWhenSetWhileItAnimates() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val ring = PerformanceStatsViewBinding.inflate(activity.layoutInflater, null, false).progressRing
        val size = activity.resources.getDimensionPixelSize(R.dimen.progress_ring_size)
        val exactly = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        // Measuring and laying out at an exact size gives the ring dimensions, so it draws into
        // the full bitmap.
        ring.measure(exactly, exactly)
        ring.layout(0, 0, size, size)
        ring.setProgress(100f)
        // The second call comes while the first value may still be animating; the test requires 0
        // to be what is finally drawn.
        ring.setProgress(0f, false)
        // Five seconds of main-looper time let any animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val pixels = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also { ring.draw(Canvas(it)) }
        // At three o'clock, on the middle of the stroke, a ring at 0 shows no progress colour.
        val stroke = activity.resources.getDimensionPixelSize(R.dimen.progress_circle_stroke_width)
        // For example, with size 200 and stroke 20, the pixel is at (189, 100), which is the
        // middle of the stroke on the right edge.
        assertNotEquals(activity.getColor(R.color.primary), pixels.getPixel(size - stroke / 2 - 1, size / 2))
    }
}
