/*
 * Finds the category of the newest flashcard state and offers it as a link. The repository returns
 * a navigation item built from that category, or null, which hides the widget. showData shows the
 * item's name and opens the item on tap.
 */
package com.qualadex.android.fragment

import android.app.Activity
import android.content.Context
import com.qualadex.android.AssetHelper
import com.qualadex.android.FragmentFactory
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.viewmodel.CategoriesViewModel
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.Repository
import kotlinx.parcelize.Parcelize

/**
 * The "resume" widget: the category of the question the user answered last, to study on; hidden
 * before the first answer.
 */
class WidgetResumeFragment : WidgetTextBaseFragment<NavigationItemAsset>() {

    @Parcelize
    class LastStudied : Repository<NavigationItemAsset> {
        override suspend fun getData(context: Context): NavigationItemAsset? {
            // Newest row first by mobile_created_at, with ties broken by the higher id, and LIMIT
            // 1 rides on the sort order. Rows with category 0 are skipped. A null cursor or no row
            // returns null, and use closes the cursor.
            val categoryId = context.contentResolver.query(
                DatabaseContract.FlashcardStates.CONTENT_URI, arrayOf("category_id"), "category_id!=0", null,
                "mobile_created_at DESC, id DESC LIMIT 1"
            )?.use { if (it.moveToFirst()) it.getInt(0) else null } ?: return null
            val category = AssetHelper.loadCategory(context, categoryId, false, false) ?: return null
            return NavigationItemAsset().apply {
                navigationDestination = "flashcard_categories"
                resourceId = category.categoryTypeId
                name = category.name
                // The category's own id travels in the extras, while resourceId holds its type id.
                extraBundle.putInt(CategoriesViewModel.EXTRA_CATEGORIES_CATEGORY_ID, category.id)
            }
        }
    }

    override fun createRepository() = LastStudied()

    override fun showData(data: NavigationItemAsset) {
        binding.text.text = data.name
        binding.root.setOnClickListener { FragmentFactory.setFragment(activityContext as Activity, data) }
    }

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) =
            WidgetResumeFragment().apply { setArguments(navigationItemAsset, dashboardWidgetAsset) }
    }
}
