/*
 * Shows how many questions were answered today in a text widget. WidgetTextBaseFragment is given a
 * repository that looks up today's entry among the daily counts, and a formatter for the result.
 */
package com.qualadex.android.fragment

import android.content.Context
import com.qualadex.android.AssetHelper
import com.qualadex.android.R
import com.qualadex.android.model.QuestionsAnsweredCountState
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.Repository
import kotlinx.parcelize.Parcelize

/**
 * The "today" widget: how many questions the user answered today.
 */
class WidgetActivityTrackerFragment : WidgetTextBaseFragment<Int>() {

    /**
     * Holds no state. It loads every daily count and picks the one keyed by today's formatted
     * date, or 0 when today has no entry yet.
     */
    @Parcelize
    class AnsweredToday : Repository<Int> {
        override suspend fun getData(context: Context) =
            AssetHelper.loadQuestionsAnsweredCounts(context.contentResolver, null)
                .getOrDefault(QuestionsAnsweredCountState.getFormattedDate(System.currentTimeMillis()), 0)
    }

    override fun createRepository() = AnsweredToday()

    override fun showData(data: Int) {
        // The plural form is chosen from the count itself, so a count of 1 and a count of 5 use
        // different wording.
        binding.text.text = resources.getQuantityString(R.plurals.today_x_questions_answered, data, data)
    }

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) =
            WidgetActivityTrackerFragment().apply { setArguments(navigationItemAsset, dashboardWidgetAsset) }
    }
}
