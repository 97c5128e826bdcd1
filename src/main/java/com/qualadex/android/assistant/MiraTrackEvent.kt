/*
 * For each loaded AI event whose name matches eventName, ignoring case, checks the repeat limit,
 * property filters and the user's paid status, then asks the assistant and stores a valid
 * structured reply. Per-event state lives in MiraRepository: a thread scoped as event_<id>
 * supplies the last response id for the request. A counter keyed by the event id rises after each
 * stored message, and later calls read it for the repeat check. Events are handled one after
 * another, and a failed check skips only that event.
 */
package com.qualadex.android.assistant

import android.content.Context
import com.qualadex.android.AssetHelper
import com.qualadex.android.UserHelper
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.assistant.database.MiraRepository
import com.qualadex.android.assistant.database.model.MessageData
import com.qualadex.android.assistant.database.model.MessageStatus
import com.qualadex.android.assistant.database.model.MessageType

@JvmOverloads
suspend fun trackEvent(context: Context, eventName: String?, eventProperties: Map<String, String>? = null) {
    val repository = MiraRepository(context.applicationContext)
    // Nothing happens when Mira.aiEvents is null.
    val aiEvents = Mira.aiEvents ?: return
    val events = aiEvents.filter { it.event_name.equals(eventName, ignoreCase = true) }
    events.forEach { event ->
        // A null repeat_count means unlimited; zero or less means never.
        val repeatCount = event.repeat_count
        // Example: repeat_count 3 with a stored count of 3 skips the event, while a stored count
        // of 2 lets it proceed.
        if (repeatCount != null && (repeatCount <= 0 || repository.getMessageIdCount(event.id) >= repeatCount))
            return@forEach
        // Copies the caller's map, so the keys added below never change it.
        val properties = eventProperties?.toMutableMap() ?: mutableMapOf()

        // Add properties for particular prompts.
        properties["session_count"] = Analytics.getLocalyticsDimension(9)
        properties["question_count"] = Analytics.getLocalyticsDimension(10)
        // Filters see the caller's properties plus both count properties.
        if (!Mira.propertiesMatchFilters(properties, event.getParsedFilters()))
            return@forEach

        // Get user item to see if they are a paid user.
        val userType = AssetHelper.loadUser(context, UserHelper.getActiveUser(context))
        // A missing user counts as free.
        val isPaidUser = userType?.isPaid ?: false

        // Check if this event should be shown to this user.
        if (!((event.free_user && !isPaidUser) || (event.paid_user && isPaidUser)))
            // An event flagged for neither free nor paid users is never shown.
            return@forEach
        val messageRepository = MiraRepository(context)

        // Get the thread for this event.
        val thread = messageRepository.getOrCreateThreadForScope("event_${event.id}")
        // Get the last response ID in this thread for future calls.
        val lastResponseId = messageRepository.messageDao.getLastResponseIdForThread(thread.id)
        val apiJob = Mira.askQuestionTask(context, event, null, lastResponseId)

        // Without a valid structured reply nothing is saved and the repeat counter stays
        // unchanged, so the event can fire again later.
        if (apiJob.structured_response?.isValid() == true) {
            val messageData = MessageData(
                thread_id = thread.id,
                type = MessageType.ASSISTANT,
                ai_event_id = event.id,
                content = apiJob.structured_response!!.content,
                hint = apiJob.structured_response!!.hint,
                suggestions = apiJob.structured_response!!.suggestions,
                title = apiJob.structured_response!!.title,
                action = apiJob.structured_response!!.action,
                show_in_app_message = event.show_in_app_message,
                event_name = event.event_name,
                status = MessageStatus.POSTED,
                response_id = apiJob.response_id,
            )
            messageRepository.insertMessageAndUpdateThread(messageData)
            messageRepository.incrementMessageIdCount(event.id)
        }
    }
}
