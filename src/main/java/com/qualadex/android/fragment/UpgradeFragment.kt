/*
 * Picks which purchase orders to show from the navigation item, fills a list with one text row per
 * order, and records an analytics event for the screen. The source is chosen in this order. A
 * catalog-upgrade destination loads its catalog page and that page's purchase order. Otherwise a
 * nonzero purchase order id in the extras loads that one order. Otherwise the view model loads the
 * orders for the app's purchase order type, and the list is redrawn on each emission. The rows
 * only display text.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.qualadex.android.AssetHelper
import com.qualadex.android.CatalogHelper
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.UserHelper
import com.qualadex.android.activity.BaseActivity
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.model.App
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.PurchaseOrderAsset
import com.qualadex.android.viewmodel.PurchaseOrderUpgradeViewModel

/**
 * The upgrade screen: the purchase orders on offer for the app's purchase order type or, for a
 * catalog page (the catalog upgrade destination), that page's purchase order, or the one the extras
 * name (what sells a locked item); each with its name, access days and features. The app has no
 * purchase flow, so the screen only shows them; where the user came from is tracked.
 */
class UpgradeFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset) =
            UpgradeFragment().apply { arguments = bundleOf("key_navigation_item_asset" to navigationItemAsset) }
    }

    /**
     * Scoped to this fragment and built through its own factory, with the repository supplied as
     * creation extras.
     */
    private val purchaseOrderUpgradeViewModel: PurchaseOrderUpgradeViewModel by viewModels(
        extrasProducer = { PurchaseOrderUpgradeViewModel.creationExtras(PurchaseOrderUpgradeViewModel.RepositoryImpl()) },
        factoryProducer = { PurchaseOrderUpgradeViewModel.Factory }
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_upgrade, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val extras = navigationItemAsset.extraBundle
        // getInt gives 0 when the key is absent, so 0 means that no specific order was named.
        val purchaseOrderId = extras.getInt(FragmentFactory.KEY_PURCHASE_ORDER_ID)
        if (navigationItemAsset.navigationDestination == CatalogHelper.DESTINATION_CATALOG_UPGRADE) {
            val catalogPageAsset = AssetHelper.loadCatalogPageAsset(activityContext, navigationItemAsset.resourceId,
                UserHelper.getActiveUser(activityContext), false)
            // A missing catalog page or purchase order leaves the list empty rather than failing,
            // because listOfNotNull drops the null.
            show(listOfNotNull(catalogPageAsset?.let { AssetHelper.loadPurchaseOrder(activityContext.contentResolver, it.purchaseOrderId) }))
        } else if (purchaseOrderId != 0) {
            show(listOfNotNull(AssetHelper.loadPurchaseOrder(activityContext.contentResolver, purchaseOrderId)))
        } else {
            // Observed with the view lifecycle, so a destroyed view gets no updates. A null
            // emission draws an empty list.
            purchaseOrderUpgradeViewModel.data.observe(viewLifecycleOwner) { show(it.orEmpty()) }
            // A null purchase order type name is sent as an empty string.
            purchaseOrderUpgradeViewModel.loadData(activityContext, App.getInstance(activityContext).purchaseOrderTypeName ?: "")
        }
        // The source property is the string upgrade source when one is given. Otherwise it is the
        // integer catalog source as text, which is "0" when neither extra is set.
        Analytics.trackEvent(activityContext, getString(R.string.event_viewed_upgrade_screen), hashMapOf(
            getString(R.string.property_source) to (extras.getString(FragmentFactory.KEY_UPGRADE_SOURCE)
                ?: extras.getInt(CatalogHelper.KEY_CATALOG_SOURCE).toString())))
    }

    /**
     * The navigation item's name is used as the toolbar title; without a name the generic upgrade
     * string is used.
     */
    override fun onResume() {
        super.onResume()
        (activity as? BaseActivity)?.setToolbarTitle(navigationItemAsset.name ?: getString(R.string.upgrade))
    }

    /**
     * Clears the container first, so a repeat call with new data replaces the rows instead of
     * appending to them.
     */
    private fun show(purchaseOrderAssets: List<PurchaseOrderAsset>) {
        val list = requireView().findViewById<LinearLayout>(R.id.purchase_orders)
        list.removeAllViews()
        for (purchaseOrderAsset in purchaseOrderAssets) {
            val row = layoutInflater.inflate(R.layout.item_flashcard_row, list, false) as TextView
            // Each row joins up to three lines: the name, the pluralized access days, and the
            // features separated by commas. An absent name or an empty feature list drops that
            // line, so a named order with 30 days and no features shows two lines.
            row.text = listOfNotNull(purchaseOrderAsset.name,
                resources.getQuantityString(R.plurals.upgrade_x_days, purchaseOrderAsset.daysUntilExpiration,
                    purchaseOrderAsset.daysUntilExpiration),
                purchaseOrderAsset.features.takeIf { it.isNotEmpty() }?.joinToString()).joinToString("\n")
            list.addView(row)
        }
    }
}
