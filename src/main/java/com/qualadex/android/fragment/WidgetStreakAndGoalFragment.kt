package com.qualadex.android.fragment

import android.content.Context
import com.qualadex.android.AssetHelper
import com.qualadex.android.R
import com.qualadex.android.StudyGoalHelper
import com.qualadex.android.model.QuestionsAnsweredCountState
import java.util.Calendar
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.Repository
import kotlinx.parcelize.Parcelize

/**
 * The "streak_and_goal" widget: the days in a row the user has studied, and today's answers against
 * the study goal.
 */
class WidgetStreakAndGoalFragment : WidgetTextBaseFragment<IntArray>() {

    /**
     * The streak (days in a row with answers, up to today, or up to yesterday while today has none
     * yet), today's answers and the goal.
     */
    @Parcelize
    class StreakAndGoal : Repository<IntArray> {
        override suspend fun getData(context: Context): IntArray {
            val counts = AssetHelper.loadQuestionsAnsweredCounts(context.contentResolver, null)
            val day = Calendar.getInstance()
            // Counts are keyed by formatted date. A day with no entry counts as zero answers.
            val today = counts[QuestionsAnsweredCountState.getFormattedDate(day)] ?: 0
            // Today without answers does not break the streak: counting then starts at yesterday.
            if (today == 0) {
                day.add(Calendar.DAY_OF_MONTH, -1)
            }
            var streak = 0
            // Every consecutive day with an entry counts. For example, entries for today,
            // yesterday and three days ago give a streak of 2.
            while (counts.containsKey(QuestionsAnsweredCountState.getFormattedDate(day))) {
                streak++
                day.add(Calendar.DAY_OF_MONTH, -1)
            }
            // The order is streak, today, goal, and showData reads it by index.
            return intArrayOf(streak, today, StudyGoalHelper.getUserStudyGoal(context))
        }
    }

    override fun createRepository() = StreakAndGoal()

    override fun showData(data: IntArray) {
        binding.text.text = getString(R.string.streak_and_goal_x_days_y_of_z, data[0], data[1], data[2])
    }

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) =
            WidgetStreakAndGoalFragment().apply { setArguments(navigationItemAsset, dashboardWidgetAsset) }
    }
}
