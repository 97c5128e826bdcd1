/*
 * Shows one thread's messages to the UI and runs the question flow that writes user, loading and
 * error rows into the local message store. `messages` mirrors one DAO query at a time through a
 * MediatorLiveData, so it updates whenever that thread's rows change. `submitQuestion` stores the
 * user message and a loading placeholder, calls `askQuestion`, and in its callback removes the
 * placeholder and, on failure, stores an error message linked to the user message.
 * `cancelCurrentRequest` relies on the same order, where the loading row directly follows its user
 * row.
 */
package com.qualadex.android.assistant.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope

import com.qualadex.android.R
import com.qualadex.android.assistant.askQuestion
import com.qualadex.android.assistant.database.MiraRepository
import com.qualadex.android.assistant.database.model.MessageData
import com.qualadex.android.assistant.database.model.MessageRating
import com.qualadex.android.assistant.database.model.MessageStatus
import com.qualadex.android.assistant.database.model.MessageType
import com.qualadex.android.assistant.database.model.ThreadData
import com.qualadex.android.assistant.util.ResponseResult
import com.qualadex.android.model.AiEventAsset
import com.qualadex.android.model.Asset

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MessageViewModel(
    private val application: Application,
    private val repository: MiraRepository
) : AndroidViewModel(application) {

    private val messageDao = repository.messageDao
    private val _messages = MediatorLiveData<List<MessageData>>()
    val messages: LiveData<List<MessageData>> = _messages
    /**
     * Kept so the previous query can be detached before a new one is attached; otherwise two
     * threads' queries could both write into `_messages`.
     */
    private var currentMessageSource: LiveData<List<MessageData>>? = null
    /**
     * Holds the job of the latest `submitQuestion` call and is overwritten on each call, so only
     * the most recent request can be cancelled.
     */
    private var ongoingRequest: Job? = null

    fun loadMessagesForThread(threadId: Long) {
        currentMessageSource?.let {
            _messages.removeSource(it)
        }

        val newSource = messageDao.getMessagesForThread(threadId)
        _messages.addSource(newSource) {
            _messages.value = it
        }

        currentMessageSource = newSource
    }

    fun updateMessageStatus(id: Long, status: MessageStatus): Job =
        viewModelScope.launch {
            messageDao.updateMessageStatus(id, status)
        }

    fun updateMessageRating(id: Long, rating: MessageRating?): Job =
        viewModelScope.launch {
            messageDao.updateMessageRating(id, rating)
        }

    fun deleteMessage(message: MessageData): Job =
        viewModelScope.launch {
            messageDao.delete(message)
        }

    fun clearMessages() {
        currentMessageSource?.let { _messages.removeSource(it) }
        // Only the in-memory list is cleared; with no source attached it stays empty until
        // `loadMessagesForThread` runs again.
        _messages.value = emptyList()
    }

    fun cancelCurrentRequest() = viewModelScope.launch {
        ongoingRequest?.cancel()
        ongoingRequest = null

        val currentMessages = _messages.value ?: return@launch

        val ongoingLoadingMessageIndex = currentMessages.indexOfLast { it.type == MessageType.LOADING }

        // An index of -1 means no loading row exists, and 0 means it has no preceding message, so
        // both cases stop here. For example, [USER a, LOADING b] gives index 1, which deletes b
        // and then a.
        if (ongoingLoadingMessageIndex <= 0) return@launch

        val ongoingLoadingMessageData = currentMessages[ongoingLoadingMessageIndex]
        // Taken to be the user message the placeholder was created for, because `submitQuestion`
        // inserts them in that order.
        val previousUserMessageData = currentMessages[ongoingLoadingMessageIndex - 1]

        messageDao.deleteById(ongoingLoadingMessageData.id)
        messageDao.deleteById(previousUserMessageData.id)
    }

    /**
     * A null result is what `submitQuestion` treats as the thread having been deleted or not
     * found.
     */
    suspend fun insert(message: MessageData) =
        repository.insertMessageAndUpdateThread(message)

    suspend fun loadAiEventAsset(aiEventId: Int) =
        repository.loadAiEventAssetById(aiEventId)

    fun submitQuestion(
        aiEventAsset: AiEventAsset,
        contextAsset: Asset?,
        thread: ThreadData,
        onResult: (ResponseResult) -> Unit
    ) {
        // Each early return below ends the coroutine by reporting a failure through `onResult`, so
        // the caller always gets a result even when no request is sent.
        ongoingRequest = viewModelScope.launch {
            // Remove the thread's last error message and the user message it belongs to
            val previousErrorMessage = repository.getLastErrorMessageForThread(thread.id)

            // The error row points back to its user message, so retrying removes the failed pair
            // instead of leaving a duplicate question in the thread.
            previousErrorMessage?.original_user_message_id
                ?.let { repository.getMessageById(it) }
                ?.let { messageDao.delete(it) }

            previousErrorMessage?.let { messageDao.delete(it) }

            val userMessageId = repository.insertMessageAndUpdateThread(
                MessageData(
                    thread_id = thread.id,
                    type = MessageType.USER,
                    ai_event_id = aiEventAsset.id,
                    content = if (aiEventAsset.event_type == "shortcut_event") {
                        aiEventAsset.event_name
                    } else {
                        aiEventAsset.user_prompt
                    },
                    title = thread.name,
                    status = MessageStatus.POSTED
                )
            ) ?: return@launch onResult(
                ResponseResult(
                    success = false,
                    message = application.getString(
                        R.string.message_thread_was_deleted_or_not_found
                    )
                )
            )

            val loadingMessageId = repository.insertMessageAndUpdateThread(
                MessageData(
                    thread_id = thread.id,
                    type = MessageType.LOADING
                )
            ) ?: return@launch onResult(
                ResponseResult(
                    success = false,
                    message = application.getString(
                        R.string.message_thread_was_deleted_or_not_found
                    )
                )
            )

            askQuestion(
                context = application.applicationContext,
                aiEventAsset = aiEventAsset,
                asset = contextAsset,
                threadId = thread.id,
                lastResponseId = messageDao.getLastResponseIdForThread(thread.id),
                callback = { result ->
                    viewModelScope.launch {
                        // The placeholder is removed on success and on failure; on failure an
                        // ERROR row linked to `userMessageId` replaces it until the next submit
                        // for this thread.
                        messageDao.deleteById(loadingMessageId)

                        if (!result.success) {
                            val retryErrorMessage = MessageData(
                                thread_id = thread.id,
                                type = MessageType.ERROR,
                                ai_event_id = aiEventAsset.id,
                                content = result.message ?: application.getString(
                                    R.string.something_went_wrong
                                ),
                                status = MessageStatus.POSTED,
                                original_user_message_id = userMessageId
                            )

                            repository.insertMessageAndUpdateThread(retryErrorMessage)
                        }
                    }

                    onResult(result)
                }
            )
        }
    }
}
