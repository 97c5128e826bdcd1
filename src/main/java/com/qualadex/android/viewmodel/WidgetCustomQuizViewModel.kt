/*
 * Loads the navigation asset behind a custom-quiz widget and adds two flags to its extra bundle:
 * whether the active user has any non-deleted quiz, and whether the "Custom Quizzes" feature was
 * purchased. The Factory builds the view model from a RepositoryImpl that callers pass in through
 * createExtras. loadData first stores the caller's asset and group id on that repository, then
 * calls onLoadData, and getData reads those two fields.
 */
package com.qualadex.android.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.viewModelFactory

import com.qualadex.android.AssetHelper
import com.qualadex.android.PurchaseOrderHelper
import com.qualadex.android.UserHelper
import com.qualadex.android.Utils
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.provider.DatabaseContract

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

class WidgetCustomQuizViewModel(
    override val repository: Repository<NavigationItemAsset>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<NavigationItemAsset>() {

    companion object {
        const val EXTRA_IS_PURCHASED = "extra_is_purchased"
        const val EXTRA_HAS_USER_QUIZZES = "extra_has_user_quizzes"

        /**
         * The key is private, so createExtras is the only way to put a repository into the extras
         * that Factory reads.
         */
        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}
        val Factory: ViewModelProvider.Factory

        init {
            Factory = viewModelFactory {
                addInitializer(WidgetCustomQuizViewModel::class) {
                    WidgetCustomQuizViewModel(
                        this.get(CREATIONS_EXTRA_REPOSITORY)
                    )
                }
            }
        }

        fun createExtras(repository: RepositoryImpl): CreationExtras {
            return MutableCreationExtras().apply {
                set(CREATIONS_EXTRA_REPOSITORY, repository)
            }
        }
    }

    @Parcelize
    class RepositoryImpl : Repository<NavigationItemAsset> {
        /**
         * Neither field is parcelled, so after a restore they are back to unset and 0 until
         * loadData sets them again.
         */
        @IgnoredOnParcel
        lateinit var navigationItemAsset: NavigationItemAsset
        @IgnoredOnParcel
        var navigationGroupId: Int = 0

        override suspend fun getData(context: Context): NavigationItemAsset? {
            return try {
                // first() throws on an empty group, and so does reading navigationItemAsset before
                // loadData sets it. The catch below turns both into a null result.
                AssetHelper.loadNavigationItemsByGroupId(context, navigationGroupId, null)
                    .first().let { asset ->
                        val cursor = context.contentResolver.query(
                            DatabaseContract.UserQuiz.CONTENT_URI,
                            arrayOf("_id"),
                            "user_id=? AND deleted=0", arrayOf(
                                UserHelper.getActiveUser(
                                    context
                                ).toString()
                            ), "_id LIMIT 1"
                        )
                        // "LIMIT 1" in the sort clause caps the count at 0 or 1, so the flag is
                        // true exactly when one matching row exists. A null cursor leaves the flag
                        // unset.
                        cursor?.use {
                            asset.extraBundle.putBoolean(EXTRA_HAS_USER_QUIZZES, it.count == 1)
                        }

                        val purchasedFeatures =
                            PurchaseOrderHelper.getInstance(context).purchaseData.purchasedFeatures
                        asset.extraBundle.putBoolean(
                            EXTRA_IS_PURCHASED,
                            purchasedFeatures.contains("Custom Quizzes")
                        )

                        // This runs after both flags are written and copies data from the asset
                        // the caller passed to loadData.
                        Utils.copyDashboardNameBundleExtra(navigationItemAsset, asset)
                        asset
                    }
            } catch (e: Exception) {
                // Any exception yields null instead of propagating to the caller.
                null
            }
        }
    }

    // use provided navigationItemAsset to copy init data from during load
    fun loadData(
        context: Context,
        navigationItemAsset: NavigationItemAsset,
        navigationGroupId: Int
    ) {
        (repository as RepositoryImpl).run {
            // Both assignments must come before onLoadData because getData reads these fields.
            this.navigationItemAsset = navigationItemAsset
            this.navigationGroupId = navigationGroupId
        }
        onLoadData(context)
    }
}
