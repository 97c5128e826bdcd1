/*
 * Shows today's remaining question count through the text widget base class. The repository yields
 * the count, or null when no limit is enabled, and the base class hides the widget on null.
 */
package com.qualadex.android.fragment

import android.content.Context
import com.qualadex.android.R
import com.qualadex.android.RateLimitHelper
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.Repository
import kotlinx.parcelize.Parcelize

/**
 * The "rate_limit" widget: how many questions the day's limit still allows; hidden without a limit.
 */
class WidgetRateLimitFragment : WidgetTextBaseFragment<Int>() {

    @Parcelize
    class QuestionsLeft : Repository<Int> {
        override suspend fun getData(context: Context) =
            if (RateLimitHelper.isRateLimitEnabled(context)) RateLimitHelper.getQuestionsLeftToday(context) else null
    }

    override fun createRepository() = QuestionsLeft()

    override fun showData(data: Int) {
        // The count both picks the plural form and fills the number in, so 1 and 5 can read
        // differently.
        binding.text.text = resources.getQuantityString(R.plurals.rate_limit_x_questions_left_today, data, data)
    }

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) =
            WidgetRateLimitFragment().apply { setArguments(navigationItemAsset, dashboardWidgetAsset) }
    }
}
