/*
 * Searches as the user types and lists the matching decks, topics and flashcards in one adapter.
 * Each text change cancels the search still running and starts a new one in the view's lifecycle
 * scope on the IO dispatcher. As a result, only the latest query's results reach the list, and the
 * work stops when the view is destroyed. A tapped result opens by its type: a deck through
 * Utils.openDeckAsset, and a topic or flashcard by building a navigation item for FragmentFactory.
 */
package com.qualadex.android.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import com.qualadex.android.AssetHelper
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.adapter.WidgetCardAdapter
import com.qualadex.android.databinding.FragmentSearchBinding
import com.qualadex.android.model.BaseAsset
import com.qualadex.android.model.DeckAsset
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.TopicAsset
import com.qualadex.android.ui.RecyclerViewListDivider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The search screen (internal_search): the decks, topics and flashcards that hold the query, each
 * opening where the app opens it.
 */
class SearchFragment : BaseBindingFragment<FragmentSearchBinding>(FragmentSearchBinding::inflate) {

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset) = SearchFragment().apply {
            arguments = Bundle().apply { putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset) }
        }
    }

    /**
     * The search in flight, kept so the next keystroke can cancel it; it is null before the first
     * change.
     */
    private var searching: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(getString(R.string.search))
        // Rows are reused, so each bind hides the done mark again and rewrites the title and
        // description for the asset's type.
        val results = WidgetCardAdapter<BaseAsset>(activityContext) { row, asset ->
            row.done.isVisible = false
            when (asset) {
                is DeckAsset -> row.title.text = asset.title
                is TopicAsset -> row.title.text = asset.title
                is FlashcardAsset -> row.title.text = asset.question
            }
            // Any asset that is neither a deck nor a topic is labelled a question. This matches
            // open, which treats every such asset as a flashcard.
            row.description.setText(when (asset) {
                is DeckAsset -> R.string.meta_deck
                is TopicAsset -> R.string.meta_topic
                else -> R.string.meta_question
            })
            row.root.setOnClickListener { open(asset) }
        }
        binding.recyclerView.addItemDecoration(RecyclerViewListDivider(activityContext))
        binding.recyclerView.adapter = results
        binding.query.doAfterTextChanged { query ->
            searching?.cancel()
            searching = viewLifecycleOwner.lifecycleScope.launch {
                // AssetHelper.search runs off the main thread, and the assignment happens back on
                // the main thread. A job cancelled by a newer keystroke never reaches the
                // assignment.
                results.items = withContext(Dispatchers.IO) { AssetHelper.search(activityContext, query.toString()) }
            }
        }
    }

    /**
     * Topics pass their title as the navigation item's name and flashcards pass none. The host
     * context is cast to Activity for FragmentFactory.
     */
    private fun open(asset: BaseAsset) {
        when (asset) {
            is DeckAsset -> Utils.openDeckAsset(activityContext, asset)
            is TopicAsset -> FragmentFactory.setFragment(activityContext as Activity, Utils.createNavigationItem("topic", asset.id, asset.title))
            else -> FragmentFactory.setFragment(activityContext as Activity, Utils.createNavigationItem("flashcard", asset.id, null))
        }
    }
}
