package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import com.qualadex.android.ui.StartSnapHelper
import com.qualadex.android.databinding.FragmentWidgetHorizontalCardsBinding
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset

/**
 * The "carousel" widget: a card per navigation item of the group, locked while the user owns none of it.
 */
class WidgetCarouselFragment : WidgetNavItemsBaseFragment<FragmentWidgetHorizontalCardsBinding>(FragmentWidgetHorizontalCardsBinding::inflate) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupView()
        // Scrolling settles with a card aligned to the list's start.
        StartSnapHelper().attachToRecyclerView(recyclerView)
    }

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) =
            WidgetCarouselFragment().apply { setArguments(navigationItemAsset, dashboardWidgetAsset) }
    }
}
