/*
 * Shows catalog pages as horizontally snapping cards fed by WidgetCatalogViewModel. The widget is
 * hidden from view creation until the view model delivers a non-empty list. The load repeats on
 * every resume, so the cards are refreshed each time the widget returns. A card opens the catalog
 * upgrade screen for its page, with the widget's source number.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.qualadex.android.CatalogHelper
import com.qualadex.android.adapter.WidgetCardAdapter
import com.qualadex.android.databinding.FragmentWidgetHorizontalCardsBinding
import com.qualadex.android.model.CatalogPageAsset
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.ui.StartSnapHelper
import com.qualadex.android.viewmodel.WidgetCatalogViewModel

/**
 * The "catalog" widget: the add-ons recommended to the user and those its config names; a tap opens
 * the add-on's catalog page.
 */
class WidgetCatalogFragment :
    WidgetBaseFragment<FragmentWidgetHorizontalCardsBinding>(FragmentWidgetHorizontalCardsBinding::inflate) {

    companion object {
        /**
         * The source that the catalog upgrade screen is told (the dashboard's banner is 1).
         */
        const val CATALOG_SOURCE_WIDGET = 2

        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) =
            WidgetCatalogFragment().apply { setArguments(navigationItemAsset, dashboardWidgetAsset) }
    }

    /**
     * Scoped to this fragment; the repository reaches the view model through creation extras and
     * its factory.
     */
    private val catalogViewModel: WidgetCatalogViewModel by viewModels(
        extrasProducer = { WidgetCatalogViewModel.creationExtras(WidgetCatalogViewModel.RepositoryImpl()) },
        factoryProducer = { WidgetCatalogViewModel.Factory }
    )

    /**
     * Created on first use in onViewCreated rather than when the fragment is constructed.
     */
    private val cardAdapter by lazy {
        WidgetCardAdapter<CatalogPageAsset>(activityContext) { card, catalogPageAsset ->
            card.title.text = catalogPageAsset.name
            card.description.text = catalogPageAsset.sectionTitle
            // A null or empty section title hides the description line instead of leaving a blank
            // gap.
            card.description.isVisible = !catalogPageAsset.sectionTitle.isNullOrEmpty()
            card.root.setOnClickListener {
                CatalogHelper.openCatalogUpgradeScreen(activityContext, catalogPageAsset, CATALOG_SOURCE_WIDGET)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupView()
        binding.recyclerView.adapter = cardAdapter
        StartSnapHelper().attachToRecyclerView(binding.recyclerView)
        // Hidden until data arrives, so no empty widget appears on the dashboard in the meantime.
        binding.root.isVisible = false
        catalogViewModel.data.observe(viewLifecycleOwner) { data ->
            cardAdapter.items = data?.catalogPages ?: emptyList()
            binding.root.isVisible = cardAdapter.items.isNotEmpty()
        }
    }

    override fun onResume() {
        super.onResume()
        // Passes the widget asset read in onCreate, so the load is for this particular widget.
        catalogViewModel.loadData(activityContext, dashboardWidgetAsset)
    }
}
