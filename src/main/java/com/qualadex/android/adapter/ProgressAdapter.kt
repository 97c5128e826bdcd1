/*
 * Binds category rows: a title with a lock icon, a progress bar of answered over all questions,
 * and a description. It then decides from the screen's navigation destination what a tap opens.
 * updateData replaces the rows, optionally capped, and redraws them. A tap opens one of three
 * things: a deeper level in the given fragment manager, the upgrade screen, or a new screen
 * through FragmentFactory.setFragment.
 */
package com.qualadex.android.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.databinding.ProgressCategoryItemBinding
import com.qualadex.android.fragment.CategoriesFragment
import com.qualadex.android.fragment.ProgressFragment
import com.qualadex.android.model.CategoryInfo
import com.qualadex.android.model.NavigationDestination
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.ParentCategoryInfo
import com.qualadex.android.viewmodel.CategoriesViewModel

/**
 * Categories with their progress: how many of their questions the user answered (red, yellow or
 * green) out of all of them (for attachment categories, how many of their items the user owns), and
 * a lock where the user may not open them. A category with subcategories opens its level.
 */
class ProgressAdapter(
    private val context: Context,
    private val navigationItemAsset: NavigationItemAsset,
    private val fragmentManager: FragmentManager
) : RecyclerView.Adapter<ProgressAdapter.CategoryHolder>() {

    /**
     * The rows live in this adapter's own list, so later changes to the list passed to updateData
     * do not reach them.
     */
    private val categoryInfos = arrayListOf<CategoryInfo>()
    /**
     * Kept for every bind until the next updateData, so rows scrolled back into view also animate
     * their bars.
     */
    private var animate = false

    /**
     * Shows the first limit categories of the list.
     */
    fun updateData(categoryInfos: ArrayList<CategoryInfo>, animate: Boolean, limit: Int = Int.MAX_VALUE) {
        this.categoryInfos.clear()
        // take returns the whole list when limit exceeds its size, so the default shows all
        // categories; a limit of 0 shows none.
        this.categoryInfos.addAll(categoryInfos.take(limit))
        this.animate = animate
        notifyDataSetChanged()
    }

    override fun getItemCount() = categoryInfos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CategoryHolder(ProgressCategoryItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        val categoryInfo = categoryInfos[position]
        // For example, red 2, yellow 3 and green 5 with 10 unanswered make 10 answered out of 20.
        val answered = categoryInfo.red + categoryInfo.yellow + categoryInfo.green
        val total = answered + categoryInfo.unansweredTotal
        val destination = navigationItemAsset.navigationDestination
        // Any destination starting with "progress" counts as My Progress, which changes what a tap
        // does below.
        val progress = destination.startsWith("progress")
        val attachments = NavigationDestination.isAttachment(destination)
        // Either lacking the purchase or being over the rate limit locks the row.
        val locked = !categoryInfo.purchased || categoryInfo.rateLimited
        // A level's own category (its parent row) opens its questions, not the level again.
        val hasLevel = categoryInfo !is ParentCategoryInfo && !categoryInfo.subcategoryInfos.isNullOrEmpty()
        holder.binding.apply {
            title.text = categoryInfo.name
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (locked) R.drawable.ic_lock else 0, 0)
            progressBar.isVisible = !attachments
            progressBar.max = total
            progressBar.setProgress(answered, animate)
            description.text = if (attachments) {
                // For attachment categories ownership is all or nothing: total when unlocked, 0
                // when locked, such as "0 of 8 items".
                Utils.getStatusText(context, context.getString(R.string.item), context.getString(R.string.items),
                    if (locked) 0 else total, total)
            } else {
                context.getString(R.string.progress_x_of_y_answered, answered, total)
            }
            // My Progress opens only levels; the category lists open a category's questions or
            // attachments, and the upgrade screen where it is locked.
            root.setOnClickListener(if (progress && !hasLevel) null else View.OnClickListener {
                when {
                    // On My Progress a lock leads nowhere: a locked row with a level still opens
                    // that level, and one without a level has no listener at all.
                    locked && !progress -> FragmentFactory.showUpgradeScreen(context,
                        context.getString(R.string.property_upgrade_screen_source_locked_category), categoryInfo.id.toString())
                    hasLevel -> {
                        // The level keeps this screen's destination, resource id, name and extras,
                        // and adds this category's id, so the new fragment opens for this
                        // category.
                        val level = Utils.createNavigationItem(destination, navigationItemAsset.resourceId, navigationItemAsset.name)
                        level.extraBundle.putAll(navigationItemAsset.extraBundle)
                        level.extraBundle.putInt(CategoriesViewModel.EXTRA_CATEGORIES_CATEGORY_ID, categoryInfo.id)
                        FragmentFactory.commitFragment(fragmentManager,
                            if (progress) ProgressFragment.newInstance(level, categoryInfo) else CategoriesFragment.newInstance(level))
                    }
                    // Attachment lists keep this screen's resource id and pass the category id in
                    // the extras. Question lists, in the branch below, use the category id as the
                    // resource id and ask for flashcards.
                    attachments -> FragmentFactory.setFragment(context as Activity,
                        Utils.createNavigationItem("attachments", navigationItemAsset.resourceId, categoryInfo.name).apply {
                            extraBundle.putInt(CategoriesViewModel.EXTRA_CATEGORIES_CATEGORY_ID, categoryInfo.id)
                        })
                    else -> FragmentFactory.setFragment(context as Activity,
                        Utils.createNavigationItem("category", categoryInfo.id, categoryInfo.name).apply {
                            extraBundle.putString(FragmentFactory.KEY_EXTRA_NAVIGATION_DESTINATION, "flashcards")
                        })
                }
            })
        }
    }

    class CategoryHolder(val binding: ProgressCategoryItemBinding) : RecyclerView.ViewHolder(binding.root)
}
