/*
 * Shows a dashboard widget with four overall performance figures: questions answered, percent
 * correct, average time per question and longest streak. The repository given to newInstance
 * travels in the arguments bundle. onCreate reads it back before the view model is first touched,
 * and the view model's creation extras then use it. onCreate also subscribes updateStats to the
 * view model's data, and onResume asks for a fresh load, so each emission rebuilds the item rows.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.databinding.FragmentWidgetPerformanceOverallBinding
import com.qualadex.android.model.CategoryInfoHolder
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.ui.WidgetPerformanceOverallItemView
import com.qualadex.android.viewmodel.CategoriesViewModel
import java.text.NumberFormat
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

class WidgetPerformanceOverall : WidgetPerformanceBase<FragmentWidgetPerformanceOverallBinding>(
    FragmentWidgetPerformanceOverallBinding::inflate
) {

    companion object {
        private const val ARGS_REPOSITORY =
            "args_widget_performance_overall_repository"

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            navigationItemAsset: NavigationItemAsset,
            dashboardWidgetAsset: DashboardWidgetAsset,
            repository: CategoriesViewModel.RepositoryImpl = CategoriesViewModel.RepositoryImpl()
        ): WidgetPerformanceOverall {
            val fragment = WidgetPerformanceOverall()
            // The repository is added after setArguments so that it lands in the same bundle; if
            // arguments were still null, the safe call would drop it and onCreate would fall back
            // to a default repository.
            fragment.setArguments(navigationItemAsset, dashboardWidgetAsset)
            fragment.arguments?.putParcelable(ARGS_REPOSITORY, repository)
            return fragment
        }
    }

    /**
     * Assigned in onCreate and read lazily by extrasProducer, so categoryViewModel must not be
     * accessed before that assignment or the lateinit read throws.
     */
    private lateinit var repository: CategoriesViewModel.RepositoryImpl
    private val categoryViewModel: CategoriesViewModel by viewModels(
        extrasProducer = { CategoriesViewModel.creationExtras(repository) },
        factoryProducer = { CategoriesViewModel.Factory }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the next line, because touching categoryViewModel creates it with
        // whatever repository is set at that moment.
        repository = getParcelable(getArguments(), ARGS_REPOSITORY, CategoriesViewModel.RepositoryImpl())
        categoryViewModel.data.observe(this, ::updateStats)
    }

    override fun onResume() {
        super.onResume()
        // Loading again on every resume refreshes the figures when the user returns to this
        // screen.
        categoryViewModel.loadData(
            activityContext,
            createNavigationItem(),
            "flashcard_categories",
            "flashcards",
            "flashcard_quickstart"
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupView()
        with(binding) {
            header.root.setOnClickListener(createClickListenerProgress())
            widgetClick.setOnClickListener(createClickListenerProgress())
        }
    }

    fun updateStats(data: CategoryInfoHolder?) {
        Debug.v("data: %s", data)
        // A null holder counts as zero answers.
        val total = if (data != null) data.allCorrectTotal + data.allIncorrectTotal else 0
        // Requiring a positive total keeps the percent and time divisions below from dividing by
        // zero.
        val showStats = data != null && total > 0
        // Rounds the share of correct answers; for example, 2 correct out of 3 gives 66.67, which
        // becomes 67.
        val percent = if (showStats) {
            (100.0f / total * data!!.allCorrectTotal).roundToInt()
        } else 0
        // Integer average that is later split into minutes and seconds; for example, an allTime of
        // 250 over 2 answers gives 125, shown as 2 and 5.
        val time = if (showStats) (data!!.allTime / total).toInt() else 0
        val streak = AssetHelper.getLongestStreak(activityContext, null)
        with(binding) {
            // Clearing first keeps repeated emissions from stacking duplicate rows.
            itemHolder.removeAllViews()
            // NumberFormat applies the default locale's grouping, so 12345 may show as 12,345.
            itemHolder.addView(WidgetPerformanceOverallItemView(activityContext).setData(tag = "questions_answered",
                titleResId = R.string.performance_widget_questions_answered,
                iconResId = R.drawable.ic_questions_answered,
                colorResId = R.color.mastery_blue_500,
                dataString = activityContext.getString(R.string.x_value,
                    NumberFormat.getInstance().format(total))
            ))
            itemHolder.addView(WidgetPerformanceOverallItemView(activityContext).setData(tag = "percent_correct",
                titleResId = R.string.performance_widget_percent_correct,
                iconResId = R.drawable.ic_percent_correct,
                colorResId = R.color.mastery_green,
                dataString = activityContext.getString(R.string.value_percent, percent)
            ))
            itemHolder.addView(WidgetPerformanceOverallItemView(activityContext).setData(tag = "time_per_question",
                titleResId = R.string.performance_widget_time_per_question,
                iconResId = R.drawable.ic_time_per_question,
                colorResId = R.color.mastery_navy,
                dataString = activityContext.getString(R.string.performance_widget_time_format,
                    time / 60,  // minutes
                    time % 60 // seconds
                )
            ))
            // Only a streak of exactly 1 takes the singular string; 0 and larger values use the
            // plural.
            itemHolder.addView(WidgetPerformanceOverallItemView(activityContext).setData(tag = "longest_streak",
                titleResId = R.string.performance_widget_longest_streak,
                iconResId = R.drawable.ic_longest_streak,
                colorResId = R.color.mastery_orange,
                dataString = activityContext.getString(if (streak == 1) R.string.performance_x_question else R.string.performance_x_questions,
                    streak)
            ))
        }
    }

}
