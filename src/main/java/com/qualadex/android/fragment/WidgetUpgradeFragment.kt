/*
 * Shows how many upgrades are still for sale and opens the upgrade screen on tap, naming this
 * widget as the source. The text base class hides the widget when the repository returns null.
 */
package com.qualadex.android.fragment

import android.content.Context
import com.qualadex.android.FragmentFactory
import com.qualadex.android.PurchaseOrderHelper
import com.qualadex.android.R
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.Repository
import kotlinx.parcelize.Parcelize

/**
 * The "upgrade" widget: opens the upgrade screen; hidden when nothing is left to buy.
 */
class WidgetUpgradeFragment : WidgetTextBaseFragment<Int>() {

    @Parcelize
    class PurchaseOrdersLeft : Repository<Int> {
        override suspend fun getData(context: Context) =
            PurchaseOrderHelper.getInstance(context).upgradesLeftToBuy.takeIf { it > 0 }
    }

    override fun createRepository() = PurchaseOrdersLeft()

    override fun showData(data: Int) {
        // The count picks the plural form and fills the number in.
        binding.text.text = resources.getQuantityString(R.plurals.upgrade_widget_x_plans, data, data)
        binding.root.setOnClickListener {
            FragmentFactory.showUpgradeScreen(
                activityContext, null, getString(R.string.property_upgrade_screen_source_upgrade_widget), null, null
            )
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) =
            WidgetUpgradeFragment().apply { setArguments(navigationItemAsset, dashboardWidgetAsset) }
    }
}
