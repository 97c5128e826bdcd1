/*
 * Lays out the group's navigation items as a vertical list and hides the whole widget whenever the
 * list it receives is empty. The class is open to subclassing.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.qualadex.android.databinding.FragmentWidgetHorizontalCardsBinding
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset

/**
 * The "checklist" widget: the group's navigation items, each marked done once the user has all of it; hidden when the group is empty.
 */
open class WidgetChecklistFragment : WidgetNavItemsBaseFragment<FragmentWidgetHorizontalCardsBinding>(FragmentWidgetHorizontalCardsBinding::inflate) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The layout manager is set first, making the list vertical, and only then does setupView
        // run.
        recyclerView.layoutManager = LinearLayoutManager(activityContext)
        setupView()
    }

    override fun updateWidgetAdapterData(navigationItemAssets: ArrayList<NavigationItemAsset>) {
        // The base class fills the adapter first, and visibility then follows the new list. A
        // group that becomes non-empty therefore shows the widget again.
        super.updateWidgetAdapterData(navigationItemAssets)
        binding.root.isVisible = navigationItemAssets.isNotEmpty()
    }

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) =
            WidgetChecklistFragment().apply { setArguments(navigationItemAsset, dashboardWidgetAsset) }
    }
}
