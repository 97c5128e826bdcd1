/*
 * Base fragment that lists a dashboard widget's navigation items in a RecyclerView. onCreate reads
 * the repository from the arguments, builds the adapter and starts observing the view model.
 * onResume asks the view model to reload on every resume, and each new value reaches the adapter
 * through updateWidgetAdapterData. The repository must be assigned before widgetViewModel is first
 * touched, because the lazily created view model reads it while it is being built.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.adapter.WidgetAdapter
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.WidgetViewModel

abstract class WidgetNavItemsBaseFragment<T : ViewBinding>(bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> T) :
    WidgetBaseFragment<T>(bindingInflater) {

    companion object {
        const val ARGS_REPOSITORY = "args_widget_repository"
    }

    /**
     * Set in onCreate from the fragment arguments, or a new default instance when the argument is
     * absent.
     */
    lateinit var repository: WidgetViewModel.RepositoryImpl
    private lateinit var widgetAdapter: WidgetAdapter

    /**
     * Looked up again on every access, so the inflated layout must contain a view with the id
     * recycler_view.
     */
    val recyclerView: RecyclerView
        get() = binding.root.findViewById(R.id.recycler_view)

    /**
     * The extras are produced lazily, so this reads repository only when the view model is first
     * accessed; in onCreate that happens after the assignment below.
     */
    @Suppress("OPT_IN_USAGE")
    private val widgetViewModel: WidgetViewModel by viewModels(
        extrasProducer = { WidgetViewModel.creationExtras(repository) },
        factoryProducer = { WidgetViewModel.Factory }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // arguments
        repository = getParcelable(arguments, ARGS_REPOSITORY, WidgetViewModel.RepositoryImpl())

        // adapter
        widgetAdapter = WidgetAdapter(activityContext, dashboardWidgetAsset.widgetType)

        // observers
        widgetViewModel.data.observe(this) { data ->
            val navigationItemAssets = data?.navigationItems ?: arrayListOf()
            updateWidgetAdapterData(navigationItemAssets)
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on each resume, not only once, so returning to the screen refreshes the items.
        widgetViewModel.loadData(
            activityContext,
            navigationItemAsset,
            dashboardWidgetAsset.navigationGroupId,
            true
        )
    }

    override fun setupView() {
        super.setupView()

        // bindings
        recyclerView.adapter = widgetAdapter
    }

    /**
     * Open so subclasses can react to new items; overrides should keep the assignment to the
     * adapter or the list will not update.
     */
    open fun updateWidgetAdapterData(
        navigationItemAssets: ArrayList<NavigationItemAsset>
    ) {
        Debug.v("navigation items: %s", navigationItemAssets)
        widgetAdapter.navigationItemAssets = navigationItemAssets
    }
}
