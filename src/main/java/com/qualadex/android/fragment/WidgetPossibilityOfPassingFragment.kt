/*
 * Shows the percentage of all answers that were correct, from the totals the categories view model
 * publishes. The widget starts hidden and asks for fresh data on each resume. The observer then
 * shows the rounded percentage, or keeps the widget hidden while nothing has been answered. A tap
 * goes to the progress click listener from the base class.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.qualadex.android.R
import com.qualadex.android.databinding.FragmentWidgetTextBinding
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.CategoriesViewModel
import kotlin.math.roundToInt

/**
 * The "possibility_of_passing" widget: the share of the user's answers that were correct, over the
 * categories of its config; hidden before the first answer.
 */
class WidgetPossibilityOfPassingFragment :
    WidgetPerformanceBase<FragmentWidgetTextBinding>(FragmentWidgetTextBinding::inflate) {

    /**
     * Built by its Factory from creation extras that carry a new repository, and scoped to this
     * fragment.
     */
    private val categoriesViewModel: CategoriesViewModel by viewModels(
        extrasProducer = { CategoriesViewModel.creationExtras(CategoriesViewModel.RepositoryImpl()) },
        factoryProducer = { CategoriesViewModel.Factory }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupView()
        binding.root.setOnClickListener(createClickListenerProgress())
        binding.root.isVisible = false
        categoriesViewModel.data.observe(viewLifecycleOwner) { data ->
            val answered = if (data != null) data.allCorrectTotal + data.allIncorrectTotal else 0
            binding.root.isVisible = answered > 0
            if (answered > 0) {
                // The !! holds because answered is above zero only when data is non-null. Float
                // math keeps the fraction: 30 correct and 10 incorrect give 3000/40 = 75, and 2 of
                // 3 gives 66.67, rounded to 67.
                val percent = (100f * data!!.allCorrectTotal / answered).roundToInt()
                binding.text.text = getString(R.string.possibility_of_passing_x_percent, percent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        categoriesViewModel.loadData(activityContext, createNavigationItem(), "flashcard_categories", "flashcards", "flashcard_quickstart")
    }

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) =
            WidgetPossibilityOfPassingFragment().apply { setArguments(navigationItemAsset, dashboardWidgetAsset) }
    }
}
