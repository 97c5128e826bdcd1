/*
 * Loads a list of purchase orders chosen by a type string, through a repository whose getData
 * picks the loader. loadData stores the type on the RepositoryImpl before calling onLoadData, and
 * getData reads it back, so that order is required. The repository is handed in through
 * CreationExtras and read back by Factory.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import android.os.Parcelable
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.viewModelFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.model.PurchaseOrderAsset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

class PurchaseOrderUpgradeViewModel(
    override val repository: Repository<ArrayList<PurchaseOrderAsset>>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
    ) : BaseViewModel<ArrayList<PurchaseOrderAsset>>() {

    fun loadData(context: Context, purchaseOrderType: String) {
        (repository as RepositoryImpl).purchaseOrderType = purchaseOrderType
        onLoadData(context)
    }

    @Parcelize
    class RepositoryImpl : Repository<ArrayList<PurchaseOrderAsset>>, Parcelable {

        @IgnoredOnParcel
        lateinit var purchaseOrderType: String

        override suspend fun getData(context: Context): ArrayList<PurchaseOrderAsset> {
            val purchaseOrderAssetList: ArrayList<PurchaseOrderAsset>
            // Only two exact strings load anything. "Tiered Pricing" uses the upgrade-screen
            // loader and "Subscription" loads all orders of that type. Any other string, including
            // a differently cased one, gives an empty list.
            if (purchaseOrderType == "Tiered Pricing") {
                purchaseOrderAssetList = AssetHelper.loadPurchaseOrdersUpgradeScreen(
                    context.contentResolver,
                    "Tiered Pricing")
            } else if(purchaseOrderType == "Subscription") {
                purchaseOrderAssetList = AssetHelper.loadAllPurchaseOrders(
                    context.contentResolver,
                    "Subscription")
            } else {
                purchaseOrderAssetList = ArrayList()
            }

            Debug.v("size: %d", purchaseOrderAssetList.size)
            return purchaseOrderAssetList
        }
    }

    companion object {

        /**
         * JvmStatic lets Java callers use this and Factory as static members of the class.
         */
        @JvmStatic
        fun creationExtras(repository: RepositoryImpl): CreationExtras = MutableCreationExtras().apply {
            set(CREATIONS_EXTRA_REPOSITORY, repository)
        }

        private val CREATIONS_EXTRA_REPOSITORY =
            object : CreationExtras.Key<RepositoryImpl> {}

        @JvmStatic
        val Factory = viewModelFactory {
            addInitializer(PurchaseOrderUpgradeViewModel::class) {
                PurchaseOrderUpgradeViewModel(this[CREATIONS_EXTRA_REPOSITORY])
            }
        }
    }
}
