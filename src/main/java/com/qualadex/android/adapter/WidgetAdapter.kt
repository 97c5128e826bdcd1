package com.qualadex.android.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.databinding.WidgetNavItemBinding
import com.qualadex.android.model.NavigationItemAsset

/**
 * The navigation items of a widget, each a card with its name and how much of its content the user
 * owns; a tap opens the item.
 */
class WidgetAdapter(
    private val context: Context,
    private val widgetType: String?
) : RecyclerView.Adapter<WidgetAdapter.ItemHolder>() {

    var navigationItemAssets: ArrayList<NavigationItemAsset> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = navigationItemAssets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemHolder(WidgetNavItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val navigationItemAsset = navigationItemAssets[position]
        holder.binding.apply {
            title.text = navigationItemAsset.name
            description.text = Utils.getStatusText(
                context, context.getString(R.string.item), context.getString(R.string.items),
                navigationItemAsset.purchasedAssetsCount, navigationItemAsset.totalAssetsCount
            )
            description.visibility = if (navigationItemAsset.totalAssetsCount > 0) View.VISIBLE else View.GONE
            root.setOnClickListener { FragmentFactory.setFragment(context as Activity, navigationItemAsset) }
        }
    }

    class ItemHolder(val binding: WidgetNavItemBinding) : RecyclerView.ViewHolder(binding.root)
}
