package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.qualadex.android.AssetHelper
import com.qualadex.android.adapter.AttachmentsAdapter
import com.qualadex.android.adapter.ProgressAdapter
import com.qualadex.android.databinding.FragmentMessagesBinding
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.ui.RecyclerViewListDivider
import com.qualadex.android.viewmodel.CategoriesViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The category lists (flashcard_categories, flashcards, attachment_categories): the categories of
 * the item's category type (its resource id), or a level of them with
 * [CategoriesViewModel.EXTRA_CATEGORIES_CATEGORY_ID], each with its count and lock. For the
 * attachments destination, the attachments of that type (or of that category) with their ownership:
 * the owned ones first, then the locked ones under their section.
 */
class CategoriesFragment : BaseBindingFragment<FragmentMessagesBinding>(FragmentMessagesBinding::inflate) {

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset) = CategoriesFragment().apply {
            arguments = Bundle().apply { putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset) }
        }
    }

    /**
     * The repository goes in through creation extras, and the shared Factory reads it from there.
     */
    private val categoriesViewModel: CategoriesViewModel by viewModels(
        extrasProducer = { CategoriesViewModel.creationExtras(CategoriesViewModel.RepositoryImpl()) },
        factoryProducer = { CategoriesViewModel.Factory }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(navigationItemAsset.name)
        binding.recyclerView.addItemDecoration(RecyclerViewListDivider(activityContext))
        // Attachments load once, here. Every other destination goes through the view model and
        // reloads in onResume.
        if (navigationItemAsset.navigationDestination == "attachments") {
            val attachmentsAdapter = AttachmentsAdapter(activityContext, navigationItemAsset)
            binding.recyclerView.adapter = attachmentsAdapter
            viewLifecycleOwner.lifecycleScope.launch {
                // The load runs on IO and returns on the main thread. It is tied to the view's
                // lifecycle, so it is cancelled when the view is destroyed.
                val holders = withContext(Dispatchers.IO) {
                    // A missing category id is read as 0.
                    AssetHelper.loadAttachmentHolders(activityContext, navigationItemAsset.resourceId,
                        navigationItemAsset.extraBundle.getInt(CategoriesViewModel.EXTRA_CATEGORIES_CATEGORY_ID))
                }
                // partition keeps the original order within the owned and the locked lists.
                val (owned, locked) = holders.partition { it.owned }
                // An empty AttachmentHolder marks the locked section and is added only if
                // something is locked. For example, 2 owned and 3 locked give 6 rows, while 2
                // owned and none locked give 2.
                attachmentsAdapter.updateData(ArrayList(owned + if (locked.isEmpty()) emptyList()
                    else listOf(AttachmentsAdapter.AttachmentHolder()) + locked))
            }
        } else {
            val progressAdapter = ProgressAdapter(activityContext, navigationItemAsset, parentFragmentManager)
            binding.recyclerView.adapter = progressAdapter
            // Null data clears the list rather than leaving stale rows.
            categoriesViewModel.data.observe(viewLifecycleOwner) { progressAdapter.updateData(it?.categoryInfoList ?: ArrayList(), false) }
        }
    }

    /** The counts and locks change while the user studies elsewhere: the list loads again each time it shows. */
    override fun onResume() {
        super.onResume()
        if (navigationItemAsset.navigationDestination != "attachments") {
            categoriesViewModel.loadData(activityContext, navigationItemAsset)
        }
    }
}
