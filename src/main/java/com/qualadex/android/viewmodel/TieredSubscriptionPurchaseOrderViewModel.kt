/*
 * Supplies a view model whose data is an ArrayList of PurchaseOrderAsset, along with the creation
 * extras and factory used to build it. A caller wraps a RepositoryImpl with creationExtras and
 * passes those extras and Factory to a ViewModelProvider. The factory's initializer then reads the
 * repository back by the private key and hands it to the constructor, leaving the dispatcher at
 * Dispatchers.IO. RepositoryImpl's suspend getData takes a Context, fetches the list from
 * AssetHelper and logs its size before returning it.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import android.os.Parcelable

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.MutableCreationExtras

import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.model.PurchaseOrderAsset

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.Parcelize

//==============================================================================================
// TieredSubscriptionPurchaseOrderViewModel
//==============================================================================================

class TieredSubscriptionPurchaseOrderViewModel(
    override val repository: Repository<ArrayList<PurchaseOrderAsset>>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO) : BaseViewModel<ArrayList<PurchaseOrderAsset>>() {

    //------------------------------------------------------------------------------------------
    // Factory
    //------------------------------------------------------------------------------------------

    companion object {
        /**
         * The key is an anonymous object, so lookups match it by identity, and because it is
         * private the only way to fill it is creationExtras below.
         */
        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}

        @JvmStatic
        fun creationExtras(repository: RepositoryImpl): CreationExtras = MutableCreationExtras().apply {
            set(CREATIONS_EXTRA_REPOSITORY, repository)
        }

        @JvmStatic
        val Factory: ViewModelProvider.Factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(TieredSubscriptionPurchaseOrderViewModel::class) {
                // If the extras given to the provider lack this key, the lookup yields null and
                // the view model is built with a null repository.
                TieredSubscriptionPurchaseOrderViewModel(repository = this[CREATIONS_EXTRA_REPOSITORY])
            }
        }.build()
    }

    //------------------------------------------------------------------------------------------
    // RepositoryImpl
    //------------------------------------------------------------------------------------------

    @Parcelize
    class RepositoryImpl() : Repository<ArrayList<PurchaseOrderAsset>>, Parcelable {
        /**
         * RepositoryImpl has no properties, so its Parcelable form carries no state.
         */
        override suspend fun getData(context: Context): ArrayList<PurchaseOrderAsset> {
            val purchaseOrderAssets = AssetHelper.loadPurchaseOrdersForTieredSubscription(context)
            // Logs the count only, e.g. "size: 3" for three assets, and the same list instance is
            // returned.
            Debug.v("size: %d", purchaseOrderAssets.size)
            return purchaseOrderAssets
        }
    }

    //------------------------------------------------------------------------------------------
}
