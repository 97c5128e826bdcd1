/*
 * Lists the assistant's chat threads from submitted lists of ui models. ListAdapter diffs each new
 * list against the old one with DIFF and updates only the rows that changed. Both row actions pass
 * the row's ThreadData to callbacks the caller supplies. The selected highlight and the unread dot
 * come straight from each ui model.
 */
package com.qualadex.android.assistant.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.assistant.database.model.ThreadData
import com.qualadex.android.assistant.ui.model.ThreadUiModel
import com.qualadex.android.databinding.ItemMiraThreadBinding

/**
 * The assistant's threads: a tap opens one, its delete button deletes it; the open thread is
 * highlighted and a dot marks unread replies.
 */
class ThreadAdapter(
    private val onThreadClick: (ThreadData) -> Unit,
    private val onThreadDelete: (ThreadData) -> Unit
) : ListAdapter<ThreadUiModel, ThreadAdapter.ThreadHolder>(DIFF) {

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<ThreadUiModel>() {
            // Rows are matched by thread id, so a renamed thread updates in place instead of being
            // removed and inserted again.
            override fun areItemsTheSame(oldItem: ThreadUiModel, newItem: ThreadUiModel) = oldItem.thread.id == newItem.thread.id

            // Uses ThreadUiModel's equals, so a change in the name, selection or unread flag
            // redraws the row.
            override fun areContentsTheSame(oldItem: ThreadUiModel, newItem: ThreadUiModel) = oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ThreadHolder(ItemMiraThreadBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ThreadHolder, position: Int) {
        val item = getItem(position)
        holder.binding.apply {
            title.text = item.thread.name
            unreadDot.isVisible = item.hasUnreadMessages
            // Sets the row's selected state, which a state-list background can draw as the
            // highlight.
            root.isSelected = item.isSelected
            // The listeners are set on every bind and capture that bind's item, so a recycled row
            // never reports the thread it showed before.
            root.setOnClickListener { onThreadClick(item.thread) }
            deleteButton.setOnClickListener { onThreadDelete(item.thread) }
        }
    }

    class ThreadHolder(val binding: ItemMiraThreadBinding) : RecyclerView.ViewHolder(binding.root)
}
