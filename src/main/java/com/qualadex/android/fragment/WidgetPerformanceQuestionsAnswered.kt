/*
 * Shows the total number of questions answered, summed from the per-key counts that
 * UserMetricsViewModel emits, and reloads them on every resume. A tap uses the progress click
 * listener from WidgetPerformanceBase.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.qualadex.android.R
import com.qualadex.android.databinding.FragmentWidgetTextBinding
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.UserMetricsViewModel

/**
 * The "performance_questions_answered" widget: how many questions the user has answered in all.
 */
class WidgetPerformanceQuestionsAnswered :
    WidgetPerformanceBase<FragmentWidgetTextBinding>(FragmentWidgetTextBinding::inflate) {

    /**
     * Scoped to this fragment and built with a repository passed as creation extras.
     */
    private val userMetricsViewModel: UserMetricsViewModel by viewModels(
        extrasProducer = { UserMetricsViewModel.creationExtras(UserMetricsViewModel.RepositoryImpl()) },
        factoryProducer = { UserMetricsViewModel.Factory }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupView()
        binding.root.setOnClickListener(createClickListenerProgress())
        userMetricsViewModel.data.observe(viewLifecycleOwner) { data ->
            val answered = data?.questionCounts?.values?.sum() ?: 0
            binding.text.text = resources.getQuantityString(R.plurals.x_questions_answered, answered, answered)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the total each time the widget returns to the foreground.
        userMetricsViewModel.loadData(activityContext)
    }

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) =
            WidgetPerformanceQuestionsAnswered().apply { setArguments(navigationItemAsset, dashboardWidgetAsset) }
    }
}
