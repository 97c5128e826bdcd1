/*
 * Asks Mira a question on the IO dispatcher, saves a valid structured answer as a posted assistant
 * message in the given thread, and reports the outcome once through callback. Scope cancellation
 * is checked before and after the request.
 */
package com.qualadex.android.assistant

import android.content.Context
import com.qualadex.android.R
import com.qualadex.android.assistant.database.MiraRepository
import com.qualadex.android.assistant.database.model.MessageData
import com.qualadex.android.assistant.database.model.MessageStatus
import com.qualadex.android.assistant.database.model.MessageType
import com.qualadex.android.assistant.util.ResponseResult
import com.qualadex.android.model.AiEventAsset
import com.qualadex.android.model.Asset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.askQuestion(
    callback: (ResponseResult) -> Unit,
    context: Context,
    aiEventAsset: AiEventAsset,
    asset: Asset?,
    lastResponseId: String?,
    threadId: Long,
) {
    // A cancelled scope returns without invoking callback at all, so callers get no result in that
    // case.
    if (!isActive) return
    if (!Mira.isAvailable()) {
        callback(ResponseResult(false))
        return
    }

    // Initialize repository with context
    val repository = MiraRepository(context)

    // lastResponseId is passed through unchanged.
    val questionTaskResponse = withContext(Dispatchers.IO) { Mira.askQuestionTask(context, aiEventAsset, asset, lastResponseId) }

    // If the scope was cancelled during the request, the answer is dropped without being stored
    // and callback is not called.
    if (!isActive) return // Exit if scope is no longer valid

    val response = questionTaskResponse.structured_response

    // Process response
    if (response == null || !response.isValid()) {
        // A missing or invalid structured response fails with the task's own error message.
        callback(ResponseResult(false, questionTaskResponse.error_message))
        return
    }

    val newMessageData = MessageData(
        content = response.content,
        type = MessageType.ASSISTANT,
        hint = response.hint,
        title = response.title,
        action = response.action,
        suggestions = response.suggestions,
        response_id = questionTaskResponse.response_id,
        thread_id = threadId,
        ai_event_id = aiEventAsset.id,
        status = MessageStatus.POSTED,
    )

    val messageId = repository.insertMessageAndUpdateThread(newMessageData)
    // A null id from the insert is treated as a deleted or missing thread, reported with a
    // localized message.
    val isMessageInserted = messageId != null

    if (!isMessageInserted) {
        callback(
            ResponseResult(
                false,
                context.getString(R.string.message_thread_was_deleted_or_not_found),
            )
        )
        return
    }

    // Success still forwards the task's error_message alongside true.
    callback(ResponseResult(true, questionTaskResponse.error_message))
}
