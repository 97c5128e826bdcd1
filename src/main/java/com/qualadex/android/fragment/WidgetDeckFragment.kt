/*
 * Shows a dashboard widget as a stack of decks, each with a header and a horizontal list of cards.
 * newInstance packs the navigation item, widget and a parcelable repository into the fragment
 * arguments. onCreate reads the repository back before it first touches the view model, because
 * the view model is built from that repository. onResume asks the view model to load data for the
 * widget, and each emission of its data rebuilds every deck view from scratch. Tapping a deck
 * header opens the deck and records an analytics event.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.adapter.CardsAdapter
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.databinding.FragmentWidgetDeckBinding
import com.qualadex.android.databinding.WidgetDeckViewBinding
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.DeckAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.ui.StartSnapHelper
import com.qualadex.android.viewmodel.DecksAndCardsViewModel

class WidgetDeckFragment : WidgetBaseFragment<FragmentWidgetDeckBinding>(FragmentWidgetDeckBinding::inflate) {
    companion object {
        /**
         * Use this factory method to create a new instance of this fragment
         * with required and optional arguments.
         *
         * @param navigationItemAsset Required.
         * @param dashboardWidgetAsset Required.
         * @param repository Optional, defaults to [DecksAndCardsViewModel.RepositoryImpl].
         * @return A new instance of fragment [WidgetDeckFragment].
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            navigationItemAsset: NavigationItemAsset,
            dashboardWidgetAsset: DashboardWidgetAsset,
            repository: DecksAndCardsViewModel.RepositoryImpl = DecksAndCardsViewModel.RepositoryImpl()
        ): WidgetDeckFragment {
            val fragment = WidgetDeckFragment()
            fragment.setArguments(navigationItemAsset = navigationItemAsset, dashboardWidgetAsset = dashboardWidgetAsset)
            // The repository is added after the base arguments are set; if arguments are still
            // null the put is skipped, and onCreate then falls back to a new default repository.
            fragment.arguments?.apply {
                putParcelable(ARGS_DECKS_AND_CARDS_REPOSITORY, repository)
            }
            return fragment
        }

        /**
         * One key is shared by newInstance, which writes the repository, and onCreate, which reads
         * it back.
         */
        private const val ARGS_DECKS_AND_CARDS_REPOSITORY = "args_decks_and_cards_repository"
    }

    /**
     * Assigned in onCreate, and it must be set before decksAndCardsViewModel is first read,
     * because the extras producer uses it when the model is created; an earlier read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var repository: DecksAndCardsViewModel.RepositoryImpl
    /**
     * The viewModels delegate is lazy, so the model is created on its first access, which is the
     * observe call in onCreate, and it is scoped to this fragment.
     */
    private val decksAndCardsViewModel: DecksAndCardsViewModel by viewModels(
        extrasProducer = { DecksAndCardsViewModel.creationExtras(repository) },
        factoryProducer = { DecksAndCardsViewModel.Factory }
    )

    // Widget
    //-------------------------------------

    private fun createDecksAndCards(deckAssets: ArrayList<DeckAsset>) {
        // Display decks with cards.
        val inflater = LayoutInflater.from(activityContext)
        // Every emission clears the container first, so repeated loads replace the old deck views
        // instead of stacking duplicates.
        binding.decksContainer.apply {
            // Reset decks.
            removeAllViews()

            // Add each deck view with cards.
            val decksAndCardsIterator = deckAssets.iterator()
            while (decksAndCardsIterator.hasNext()) {
                val deckAsset = decksAndCardsIterator.next()
                Debug.v("deckAsset: $deckAsset")
                // Decks with no cards get no view; for example, three decks where one is empty
                // yield two deck views, and an empty list leaves the container blank.
                if (deckAsset.cards.isNotEmpty()) {
                    // The view is inflated without attaching it, so the header and list are fully
                    // set up before addView places it in the container.
                    WidgetDeckViewBinding
                        .inflate(inflater, this, false)
                        .apply {
                            // Each click listener captures its own deckAsset, so a tap opens and
                            // tracks the deck it belongs to.
                            header.apply {
                                // Title
                                title.text = deckAsset.title

                                // View All
                                viewAll.isVisible = true

                                // Listeners
                                root.setOnClickListener {
                                    // Open deck.
                                    Utils.openDeckAsset(activityContext, deckAsset)

                                    // Track event.
                                    trackEventWidgetViewed(deckAsset)
                                }
                            }

                            // Recycler View
                            recyclerView.apply {
                                // The deck title doubles as the list's accessibility description.
                                contentDescription = deckAsset.title
                                adapter = CardsAdapter(
                                    context = activityContext,
                                    navigationItemAsset = navigationItemAsset,
                                    deckAsset = deckAsset,
                                    dashboardWidgetAsset = dashboardWidgetAsset
                                )
                                StartSnapHelper().attachToRecyclerView(this)
                            }

                            addView(root)
                        }
                }
            }
        }
    }

    // Analytics
    //-------------------------------------

    private fun trackEventWidgetViewed(deckAsset: DeckAsset) {
        // All property values are sent as strings, with numeric ids converted, under keys taken
        // from string resources.
        Analytics.trackEvent(
            context = activityContext,
            event = activityContext.getString(R.string.event_viewed_widget),
            properties = hashMapOf(
                activityContext.getString(R.string.property_dashboard_id) to navigationItemAsset.resourceId.toString(),
                activityContext.getString(R.string.property_dashboard_title) to navigationItemAsset.name,
                activityContext.getString(R.string.property_widget_id) to dashboardWidgetAsset.id.toString(),
                activityContext.getString(R.string.property_widget_type) to dashboardWidgetAsset.widgetType,
                activityContext.getString(R.string.property_widget_title) to dashboardWidgetAsset.name,
                activityContext.getString(R.string.property_deck_id) to deckAsset.id.toString(),
                activityContext.getString(R.string.property_deck_title) to deckAsset.title,
                activityContext.getString(R.string.property_deck_type) to deckAsset.deckType,
            )
        )
    }

    // Fragment Lifecycle
    //-------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        // The repository is read before the observe call so that the model can be created from it;
        // null data from the model becomes an empty list, which just clears the container.
        super.onCreate(savedInstanceState)

        // Params
        repository = getParcelable(
            arguments,
            ARGS_DECKS_AND_CARDS_REPOSITORY,
            DecksAndCardsViewModel.RepositoryImpl()
        )

        // Observers
        decksAndCardsViewModel.data.observe(this) { data ->
            // Create UI.
            createDecksAndCards(deckAssets = data?.deckAssets ?: arrayListOf())
        }
    }

    /**
     * Loading on every resume refreshes the decks each time the fragment returns to the
     * foreground, and results reach the UI only through the observer.
     */
    override fun onResume() {
        super.onResume()

        // Load data.
        decksAndCardsViewModel.loadData(
            context = activityContext,
            dashboardWidgetAsset = dashboardWidgetAsset
        )
    }

    /**
     * No deck content is built here; it arrives through the data observer registered in onCreate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Setup view.
        setupView()
    }
}
