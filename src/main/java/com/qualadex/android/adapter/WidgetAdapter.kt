/*
 * Shows a widget's navigation items with one layout for all rows, chosen by widgetType: "carousel"
 * inflates carousel cards and any other value, null included, inflates the generic card. Binding
 * checks which binding the holder carries and fills it from the item's name and its purchased and
 * total asset counts. Every row's tap passes the item to FragmentFactory.setFragment. That call
 * casts the context to Activity, so the adapter needs an Activity context.
 */
package com.qualadex.android.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.databinding.CarouselCardViewBinding
import com.qualadex.android.databinding.WidgetCardItemBinding
import com.qualadex.android.model.NavigationItemAsset

/**
 * The navigation items of a widget; a tap opens the item. The carousel shows each as a coloured
 * card with a lock while the user owns none of it; the others as a card with how much of its
 * content the user owns, which checklists mark done once it is all.
 */
class WidgetAdapter(
    private val context: Context,
    private val widgetType: String?
) : RecyclerView.Adapter<WidgetAdapter.ItemHolder>() {

    /**
     * Assigning a new list redraws every row; changing the current list in place sends no
     * notification.
     */
    var navigationItemAssets: ArrayList<NavigationItemAsset> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = navigationItemAssets.size

    /**
     * The layout depends only on widgetType, never on position, so a single view type is enough.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val inflater = LayoutInflater.from(context)
        return ItemHolder(
            if (widgetType == "carousel") CarouselCardViewBinding.inflate(inflater, parent, false)
            else WidgetCardItemBinding.inflate(inflater, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val navigationItemAsset = navigationItemAssets[position]
        val total = navigationItemAsset.totalAssetsCount
        val binding = holder.binding
        if (binding is CarouselCardViewBinding) {
            binding.subtitle.text = navigationItemAsset.name
            // The lock shows only for an item that has content and none of it owned. An item whose
            // total is zero never shows a lock.
            binding.imgLock.isVisible = total > 0 && navigationItemAsset.purchasedAssetsCount == 0
        } else if (binding is WidgetCardItemBinding) {
            binding.title.text = navigationItemAsset.name
            binding.description.text = Utils.getStatusText(
                context, context.getString(R.string.item), context.getString(R.string.items),
                navigationItemAsset.purchasedAssetsCount, total
            )
            // With a total of zero the count line is removed from the layout rather than shown as
            // empty.
            binding.description.visibility = if (total > 0) View.VISIBLE else View.GONE
            binding.done.isVisible = (widgetType == "checklist" || widgetType == "todo_list") &&
                    total > 0 && navigationItemAsset.purchasedAssetsCount >= total
        }
        binding.root.setOnClickListener { FragmentFactory.setFragment(context as Activity, navigationItemAsset) }
    }

    class ItemHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)
}
