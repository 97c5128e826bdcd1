/*
 * Shows a media library widget on top of WidgetNavItemsBaseFragment, adding snap scrolling and a
 * header line that sums up purchased versus total assets. Whenever new navigation items arrive,
 * the base class updates the adapter first, then this class totals the counts across all items and
 * writes the status text. newInstance logs the widget and stores the arguments and the repository
 * in one bundle.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.databinding.FragmentWidgetMediaLibraryBinding
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.ui.StartSnapHelper
import com.qualadex.android.viewmodel.WidgetViewModel
import java.util.ArrayList

class WidgetMediaLibraryFragment : WidgetNavItemsBaseFragment<FragmentWidgetMediaLibraryBinding>(FragmentWidgetMediaLibraryBinding::inflate) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupView()

        // enable snap
        StartSnapHelper().attachToRecyclerView(recyclerView)
    }

    override fun updateWidgetAdapterData(navigationItemAssets: ArrayList<NavigationItemAsset>) {
        super.updateWidgetAdapterData(navigationItemAssets)

        // calculate totals
        val purchasedTotal = navigationItemAssets.sumOf { it.purchasedAssetsCount }
        val total = navigationItemAssets.sumOf { it.totalAssetsCount }

        // update stats
        binding.header.description.apply {
            text = Utils.getStatusText(activityContext, activityContext.getString(R.string.item), activityContext.getString(R.string.items), purchasedTotal, total)
            // A total of zero hides the description even though its text was just set.
            visibility = if (total != 0) View.VISIBLE else View.GONE
        }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(
                navigationItemAsset: NavigationItemAsset,
                dashboardWidgetAsset: DashboardWidgetAsset,
                repository: WidgetViewModel.RepositoryImpl = WidgetViewModel.RepositoryImpl()
        ): WidgetMediaLibraryFragment {
            Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.name, dashboardWidgetAsset.navigationGroupId)
            return WidgetMediaLibraryFragment().apply {
                setArguments(navigationItemAsset, dashboardWidgetAsset);
                // The repository is added to the bundle made by setArguments; if arguments is null
                // here, it is not stored.
                arguments?.putParcelable("args_widget_repository", repository)
            }
        }
    }
}
