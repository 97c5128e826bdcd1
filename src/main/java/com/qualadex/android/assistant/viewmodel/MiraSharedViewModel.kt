/*
 * Holds UI state shared across screens for the Mira assistant. The active thread and the current
 * scope persist. Thread selection, the notification message id, the in-app banner message and the
 * actionable message are one-shot events: the consumer clears each one by calling its reset
 * method, which sets the value back to null. A database LiveData of the latest actionable message
 * is observed for the whole life of the view model, and each new message id from it is forwarded
 * once as an event. Banner messages are fetched and have their flags cleared through the
 * repository on the view model's coroutine scope.
 */
package com.qualadex.android.assistant.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.qualadex.android.assistant.database.MiraRepository
import com.qualadex.android.assistant.database.model.MessageData
import com.qualadex.android.assistant.database.model.ThreadData

import kotlinx.coroutines.launch

class MiraSharedViewModel(private val repository: MiraRepository) : ViewModel() {

    // --- ACTIVE THREAD (Persistent) ---
    private val _activeThread = MutableLiveData<ThreadData?>()
    val activeThread: LiveData<ThreadData?> = _activeThread

    // --- EVENT: THREAD SELECTED (One-time) ---
    private val _threadSelectedFromHistory = MutableLiveData<ThreadData?>()
    val threadSelectedFromHistory: LiveData<ThreadData?> = _threadSelectedFromHistory

    // SCOPE TRACKING (Persistent) ---
    private val _currentScope = MutableLiveData<String?>()
    val currentScope: LiveData<String?> = _currentScope

    // --- EVENT: MESSAGE FROM NOTIFICATION (One-time) ---
    private val _messageFromNotification = MutableLiveData<Long?>()
    val messageFromNotification: LiveData<Long?> = _messageFromNotification

    // --- IN-APP BANNER MESSAGE ---
    private val _pendingInAppMessage = MutableLiveData<MessageData?>()
    val pendingInAppMessage: LiveData<MessageData?> = _pendingInAppMessage

    // --- ACTIONABLE MESSAGE EVENT (One-time Tool Trigger) ---
    private val _actionableMessageEvent = MutableLiveData<MessageData?>()
    val actionableMessageEvent: LiveData<MessageData?> = _actionableMessageEvent

    // Separate LiveData to monitor database changes for actionable messages that are unacted upon
    private val liveActionableMessage = repository.messageDao.getLatestActionableMessageLiveData()
    /**
     * Starts at -1, so the first non-null message is forwarded unless its id is -1. The value is
     * kept only in memory, so a new view model instance may forward the same message again.
     */
    private var lastHandledActionId: Long = -1

    private val actionableMessageObserver = Observer<MessageData?> { messageData ->
        if (messageData != null && messageData.id != lastHandledActionId) {
            lastHandledActionId = messageData.id
            _actionableMessageEvent.postValue(messageData)
        }
    }

    init {
        // Observe the database LiveData. When it emits a new item, handle it. The observer is
        // removed when the view model is cleared.
        liveActionableMessage.observeForever(actionableMessageObserver)
    }

    override fun onCleared() {
        // Without this, the forever observer would stay registered on the DAO LiveData after the
        // view model is cleared.
        liveActionableMessage.removeObserver(actionableMessageObserver)
    }

    fun selectThread(thread: ThreadData) {
        _threadSelectedFromHistory.value = thread
    }

    fun onThreadSelected() {
        _threadSelectedFromHistory.value = null
    }

    fun openToMessage(messageId: Long) {
        _messageFromNotification.value = messageId
    }

    fun onMessageOpened() {
        _messageFromNotification.value = null
    }

    fun checkForPendingMessage() {
        viewModelScope.launch {
            val msg = repository.getNextInAppMessage()
            if (msg != null) {
                // Clear the flag first so the message isn't offered again
                repository.clearInAppMessageFlag(msg.id)
                _pendingInAppMessage.postValue(msg)
            }
        }
    }

    fun dismissInAppMessage(messageId: Long) {
        viewModelScope.launch {
            repository.clearInAppMessageFlag(messageId)
        }
    }

    fun updateScope(scope: String) {
        // Checking first avoids notifying observers again when the same scope is reported more
        // than once.
        if (_currentScope.value != scope) {
            _currentScope.value = scope
        }
    }

    fun setActiveThread(thread: ThreadData?) {
        // Compares only ids. Passing a different object with the same id keeps the old object and
        // sends no update, and going from null to null does nothing.
        if (_activeThread.value?.id != thread?.id) {
            _activeThread.value = thread
        }
    }

    fun markActionAsHandled(messageId: Long) {
        // Saves the acted flag in the database, because the id check in the observer lasts only in
        // memory.
        viewModelScope.launch {
            repository.messageDao.updateActedStatus(messageId, true)
        }
    }

    fun onActionEventConsumed() {
        _actionableMessageEvent.value = null
    }

    fun onInAppMessageShown() {
        _pendingInAppMessage.value = null
    }
}
