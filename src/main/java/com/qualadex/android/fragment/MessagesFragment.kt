/*
 * Lists inbox messages in a RecyclerView, each row showing a title, a medium-format sent date and
 * an unread dot, and opens a tapped message in a dialog. The adapter reads the fragment's messages
 * field directly, so replacing that field from the load callback changes what the rows bind.
 * Opening a message marks it read and rebinds only that row, so its dot is checked again.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.MessageHelper
import com.qualadex.android.R
import com.qualadex.android.databinding.FragmentMessagesBinding
import com.qualadex.android.databinding.ItemMessageBinding
import com.qualadex.android.model.NavigationItemAsset
import com.urbanairship.messagecenter.Message

/**
 * The "messages" destination: the Urban Airship inbox, newest first, each message with its date and
 * an unread mark. Opening a message shows it and marks it read.
 */
class MessagesFragment : BaseBindingFragment<FragmentMessagesBinding>(FragmentMessagesBinding::inflate) {

    companion object {
        const val DESTINATION_MESSAGES = "messages"

        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset) = MessagesFragment().apply {
            arguments = Bundle().apply { putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset) }
        }
    }

    /**
     * Starts empty, so the adapter reports zero rows until the load callback replaces it.
     */
    private var messages: List<Message> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(getString(R.string.messages))
        binding.recyclerView.adapter = object : RecyclerView.Adapter<MessageHolder>() {
            override fun getItemCount() = messages.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                MessageHolder(ItemMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

            override fun onBindViewHolder(holder: MessageHolder, position: Int) {
                val message = messages[position]
                holder.binding.title.text = message.title
                holder.binding.date.text = DateFormat.getMediumDateFormat(activityContext).format(message.sentDate)
                holder.binding.unreadDot.isVisible = !message.isRead
                holder.binding.root.setOnClickListener { open(message) }
            }
        }
        // The callback's second value is ignored; only the loaded list is kept.
        MessageHelper.loadMessages(activityContext) { loaded, _ -> messages = loaded }
    }

    private fun open(message: Message) {
        message.markRead()
        // indexOf finds the row by equality in the current list, and the rebind re-evaluates the
        // unread dot after markRead.
        binding.recyclerView.adapter?.notifyItemChanged(messages.indexOf(message))
        // The dialog shows the title and the sent date in long format. The OK button has no
        // listener, so it only dismisses the dialog.
        AlertDialog.Builder(activityContext)
            .setTitle(message.title)
            .setMessage(DateFormat.getLongDateFormat(activityContext).format(message.sentDate))
            .setPositiveButton(R.string.okay, null)
            .show()
    }

    /**
     * Keeps the row's view binding so onBindViewHolder can reach the title, date and unread dot.
     */
    class MessageHolder(val binding: ItemMessageBinding) : RecyclerView.ViewHolder(binding.root)
}
