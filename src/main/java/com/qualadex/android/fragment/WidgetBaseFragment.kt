package com.qualadex.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.viewbinding.ViewBinding
import com.qualadex.android.R
import com.qualadex.android.databinding.WidgetHeaderBinding
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset

/**
 * A dashboard widget: one [DashboardWidgetAsset] shown on the dashboard of a navigation item.
 */
abstract class WidgetBaseFragment<T : ViewBinding>(bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> T) :
    BaseBindingFragment<T>(bindingInflater) {

    companion object {
        const val ARGS_DASHBOARD_WIDGET = "args_dashboard_widget"
    }

    /**
     * Set in onCreate from the arguments, so it is available from then on.
     */
    lateinit var dashboardWidgetAsset: DashboardWidgetAsset

    /**
     * Replaces the arguments with a new bundle holding both assets.
     */
    fun setArguments(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) {
        // Replaces any earlier arguments. Both assets are stored as parcelables.
        arguments = bundleOf(KEY_NAVIGATION_ITEM_ASSET to navigationItemAsset, ARGS_DASHBOARD_WIDGET to dashboardWidgetAsset)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments give an empty DashboardWidgetAsset instead of failing.
        dashboardWidgetAsset = getParcelable(arguments, ARGS_DASHBOARD_WIDGET, DashboardWidgetAsset())
    }

    /**
     * Titles the widget's header (the included layout with id header) with the widget's name.
     */
    open fun setupView() {
        // Layouts without a view with the header id are left untitled.
        binding.root.findViewById<View>(R.id.header)?.let {
            WidgetHeaderBinding.bind(it).title.text = dashboardWidgetAsset.name
        }
    }
}
