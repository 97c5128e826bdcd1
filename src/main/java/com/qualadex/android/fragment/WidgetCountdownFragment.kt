/*
 * Counts the whole days from today to the date in the widget's JSON config and shows them through
 * WidgetTextBaseFragment. DaysLeft returns null for a missing, malformed or past date.
 */
package com.qualadex.android.fragment

import android.content.Context
import com.qualadex.android.R
import com.qualadex.android.Utils
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.Repository
import kotlinx.parcelize.Parcelize

/**
 * The "countdown" widget: the days left until the date its config carries ({"date": "2027-06-01"});
 * hidden without a date or once it has passed.
 */
class WidgetCountdownFragment : WidgetTextBaseFragment<Int>() {

    /**
     * Keeps the raw config string so that it survives parcelling. A null config is parsed as empty
     * text, which throws and is caught below.
     */
    @Parcelize
    class DaysLeft(private val config: String?) : Repository<Int> {
        override suspend fun getData(context: Context): Int? {
            val date = try {
                // A config that is not a JSON object also throws IllegalArgumentException and ends
                // up as null.
                Json.parseToJsonElement(config ?: "").jsonObject["date"]?.jsonPrimitive?.contentOrNull
            } catch (e: IllegalArgumentException) {
                null
            }
            // A date string that cannot be parsed stops here with null.
            val day = Utils.parseISO8601StringAsCalendar(date, false) ?: return null
            val today = Utils.getQuestionOfTheDayCalendar(false)
            // Both calendars are moved to the start of their day, so the time of day does not
            // change the count.
            Utils.setQuestionOfTheDayCalendarToStartOfDay(today)
            Utils.setQuestionOfTheDayCalendarToStartOfDay(day)
            // Half a day rounds over a change to or from summer time.
            return TimeUnit.MILLISECONDS.toDays(day.timeInMillis - today.timeInMillis + TimeUnit.HOURS.toMillis(12))
                .toInt().takeIf { !day.before(today) }
        }
    }

    /**
     * The repository is built from the config that was read in onCreate.
     */
    override fun createRepository() = DaysLeft(dashboardWidgetAsset.config)

    override fun showData(data: Int) {
        binding.text.text = resources.getQuantityString(R.plurals.countdown_x_days, data, data)
    }

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) =
            WidgetCountdownFragment().apply { setArguments(navigationItemAsset, dashboardWidgetAsset) }
    }
}
