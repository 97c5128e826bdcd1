/*
 * Loads the decks attached to one dashboard widget, each filled with its cards, and wraps them in
 * Data for BaseViewModel. loadData stores the widget on the RepositoryImpl passed in through
 * creationExtras and Factory, then calls onLoadData, whose getData reads that widget.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.DeckAsset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

class DecksAndCardsViewModel(
    override val repository: Repository<Data>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<DecksAndCardsViewModel.Data>() {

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
                // Reads the repository placed by creationExtras under the private key, so both
                // must be used together.
                DecksAndCardsViewModel(repository = this[CREATIONS_EXTRA_REPOSITORY])
            }
        }
    }

    @Parcelize
    class RepositoryImpl : Repository<Data> {
        /**
         * Kept out of the parcel, so it must be set through loadData before getData reads it, or
         * lateinit access throws.
         */
        @IgnoredOnParcel
        lateinit var dashboardWidgetAsset: DashboardWidgetAsset

        override suspend fun getData(context: Context): Data? {
            val deckAssets = AssetHelper.loadDashboardWidgetsDecks(context, dashboardWidgetAsset.id)
                .onEach { it.cards = AssetHelper.loadCardAssets(context, it.id) }
            return Data(deckAssets)
        }
    }

    fun loadData(context: Context, dashboardWidgetAsset: DashboardWidgetAsset) {
        (repository as RepositoryImpl).apply {
            this.dashboardWidgetAsset = dashboardWidgetAsset
        }
        onLoadData(context)
    }

    /**
     * Wraps the deck list in one value so it can serve as the BaseViewModel type parameter.
     */
    data class Data(
        val deckAssets: ArrayList<DeckAsset>
    )
}
