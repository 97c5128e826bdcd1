/*
 * Base fragment for performance widgets that parses the widget's JSON config and turns it into a
 * navigation target. onCreate decodes dashboardWidgetAsset.config once; createNavigationItem reads
 * the result each time it is called. The progress listener opens the resulting screen and logs an
 * analytics event, and the upgrade listener opens the upgrade screen. If the config is missing or
 * cannot be parsed, clicks still lead to the plain progress destination.
 */
package com.qualadex.android.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.qualadex.android.Debug
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.WidgetPerformanceConfig
import kotlinx.serialization.json.Json

abstract class WidgetPerformanceBase<T : ViewBinding>(bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> T) :
    WidgetBaseFragment<T>(bindingInflater) {

    private var widgetPerformanceConfig: WidgetPerformanceConfig? = null

    /**
     * Unknown keys are ignored, so config JSON carrying extra fields still decodes.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        prettyPrint = true
    }

    /**
     * Grouping takes priority over category type. For example, groupingId 5 gives
     * progress_grouping with resourceId 5. groupingId 0 with categoryTypeId 3 gives progress with
     * resourceId 3. Zero ids or a null config give progress and leave resourceId at its default.
     */
    fun createNavigationItem(): NavigationItemAsset {
        val navigationItemAsset = NavigationItemAsset()
        navigationItemAsset.navigationDestination = "progress"
        widgetPerformanceConfig?.let {
            if (it.groupingId > 0) {
                navigationItemAsset.navigationDestination = "progress_grouping"
                navigationItemAsset.resourceId = it.groupingId
            } else if (it.categoryTypeId > 0) {
                navigationItemAsset.resourceId = it.categoryTypeId
            }
        }

        Debug.v("navigationItemAsset(destination: ${navigationItemAsset.navigationDestination}, resourceId: ${navigationItemAsset.resourceId})")

        return navigationItemAsset
    }

    fun createClickListenerProgress(): View.OnClickListener {
        // Navigation happens before the event is tracked. The event records the widget's id, type
        // and name under string-resource property keys.
        return View.OnClickListener {
            // progress
            FragmentFactory.setFragment(activityContext as Activity, createNavigationItem())

            // analytics
            Analytics.trackEvent(
                activityContext,
                activityContext.getString(R.string.event_viewed_widget),
                hashMapOf(
                    activityContext.getString(R.string.property_widget_id) to dashboardWidgetAsset.id.toString(),
                    activityContext.getString(R.string.property_widget_type) to dashboardWidgetAsset.widgetType,
                    activityContext.getString(R.string.property_widget_title) to dashboardWidgetAsset.name
                )
            )
        }
    }

    fun createClickListenerUpgrade(): View.OnClickListener {
        return View.OnClickListener {
            FragmentFactory.showUpgradeScreen(
                activityContext,
                null,
                activityContext.getString(R.string.property_upgrade_screen_source_performance_widget),
                null,
                null
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // json
        widgetPerformanceConfig = try {
            json.decodeFromString<WidgetPerformanceConfig?>(dashboardWidgetAsset.config)
        } catch (e: Exception) {
            null
        }
    }
}
