package com.qualadex.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.databinding.ProgressCategoryItemBinding
import com.qualadex.android.fragment.ProgressFragment
import com.qualadex.android.model.CategoryInfo
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.CategoriesViewModel

/**
 * Categories with their progress: how many of their questions the user answered (red, yellow or
 * green) out of all of them. A category with subcategories opens its level.
 */
class ProgressAdapter(
    private val context: Context,
    private val navigationItemAsset: NavigationItemAsset,
    private val fragmentManager: FragmentManager
) : RecyclerView.Adapter<ProgressAdapter.CategoryHolder>() {

    private val categoryInfos = arrayListOf<CategoryInfo>()
    private var animate = false

    /**
     * Shows the first limit categories of the list.
     */
    fun updateData(categoryInfos: ArrayList<CategoryInfo>, animate: Boolean, limit: Int = Int.MAX_VALUE) {
        this.categoryInfos.clear()
        this.categoryInfos.addAll(categoryInfos.take(limit))
        this.animate = animate
        notifyDataSetChanged()
    }

    override fun getItemCount() = categoryInfos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CategoryHolder(ProgressCategoryItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        val categoryInfo = categoryInfos[position]
        val answered = categoryInfo.red + categoryInfo.yellow + categoryInfo.green
        val total = answered + categoryInfo.unansweredTotal
        holder.binding.apply {
            title.text = categoryInfo.name
            progressBar.max = total
            progressBar.setProgress(answered, animate)
            description.text = context.getString(R.string.progress_x_of_y_answered, answered, total)
            // A category with subcategories opens its own level.
            root.setOnClickListener(if (categoryInfo.subcategoryInfos.isNullOrEmpty()) null else View.OnClickListener {
                val level = Utils.createNavigationItem(navigationItemAsset.navigationDestination, navigationItemAsset.resourceId,
                    navigationItemAsset.name)
                level.extraBundle.putAll(navigationItemAsset.extraBundle)
                level.extraBundle.putInt(CategoriesViewModel.EXTRA_CATEGORIES_CATEGORY_ID, categoryInfo.id)
                FragmentFactory.commitFragment(fragmentManager, ProgressFragment.newInstance(level, categoryInfo))
            })
        }
    }

    class CategoryHolder(val binding: ProgressCategoryItemBinding) : RecyclerView.ViewHolder(binding.root)
}
