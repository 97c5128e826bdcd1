/*
 * Lays the navigation items of the widget's group out in a two-column grid, using the list
 * handling of its navigation items base class.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.qualadex.android.databinding.FragmentWidgetHorizontalCardsBinding
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset

/**
 * The "tiles" widget: the group's navigation items as a grid of tiles.
 */
class WidgetTilesFragment : WidgetNavItemsBaseFragment<FragmentWidgetHorizontalCardsBinding>(FragmentWidgetHorizontalCardsBinding::inflate) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The layout manager is set before setupView() runs. With two columns the vertical grid
        // fills rows left to right, so five items take three rows.
        recyclerView.layoutManager = GridLayoutManager(activityContext, 2)
        setupView()
    }

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) =
            WidgetTilesFragment().apply { setArguments(navigationItemAsset, dashboardWidgetAsset) }
    }
}
