/*
 * Loads the navigation items of one navigation group for a widget, optionally with ownership
 * counts, through BaseViewModel's onLoadData. Factory takes a RepositoryImpl from CreationExtras.
 * loadData then writes the group id and ownership flag into that shared repository before it
 * starts the load, so getData reads whatever the latest loadData call set. Both fields are ignored
 * when parcelling, so a repository restored from a parcel starts at group 0 without ownership.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.model.NavigationItemAsset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Shows the navigation items of one navigation group, for the widgets that list them.
 */
class WidgetViewModel(
    override val repository: Repository<Data>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<WidgetViewModel.Data>() {

    companion object {

        @JvmStatic
        fun creationExtras(repository: RepositoryImpl): CreationExtras =
            MutableCreationExtras().apply {
                set(CREATIONS_EXTRA_REPOSITORY, repository)
            }

        /**
         * Typed to RepositoryImpl rather than Repository<*>, so the factory needs no cast to build
         * the view model.
         */
        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}

        @JvmStatic
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                WidgetViewModel(repository = this[CREATIONS_EXTRA_REPOSITORY])
            }
        }
    }

    @Parcelize
    class RepositoryImpl : Repository<Data> {

        @IgnoredOnParcel
        var navigationGroupId = 0

        /**
         * With ownership, each item also counts its content and how much of it the user owns.
         */
        @IgnoredOnParcel
        var withOwnership = false

        /**
         * Both loaders are given the group id and null, and the same Data wrapper holds either
         * result.
         */
        override suspend fun getData(context: Context): Data {
            val navigationItems = if (withOwnership) {
                AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, navigationGroupId, null)
            } else {
                AssetHelper.loadNavigationItemsByGroupId(context, navigationGroupId, null)
            }
            return Data(navigationItems)
        }
    }

    fun loadData(
        context: Context,
        navigationItemAsset: NavigationItemAsset,
        navigationGroupId: Int,
        withOwnership: Boolean
    ) {
        (repository as RepositoryImpl).apply {
            this.navigationGroupId = navigationGroupId
            this.withOwnership = withOwnership
        }
        // This works only when the repository is a RepositoryImpl, as Factory supplies. The fields
        // must be set before onLoadData, so the load reads this call's group and flag.
        onLoadData(context)
    }

    data class Data(
        val navigationItems: ArrayList<NavigationItemAsset>
    )
}
