/*
 * Supplies a view model that lists catalog pages for a dashboard widget. The companion's Factory
 * takes a RepositoryImpl from the creation extras that creationExtras builds, so the two must be
 * used together when the view model is obtained. loadData gives the widget asset to that
 * repository before onLoadData runs. RepositoryImpl.getData then puts the recommended pages first
 * and the widget's configured pages after them in one Data list.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import android.os.Parcelable
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.PurchaseOrderHelper
import com.qualadex.android.R
import com.qualadex.android.UserHelper
import com.qualadex.android.model.CatalogPageAsset
import com.qualadex.android.model.DashboardWidgetAsset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class WidgetCatalogViewModel(
    override val repository: Repository<Data>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<WidgetCatalogViewModel.Data>() {

    companion object {

        /**
         * The key is private, so creationExtras is the only way to place a repository where
         * Factory reads it.
         */
        private val CREATIONS_EXTRA_REPOSITORY =
            object : CreationExtras.Key<RepositoryImpl> {}

        val Factory: ViewModelProvider.Factory = viewModelFactory {
            // If the extras lack the key, the view model is built with a null repository.
            initializer {
                WidgetCatalogViewModel(
                    this[CREATIONS_EXTRA_REPOSITORY]
                )
            }
        }

        fun creationExtras(repository: RepositoryImpl): CreationExtras {
            return MutableCreationExtras().apply {
                set(CREATIONS_EXTRA_REPOSITORY, repository)
            }
        }
    }

    fun loadData(context: Context, dashboardWidgetAsset: DashboardWidgetAsset) {
        (repository as RepositoryImpl).dashboardWidgetAsset = dashboardWidgetAsset

        onLoadData(context)
    }

    @Parcelize
    class RepositoryImpl : Repository<Data>, Parcelable {

        /**
         * Neither property is written to the parcel, so a restored instance has no widget asset
         * until loadData sets it again.
         */
        @IgnoredOnParcel
        private val json = Json {
            // Extra fields in the widget config are skipped instead of failing the decode.
            this.ignoreUnknownKeys = true
        }

        @IgnoredOnParcel
        lateinit var dashboardWidgetAsset: DashboardWidgetAsset

        override suspend fun getData(context: Context): Data? {
            // The set keeps insertion order, so recommended pages come first, and a page equal to
            // one already added is not added again.
            val items = mutableSetOf<CatalogPageAsset>()

            val userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context))
            // With no active user or no catalog asset, the result is an empty list, not null.
            if (userAsset != null) {
                val catalogAsset =
                    PurchaseOrderHelper.getInstance(context).purchaseData.catalogAsset
                if (catalogAsset != null) {
                    Debug.v("catalogAsset: %s", catalogAsset)

                    // Load recommended pages
                    Debug.v("Loading recommended pages")
                    val recommendedCatalogPageAssets =
                        AssetHelper.loadCatalogPageRecommendedAssets(
                            context,
                            catalogAsset.id,
                            userAsset.id
                        )
                    for (recommendedCatalogPageAsset in recommendedCatalogPageAssets) {
                        Debug.v("recommendedCatalogPageAsset: %s", recommendedCatalogPageAsset)
                        // Every recommended page gets the same section title.
                        recommendedCatalogPageAsset.sectionTitle = context.getString(R.string.catalog_recommended_addon)
                        items.add(recommendedCatalogPageAsset)
                    }

                    // Load additional pages
                    Debug.v("Getting config for additional pages")

                    try {
                        // This read is inside the try, so an unset lateinit asset is logged like a
                        // bad config rather than thrown.
                        val config = dashboardWidgetAsset.config

                        // sortedBy is stable, so entries with equal order keep config order. For
                        // example, [{catalog_page_id:5,order:2},{catalog_page_id:7,order:1}] loads
                        // page 7, then page 5.
                        val configItems = json.decodeFromString<ArrayList<ConfigItem>>(config)
                            .sortedBy { it.order }
                        for (item in configItems) {
                            val additionalCatalogPageAsset =
                                AssetHelper.loadCatalogPageAsset(
                                    context,
                                    item.catalog_page_id,
                                    userAsset.id,
                                    false
                                )
                            if (additionalCatalogPageAsset != null) {
                                Debug.v(
                                    "additionalCatalogPageAsset: %s",
                                    additionalCatalogPageAsset
                                )
                                items.add(additionalCatalogPageAsset)
                            }
                        }
                    } catch (e: Exception) {
                        // Pages already added stay in the result when decoding or loading fails
                        // partway.
                        Debug.e(e)
                    }
                }
            }

            Debug.v("items: %s", items)

            return Data(ArrayList(items))
        }

        @Serializable
        data class ConfigItem(
            val catalog_page_id: Int = 0,
            val order: Int = 0
        )
    }

    data class Data(val catalogPages: ArrayList<CatalogPageAsset>)
}
