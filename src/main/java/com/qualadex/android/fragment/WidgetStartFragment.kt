/*
 * Shows the name of the first navigation item in the widget's navigation group and opens that item
 * on tap. The text base class hides the widget when the group yields no item.
 */
package com.qualadex.android.fragment

import android.app.Activity
import android.content.Context
import com.qualadex.android.AssetHelper
import com.qualadex.android.FragmentFactory
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.Repository
import kotlinx.parcelize.Parcelize

/**
 * The "start" widget: opens the first navigation item of the widget's group.
 */
class WidgetStartFragment : WidgetTextBaseFragment<NavigationItemAsset>() {

    @Parcelize
    class FirstItem(private val navigationGroupId: Int) : Repository<NavigationItemAsset> {
        override suspend fun getData(context: Context) =
            AssetHelper.loadNavigationItemsByGroupId(context, navigationGroupId, null).firstOrNull()
    }

    override fun createRepository() = FirstItem(dashboardWidgetAsset.navigationGroupId)

    override fun showData(data: NavigationItemAsset) {
        binding.text.text = data.name
        // Each new result replaces the tap target, so a tap opens the item loaded last.
        binding.root.setOnClickListener { FragmentFactory.setFragment(activityContext as Activity, data) }
    }

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) =
            WidgetStartFragment().apply { setArguments(navigationItemAsset, dashboardWidgetAsset) }
    }
}
