package com.qualadex.android.fragment

import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset

/**
 * The "todo_list" widget, which takes the checklist's place on a dashboard that has both.
 */
class WidgetTodoListFragment : WidgetChecklistFragment() {

    /**
     * Only the factory differs; the behaviour is the checklist's.
     */
    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) =
            WidgetTodoListFragment().apply { setArguments(navigationItemAsset, dashboardWidgetAsset) }
    }
}
