/*
 * Builds the list of dashboard widgets for one navigation item and hands it to BaseViewModel.
 * loadData reads the item from the arguments, stores it on the RepositoryImpl, then calls
 * onLoadData, and getData later uses that item to load and prune the widgets. The repository
 * reaches the view model only through CreationExtras built by creationExtras and read by Factory,
 * so both must be passed together.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.qualadex.android.ApptimizeHelper
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationDestination
import com.qualadex.android.model.NavigationItemAsset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

class DashboardWidgetViewModel(
    override val repository: Repository<ArrayList<DashboardWidgetAsset>>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<ArrayList<DashboardWidgetAsset>>() {

    companion object {

        @JvmStatic
        fun creationExtras(repository: RepositoryImpl): CreationExtras =
            MutableCreationExtras().apply {
                set(CREATIONS_EXTRA_REPOSITORY, repository)
            }

        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}

        @JvmStatic
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The lookup finds the repository placed by creationExtras and yields null if
                // those extras were not supplied.
                DashboardWidgetViewModel(repository = this[CREATIONS_EXTRA_REPOSITORY])
            }
        }
    }

    @Parcelize
    class RepositoryImpl : Repository<ArrayList<DashboardWidgetAsset>> {

        /**
         * Left out of the parcel, so loadData must set it again before getData runs, or lateinit
         * access throws.
         */
        @IgnoredOnParcel
        lateinit var navigationItemAsset: NavigationItemAsset

        override suspend fun getData(context: Context): ArrayList<DashboardWidgetAsset>? {

            // Home loads the default widget set, a dashboard loads the set for its resourceId, and
            // any other destination yields an empty list that the later steps leave empty.
            val widgetAssets = when {
                NavigationDestination.isHome(navigationItemAsset.navigationDestination) -> AssetHelper.loadDashboardWidgetAssets(context)
                NavigationDestination.isDashboard(navigationItemAsset.navigationDestination) -> AssetHelper.loadDashboardWidgetAssets(context, navigationItemAsset.resourceId)
                else -> arrayListOf()
            }

            // A to-do list widget replaces the checklist widget
            val hasTodoWidget = (widgetAssets.firstOrNull { it.widgetType == "todo_list" } != null)
            if (hasTodoWidget) {
                widgetAssets.removeIf { it.widgetType == "checklist" }
            }

            // With a lesson widget present, keep either the lesson or the start widget depending on whether lessons are enabled
            if (!widgetAssets.isNullOrEmpty()) {
                val hasLessonWidget = (widgetAssets.firstOrNull { it.widgetType == "lesson" } != null)
                if (hasLessonWidget) {
                    if (ApptimizeHelper.areLessonsEnabled(context))
                        widgetAssets.removeIf { it.widgetType == "start" }
                    else {
                        if (!widgetAssets.isNullOrEmpty()) {
                            val hasStartWidget = (widgetAssets.firstOrNull { it.widgetType == "start" } != null)
                            // With lessons off and no start widget, the lesson widget stays.
                            if (hasStartWidget)
                                widgetAssets.removeIf { it.widgetType == "lesson" }
                        }
                    }
                }
            }

            Debug.v("widgetAssets: %s", widgetAssets.size)
            return widgetAssets
        }
    }

    fun loadData(context: Context, arguments: Bundle?) {
        (repository as RepositoryImpl).apply {
            // A missing argument falls back to a default NavigationItemAsset, whose destination
            // picks the branch in getData.
            navigationItemAsset = arguments?.getParcelable("key_navigation_item_asset")
                ?: NavigationItemAsset()
        }
        // Runs only after the asset is stored, since getData reads it.
        onLoadData(context)
    }
}
