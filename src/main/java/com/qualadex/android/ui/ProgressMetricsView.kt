/*
 * Shows a user's daily question-answer counts as a bar chart for one week, month or year, with the
 * period's total, the best single day and, when a study goal is set, how many days met it. Setting
 * questionCounts, switching the filter, stepping the range, or pressing today all end in
 * refreshChartData. That method rebuilds the bars from calendarRangeStart and the counts map, then
 * updates the stat boxes, axis limits and labels. The init block must run setupChart last, because
 * setupChart creates barDataSet and then selects the week filter, and that first refresh needs
 * barDataSet, calendarRangeStart and, when a goal exists, daysGoalMetBinding.
 */
package com.qualadex.android.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.IntDef
import androidx.core.graphics.ColorUtils
import androidx.core.view.isVisible
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.MPPointF
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.StudyGoalHelper
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.databinding.ChartMarkerPoleBinding
import com.qualadex.android.databinding.ChartMarkerViewBinding
import com.qualadex.android.databinding.ProgressMetricsBinding
import com.qualadex.android.databinding.ProgressMetricsInfoBinding
import com.qualadex.android.model.QuestionsAnsweredCountState
import java.util.Calendar
import java.util.Date
import kotlin.math.max
import org.apache.commons.lang3.time.DateFormatUtils
import org.apache.commons.lang3.time.DateUtils

/**
 * Hosts the stat boxes and chart, and tracks an analytics event for each period toggle, range step
 * and bar tap.
 */
@SuppressLint("SetTextI18n")
class ProgressMetricsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val WEEK_MONTH_DATE_FORMAT = "MMM dd, yyyy"
        private const val YEAR_DATE_FORMAT = "MMM, yyyy"

        /**
         * Day-of-month numbers that get an x-axis label in the month view. The formatter tests
         * index + 1, so bar 0 is day 1; days 31 and any not listed get an empty label.
         */
        internal val MONTH_FILTER_DATES = intArrayOf(1, 7, 14, 21, 28, 30)
    }

    /**
     * Source-only int constants for the three chart periods; the when blocks below branch on these
     * values.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(FilterType.WEEK, FilterType.MONTH, FilterType.YEAR)
    annotation class FilterType {
        companion object {
            const val WEEK = 0
            const val MONTH = 1
            const val YEAR = 2
        }
    }

    /**
     * Inflated in init and attached to this view; every child view is reached through it.
     */
    private val binding: ProgressMetricsBinding

    // Study goal was met
    private lateinit var daysGoalMetBinding: ProgressMetricsInfoBinding

    /**
     * Keys are looked up with QuestionsAnsweredCountState.getFormattedDate strings and parsed as
     * yyyy-MM-dd in updateLifeTimeStats. The initial empty map is stored in the field directly and
     * does not trigger a refresh; each later assignment redraws at once.
     */
    var questionCounts = hashMapOf<String, Int>()
        set(value) {
            field = value
            refreshChartData()
        }

    /**
     * Read once in init, so a later goal change is not picked up by this view; 0 or less hides all
     * goal UI.
     */
    private val studyGoal: Int
    /**
     * Highest single-day count across all of questionCounts, not just the visible range; refreshed
     * by updateLifeTimeStats and used for a limit line and axis height.
     */
    private var mostAnsweredValue = 0
    /**
     * First day of the visible range: a Monday, the 1st of a month or January 1st. Time of day is
     * left as when it was created, which is harmless because day comparisons use isSameDay.
     */
    private lateinit var calendarRangeStart: Calendar

    @FilterType
    private var selectedFilterType = FilterType.WEEK
    private lateinit var barDataSet: BarDataSet

    init {
        val inflater = LayoutInflater.from(context)
        binding = ProgressMetricsBinding.inflate(inflater, this, true)

        // Must be read before the goal box is inflated below, since that choice depends on it.
        studyGoal = StudyGoalHelper.getUserStudyGoal(context)

        binding.week.setOnClickListener { setSelectedFilterType(FilterType.WEEK) }
        binding.month.setOnClickListener { setSelectedFilterType(FilterType.MONTH) }
        binding.year.setOnClickListener { setSelectedFilterType(FilterType.YEAR) }
        binding.btnPrevious.setOnClickListener { changeDateRange(false) }
        binding.btnNext.setOnClickListener { changeDateRange(true) }
        // Today rebuilds the range from the current date for the filter that is already selected.
        binding.btnToday.setOnClickListener { onSelectedFilterTypeUpdated() }

        binding.rangeTotalHolder.root.setBackgroundResource(R.drawable.bg_progress_metrics_stat_1)

        binding.mostAnsweredHolder.also { holder ->
            holder.root.setBackgroundResource(R.drawable.bg_progress_metrics_stat_2)
            holder.additionalInfoHolder.isVisible = true
            holder.label.setText(R.string.most_answered_in_one_day)
        }

        // Study goal was met
        if (studyGoal > 0) {
            // The listener must be set before inflate() so the binding is captured.
            // daysGoalMetBinding stays uninitialised when there is no goal, and
            // updateLifeTimeStats checks the same condition before touching it.
            binding.daysGoalMetHolder.setOnInflateListener { _, inflated ->
                val holder = ProgressMetricsInfoBinding.bind(inflated)
                holder.root.setBackgroundResource(R.drawable.bg_progress_metrics_stat_3)
                holder.label.setText(R.string.days_goal_was_met)

                daysGoalMetBinding = holder
            }
            binding.daysGoalMetHolder.inflate()
        }

        // Must stay last in init: it builds barDataSet and then triggers the first refresh.
        setupChart()
    }

    /**
     * Appends one day's bar at x = current entry count, with the day's epoch millis as entry data
     * for the marker and tap handler. Returns the count so callers can sum the period. Week labels
     * are the weekday's first letter, which can repeat; other filters use the day number.
     */
    private fun addBarEntryAsDate(calendar: Calendar, entries: ArrayList<BarEntry>, labels: ArrayList<String>, @FilterType filterType: Int): Int {
        val label = when (filterType) {
            FilterType.WEEK -> DateFormatUtils.format(calendar, "EEE").substring(0, 1)
            else -> DateFormatUtils.format(calendar, "d")
        }
        labels.add(label)

        val date = QuestionsAnsweredCountState.getFormattedDate(calendar)
        val count = getDateQuestionCount(date)
        entries.add(BarEntry(entries.size.toFloat(), count.toFloat(), calendar.time.time))

        return count
    }

    private fun changeDateRange(nextRange: Boolean) {
        // Month and year steps keep the start on day 1, because calendarRangeStart is always
        // already on the 1st.
        val offset = if (nextRange) 1 else -1

        val periodName = when (selectedFilterType) {
            FilterType.WEEK -> {
                calendarRangeStart.add(Calendar.DATE, offset * 7)
                context.getString(R.string.value_week)
            }
            FilterType.MONTH -> {
                calendarRangeStart.add(Calendar.MONTH, offset)
                context.getString(R.string.value_month)
            }
            else -> {
                calendarRangeStart.add(Calendar.YEAR, offset)
                context.getString(R.string.value_year)
            }
        }
        Debug.v("New range start date: ${calendarRangeStart.time}")

        val periodAction = if (nextRange) {
            R.string.event_selected_next_time_period
        } else {
            R.string.event_selected_previous_time_period
        }
        Analytics.trackEvent(
            context,
            context.getString(periodAction),
            hashMapOf(context.getString(R.string.property_period_type) to periodName)
        )

        refreshChartData()
    }

    /**
     * A date with no entry counts as zero, so gaps in the map show as empty bars.
     */
    private fun getDateQuestionCount(date: String): Int {
        val count = questionCounts[date]
        Debug.v("Date: $date; Count: $count")
        return count ?: 0
    }

    private fun onSelectedFilterTypeUpdated() {
        // Restarts from now, which drops any range stepping done earlier.
        calendarRangeStart = Calendar.getInstance()

        val periodName = when (selectedFilterType) {
            FilterType.WEEK -> {
                // Forces Monday weeks whatever the locale. Setting DAY_OF_WEEK moves to that
                // weekday within the current week, so a Sunday maps back six days.
                calendarRangeStart.firstDayOfWeek = Calendar.MONDAY
                calendarRangeStart.set(Calendar.DAY_OF_WEEK, calendarRangeStart.firstDayOfWeek)
                context.getString(R.string.value_week)
            }
            FilterType.MONTH -> {
                calendarRangeStart.set(Calendar.DAY_OF_MONTH, 1)
                context.getString(R.string.value_month)
            }
            else -> {
                calendarRangeStart.set(Calendar.DAY_OF_YEAR, 1)
                context.getString(R.string.value_year)
            }
        }
        Debug.v("Selected filter: $selectedFilterType; Range start date: ${calendarRangeStart.time}")

        Analytics.trackEvent(
            context,
            context.getString(R.string.event_toggled_questions_answered_time_period),
            hashMapOf(context.getString(R.string.property_period_type) to periodName)
        )

        refreshChartData()
    }

    /**
     * Stat boxes come first so mostAnsweredValue is current before the limit lines use it. Works
     * on a clone, so the range start is not moved by the day-by-day walk.
     */
    private fun refreshChartData() {
        updateLifeTimeStats()

        val calendarStart = calendarRangeStart.clone() as Calendar
        val calendarNow = Calendar.getInstance()
        val entries = arrayListOf<BarEntry>()
        val labels = arrayListOf<String>()

        var title = ""
        var rangeName = ""
        // Stays -1 when today is outside the range, so no bar is highlighted.
        var selectedIndex = -1

        var total = 0

        when (selectedFilterType) {
            FilterType.WEEK -> {
                rangeName = context.getString(R.string.week)
                title = DateFormatUtils.format(calendarStart, "MMM d - ")
                // Seven days from the Monday. The end date is formatted on the seventh pass before
                // that day is added, giving a title such as "Jun 3 - Jun 9, <year>".
                for (i in 0..6) {
                    if (i == 6) {
                        val endDate = DateFormatUtils.format(calendarStart, "MMM d, yyyy")
                        title += endDate
                    }

                    if (DateUtils.isSameDay(calendarNow, calendarStart)) {
                        selectedIndex = entries.size
                    }

                    total += addBarEntryAsDate(calendarStart, entries, labels, selectedFilterType)
                    calendarStart.add(Calendar.DAY_OF_MONTH, 1)
                }
            }
            FilterType.MONTH -> {
                rangeName = context.getString(R.string.month)
                title = DateFormatUtils.format(calendarStart, "MMM yyyy")
                // Adds one bar per day until adding a day wraps to the 1st, so a month gets 28 to
                // 31 bars.
                while (true) {
                    if (DateUtils.isSameDay(calendarNow, calendarStart)) {
                        selectedIndex = entries.size
                    }

                    total += addBarEntryAsDate(calendarStart, entries, labels, selectedFilterType)
                    calendarStart.add(Calendar.DAY_OF_MONTH, 1)

                    if (calendarStart[Calendar.DAY_OF_MONTH] == 1) {
                        break
                    }
                }
            }
            FilterType.YEAR -> {
                rangeName = context.getString(R.string.year)
                title = DateFormatUtils.format(calendarStart, "yyyy")
                // One bar per month summing all its days. The outer loop stops when the month
                // wraps back to January, so twelve bars are made.
                while (true) {
                    val monthName = DateFormatUtils.format(calendarStart, "MMM")
                    labels.add(monthName.substring(0, 1))
                    var monthTotal = 0
                    // Ends up as the last day of the month's millis, which the marker formats as
                    // month and year.
                    var time = 0L
                    while (true) {
                        if (DateUtils.isSameDay(calendarNow, calendarStart)) {
                            // The month's bar is added after this inner loop, so entries.size is
                            // already that month's index.
                            selectedIndex = entries.size
                        }

                        val date = QuestionsAnsweredCountState.getFormattedDate(calendarStart)
                        monthTotal += getDateQuestionCount(date)
                        time = calendarStart.time.time
                        calendarStart.add(Calendar.DAY_OF_MONTH, 1)
                        if (calendarStart[Calendar.DAY_OF_MONTH] == 1) {
                            break
                        }
                    }

                    total += monthTotal
                    entries.add(BarEntry(entries.size.toFloat(), monthTotal.toFloat(), time))

                    if (calendarStart[Calendar.MONTH] == Calendar.JANUARY) {
                        break
                    }
                }
            }
        }

        // The same data set is reused across refreshes; only its values are swapped.
        barDataSet.values = entries

        binding.dateRange.text = title
        binding.rangeTotalHolder.total.text = total.toString()
        binding.rangeTotalHolder.label.text = context.getString(R.string.questions_answered_this_x, rangeName)

        val chart = binding.statsChart
        // Clears the previous range's highlight before new data is set.
        chart.highlightValues(null)

        // Force max-height for inactivity to match labels
        if (barDataSet.yMax == 0f) {
            chart.axisRight.axisMaximum = 25f
        } else {
            chart.axisRight.resetAxisMaximum()
        }

        // Limit-lines
        chart.axisRight.removeAllLimitLines()
        if (selectedFilterType != FilterType.YEAR) {
            // Limit lines are drawn only while the menu is shown. The axis is still raised for
            // them below even when hidden.
            if (binding.menuGroup.isVisible) {
                // Most answered
                chart.axisRight.addLimitLine(LimitLine(mostAnsweredValue.toFloat()).also {
                    it.lineWidth = 1f
                    it.lineColor = context.getColor(R.color.mastery_grey_dark)
                })

                // Study goal
                if (studyGoal > 0) {
                    chart.axisRight.addLimitLine(LimitLine(studyGoal.toFloat()).also {
                        it.lineWidth = 1f
                        it.lineColor = context.getColor(R.color.accent_three)
                    })
                }
            }

            // Increase max axis so the limit values fit above the bars
            val limit = max(mostAnsweredValue, studyGoal)
            if (barDataSet.yMax < limit) {
                chart.axisRight.axisMaximum = limit + (limit / 100f * chart.axisRight.spaceTop)
            }
        }

        // Captures this refresh's labels list, so a new formatter is set each time the data
        // changes.
        chart.xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val index = value.toInt()
                // The index check guards axis values past the last bar; in month view only
                // MONTH_FILTER_DATES days are labelled.
                return if (index < labels.size && (selectedFilterType != FilterType.MONTH || MONTH_FILTER_DATES.contains(index + 1))) {
                    labels[index]
                } else {
                    ""
                }
            }
        }

        val barData = BarData(barDataSet)
        // Bars take 65% of each one-unit x slot, leaving gaps between them.
        barData.barWidth = 0.65f
        chart.data = barData

        if (selectedIndex != -1) {
            // The third argument false skips the value-selected listener, so auto-highlighting
            // today does not send a tap event.
            chart.highlightValue(selectedIndex.toFloat(), 0, false)
        }

        chart.invalidate()
    }

    private fun setSelectedFilterType(@FilterType filterType: Int) {
        selectedFilterType = filterType
        onSelectedFilterTypeUpdated()
    }

    private fun setupChart() {
        val colorTertiary = context.getColor(R.color.text_tertiary)
        val colorPrimary = context.getColor(R.color.primary)
        // Tertiary text colour at alpha 38 of 255, about 15%, for faint horizontal grid lines.
        val gridLineColor = ColorUtils.setAlphaComponent(colorTertiary, 38)

        binding.statsChart.also { chart ->
            chart.setFitBars(true)
            chart.setDrawValueAboveBar(false)
            chart.axisLeft.isEnabled = false
            chart.legend.isEnabled = false
            chart.description.isEnabled = false
            chart.setPinchZoom(true)
            chart.isHighlightPerDragEnabled = true
            chart.setMinOffset(0f)
            chart.extraTopOffset = resources.getDimension(R.dimen.global_padding_small)
            chart.extraBottomOffset = resources.getDimension(R.dimen.global_padding_small)

            chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry?, h: Highlight?) {
                    if (e != null) {
                        // Entry data is always the epoch millis set when the bar was built.
                        val date = QuestionsAnsweredCountState.getFormattedDate(e.data as Long)
                        Debug.v("Selected date: $date")

                        val periodTypeProperty = context.getString(R.string.property_period_type)
                        val dateProperty = context.getString(R.string.property_date)
                        val properties = hashMapOf<String, String>()
                        when (selectedFilterType) {
                            FilterType.WEEK -> {
                                properties[periodTypeProperty] = context.getString(R.string.value_week)
                                properties[dateProperty] = date
                            }
                            FilterType.MONTH -> {
                                properties[periodTypeProperty] = context.getString(R.string.value_month)
                                properties[dateProperty] = date
                            }
                            FilterType.YEAR -> {
                                properties[periodTypeProperty] = context.getString(R.string.value_year)
                                // For a year bar the stored time is the month's last day, so only
                                // the month part is reported.
                                val month = date.substring(0, 7) // extract [yyyy-MM] from [yyyy-MM-dd] date
                                properties[dateProperty] = month
                            }
                        }
                        Analytics.trackEvent(context, context.getString(R.string.event_tapped_time_period), properties)
                    }
                }

                override fun onNothingSelected() {}
            })

            chart.marker = object : MarkerView(context, R.layout.chart_marker_view) {
                // Added after MarkerView inflates chart_marker_view, so the description layout
                // stays child 0 and the pole is the second child.
                private val markerPoleBinding = ChartMarkerPoleBinding.inflate(LayoutInflater.from(context), this, true)

                // Width 100 on a 400-wide chart: at posX 30 the offset is 30 and the marker starts
                // at the left edge. At 200 the offset is 50 (centred). At 380, diff 430 exceeds
                // 400, so the offset is 80 and the marker spans 300 to 400. The y offset pins the
                // marker's top to the chart's top.
                override fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF {
                    val width = measuredWidth.toFloat()
                    var offset = posX

                    // Near the left edge the marker starts at the edge; otherwise it is centered
                    if (width / 2.0f <= posX) {
                        // Shift back when the centered marker would pass the right edge of the chart
                        val diff = posX - width / 2 + width
                        val maxWidth = binding.statsChart.width.toFloat()
                        if (diff > maxWidth) {
                            offset = diff - maxWidth + width / 2.0f
                        } else {
                            offset = width / 2.0f
                        }
                    }

                    return MPPointF(-offset, -posY)
                }

                override fun refreshContent(entry: Entry, highlight: Highlight) {
                    // Binds the description layout each time rather than caching it.
                    val markerBinding = ChartMarkerViewBinding.bind(getChildAt(0))
                    markerBinding.descriptionNumber.text = entry.y.toInt().toString()

                    // Year bars show month and year; day bars show the full date.
                    markerBinding.descriptionDate.text = context.getString(R.string.x_questions_date, DateFormatUtils.format(entry.data as Long, if (selectedFilterType == FilterType.YEAR) YEAR_DATE_FORMAT else WEEK_MONTH_DATE_FORMAT))

                    // Measure so the marker size is known before computing the offset
                    measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

                    val pointForDrawing = getOffsetForDrawingAtPoint(highlight.drawX, highlight.drawY)
                    (markerPoleBinding.root.layoutParams as RelativeLayout.LayoutParams).also {
                        // Stretches the pole from under the description down to the bar's top,
                        // since the marker is drawn from the chart's top edge. The leftMargin puts
                        // the pole at the touch x within the marker, adjusted by dimen_1.
                        it.height = highlight.drawY.toInt() - markerBinding.descriptionHolder.measuredHeight
                        it.leftMargin = -pointForDrawing.x.toInt() - context.resources.getDimensionPixelSize(R.dimen.dimen_1)
                        it.addRule(RelativeLayout.BELOW, R.id.description_holder)
                    }

                    // Called last so the library measures and lays out the marker with the new
                    // text and pole size.
                    super.refreshContent(entry, highlight)
                }
            }

            val labelsTypeface = binding.dateRange.typeface

            // Set up x-axis
            chart.xAxis.also { axis ->
                axis.position = XAxis.XAxisPosition.BOTTOM
                // Padding of 0.15 on both ends keeps the first and last bars from touching the
                // chart's edges.
                axis.spaceMin = 0.15f
                axis.spaceMax = 0.15f
                axis.yOffset = resources.getDimension(R.dimen.global_padding_xsmall)
                axis.granularity = 1f
                // Up to 31 labels so each day of a long month gets a slot. The formatter then
                // blanks the days it does not show.
                axis.labelCount = 31
                axis.setDrawAxisLine(false)
                axis.setDrawGridLines(false)
                axis.textColor = colorTertiary
                axis.typeface = labelsTypeface
            }

            // Set up y-axis
            chart.axisRight.also { axis ->
                axis.xOffset = resources.getDimension(R.dimen.global_padding_xsmall)
                // Adds 20% headroom above the tallest bar; also used when raising the axis for
                // limit lines.
                axis.spaceTop = 20f
                axis.axisMinimum = 0f
                axis.granularity = 1f
                axis.labelCount = 5
                axis.setDrawAxisLine(false)
                axis.textColor = colorTertiary
                axis.typeface = labelsTypeface
                axis.gridColor = gridLineColor
                axis.gridLineWidth = 1f
            }

            // Set up data-set
            barDataSet = BarDataSet(arrayListOf(), "").apply {
                color = colorPrimary
                highLightColor = colorPrimary
                setDrawValues(false)
                // Bars use the right axis because the left axis is disabled above.
                axisDependency = YAxis.AxisDependency.RIGHT
            }

            // Bootstrap filter type
            setSelectedFilterType(FilterType.WEEK)
        }
    }

    private fun updateLifeTimeStats() {
        // Ties keep the first entry found in map iteration order; an empty map gives null.
        val mostAnswered = questionCounts.maxByOrNull { it.value }
        mostAnsweredValue = mostAnswered?.value ?: 0
        binding.mostAnsweredHolder.total.text = mostAnsweredValue.toString()

        // An empty map or a key that does not parse as yyyy-MM-dd shows today's date beside the
        // best count.
        val date = try {
            mostAnswered?.let { DateUtils.parseDate(mostAnswered.key, "yyyy-MM-dd") }
        } catch (ignored: Exception) {
            null
        } ?: Date()

        binding.mostAnsweredHolder.additionalInfo.text = DateFormatUtils.format(date, WEEK_MONTH_DATE_FORMAT)

        if (studyGoal > 0) {
            // Counts every recorded day in the map, not just the visible range.
            val daysGoalMet = questionCounts.count { it.value >= studyGoal }
            daysGoalMetBinding.total.text = daysGoalMet.toString()
        }
    }

    /**
     * Does not redraw; limit-line visibility changes only on the next refresh.
     */
    fun setMenuVisibility(visible: Boolean) {
        Debug.v("visible: $visible")
        binding.menuGroup.isVisible = visible
    }

    /**
     * The label is only made visible once a title is set.
     */
    fun setTitle(title: String) {
        Debug.v("title: $title")
        binding.questionsAnsweredLabel.also {
            it.isVisible = true
            it.text = title
        }
    }
}
