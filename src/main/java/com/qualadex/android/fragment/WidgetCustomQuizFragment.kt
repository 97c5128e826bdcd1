/*
 * Shows one navigation item that WidgetCustomQuizViewModel loads for the widget's navigation
 * group, with a lock icon when the item's purchase flag is false. The widget stays hidden until
 * the view model emits an item, and hides again on a null emission. The load repeats on each
 * resume. A tap opens the item if it is purchased, and otherwise the upgrade screen with the
 * custom-quiz widget as the source.
 */
package com.qualadex.android.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.databinding.FragmentWidgetTextBinding
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.WidgetCustomQuizViewModel

/**
 * The "custom_quiz" widget: opens the first item of its group, or the upgrade screen while
 * "Custom Quizzes" is not bought (then it shows a lock).
 */
class WidgetCustomQuizFragment :
    WidgetBaseFragment<FragmentWidgetTextBinding>(FragmentWidgetTextBinding::inflate) {

    /**
     * Scoped to this fragment; its repository is supplied as creation extras.
     */
    private val widgetCustomQuizViewModel: WidgetCustomQuizViewModel by viewModels(
        extrasProducer = { WidgetCustomQuizViewModel.createExtras(WidgetCustomQuizViewModel.RepositoryImpl()) },
        factoryProducer = { WidgetCustomQuizViewModel.Factory }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupView()
        binding.root.isVisible = false
        widgetCustomQuizViewModel.data.observe(viewLifecycleOwner) { item ->
            binding.root.isVisible = item != null
            item ?: return@observe
            // A missing flag reads as false, so such an item shows as locked.
            val purchased = item.extraBundle.getBoolean(WidgetCustomQuizViewModel.EXTRA_IS_PURCHASED)
            binding.text.text = item.name
            binding.imgLock.isVisible = !purchased
            // The listener is replaced on each emission, so a tap acts on the latest item and
            // purchase state.
            binding.root.setOnClickListener {
                if (purchased) {
                    FragmentFactory.setFragment(activityContext as Activity, item)
                } else {
                    // Only the source string is given; the other arguments are null.
                    FragmentFactory.showUpgradeScreen(
                        activityContext, null, getString(R.string.property_upgrade_screen_source_custom_quiz_widget), null, null
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Passes the host navigation item and the widget's group id to the load.
        widgetCustomQuizViewModel.loadData(activityContext, navigationItemAsset, dashboardWidgetAsset.navigationGroupId)
    }

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) =
            WidgetCustomQuizFragment().apply { setArguments(navigationItemAsset, dashboardWidgetAsset) }
    }
}
