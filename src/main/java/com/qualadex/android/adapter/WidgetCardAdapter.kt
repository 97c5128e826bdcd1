/*
 * A generic card list: every row inflates the same card item binding, and all filling is handed to
 * the caller's bindItem lambda. Assigning items replaces the list and redraws every card.
 */
package com.qualadex.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.databinding.WidgetCardItemBinding

/**
 * A widget's cards, each filled from its item by bindItem.
 */
class WidgetCardAdapter<T>(
    private val context: Context,
    private val bindItem: (WidgetCardItemBinding, T) -> Unit
) : RecyclerView.Adapter<WidgetCardAdapter.CardHolder>() {

    var items: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CardHolder(WidgetCardItemBinding.inflate(LayoutInflater.from(context), parent, false))

    /**
     * Holders are recycled, so a card keeps whatever a previous item set in it unless bindItem
     * sets that view again.
     */
    override fun onBindViewHolder(holder: CardHolder, position: Int) = bindItem(holder.binding, items[position])

    class CardHolder(val binding: WidgetCardItemBinding) : RecyclerView.ViewHolder(binding.root)
}
