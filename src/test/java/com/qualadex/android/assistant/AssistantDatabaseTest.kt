/*
 * Checks MiraRepository's thread and message DAOs, and ThreadViewModel, against a database that is
 * set up anew before each test. The helpers thread() and message() insert rows with runBlocking
 * and return the ids that the inserts give back; later calls use those ids to link messages to
 * threads and to compare query results. The tests cover thread order and unread flags, deleting a
 * thread together with its messages, and the queries for pending, error, actionable and in-app
 * messages.
 */
package com.qualadex.android.assistant

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.qualadex.android.startProcess
import com.qualadex.android.assistant.database.MiraRepository
import com.qualadex.android.assistant.database.model.MessageData
import com.qualadex.android.assistant.database.model.MessageStatus
import com.qualadex.android.assistant.database.model.MessageType
import com.qualadex.android.assistant.database.model.ThreadData
import com.qualadex.android.assistant.viewmodel.SortOrder
import com.qualadex.android.assistant.viewmodel.ThreadViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AssistantDatabaseTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var repository: MiraRepository

    @Before
    fun freshDatabase() {
        startProcess(context)
        repository = MiraRepository(context)
    }

    /**
     * Sets both dates on the thread from the one value, which is also the time the threads are
     * sorted by.
     */
    private fun thread(name: String, updated: Long) = runBlocking {
        repository.threadDao.insertThread(ThreadData(0L, name, "home", Date(updated), Date(updated)))
    }

    /**
     * By default a message is VIEWED, stamped at 1 ms, has no action, is not an in-app message,
     * and is linked to no user message.
     */
    private fun message(thread: Long, type: MessageType, status: MessageStatus = MessageStatus.VIEWED, at: Long = 1,
                        action: String? = null, inApp: Boolean = false, userMessage: Long? = null) = runBlocking {
        repository.messageDao.insert(MessageData(thread_id = thread, type = type, status = status, timestamp = Date(at),
            action = action, show_in_app_message = inApp, original_user_message_id = userMessage))
    }

    @Test
    fun threadsListNewestOrOldestFirstWithUnreadFlagsAndGoWithTheirMessages() {
        val old = thread("Old", 1_000)
        val new = thread("New", 2_000)
        message(old, MessageType.ASSISTANT, MessageStatus.POSTED)
        message(new, MessageType.ASSISTANT, MessageStatus.VIEWED)
        message(new, MessageType.USER, MessageStatus.POSTED)
        val viewModel = ThreadViewModel(context as Application)

        val newest = viewModel.threads.awaitValue()
        // Old's POSTED assistant message makes it unread; New's POSTED user message does not,
        // since its assistant message is VIEWED.
        assertEquals(listOf("New" to false, "Old" to true), newest.map { it.thread.name to it.hasUnreadMessages })

        // The list reorders after the sort order changes, so the test waits for the new first
        // thread.
        viewModel.toggleSortOrder()
        assertEquals(SortOrder.OLDEST, viewModel.sortOrder.value)
        await { viewModel.threads.value!!.first().thread.name == "Old" }

        viewModel.deleteThread(newest.first().thread)
        await { viewModel.threads.value!!.size == 1 }
        // Deleting New removes its two messages, while Old keeps its one.
        assertEquals(0, runBlocking { repository.messageDao.getMessageCountForThread(new) })
        assertEquals(1, runBlocking { repository.messageDao.getMessageCountForThread(old) })
    }

    @Test
    fun messageQueriesFindPendingErrorsActionsAndInAppMessages() = runBlocking {
        val chat = thread("Chat @ 9:00 AM", 1)
        val dao = repository.messageDao
        message(chat, MessageType.LOADING, MessageStatus.PENDING, at = 1)
        message(chat, MessageType.LOADING, MessageStatus.PENDING, at = 5)
        val user = message(chat, MessageType.USER, at = 2)
        message(chat, MessageType.ERROR, at = 9)
        val error = message(chat, MessageType.ERROR, at = 3, userMessage = user)
        val acted = message(chat, MessageType.ASSISTANT, action = "qualadex://flashcard/1", at = 4, inApp = true)
        val action = message(chat, MessageType.ASSISTANT, action = "qualadex://topic/2", at = 6, inApp = true)
        message(chat, MessageType.ASSISTANT, action = "", at = 7)

        // Of the two pending loading messages, the one stamped at 5 is returned.
        assertEquals(5L, dao.getLastPendingMessageForThread(chat)!!.timestamp.time)
        // The error stamped at 9 is later in time, but the one returned is the error stamped at 3,
        // which was inserted after it and linked to the user message.
        assertEquals(error, dao.getLastErrorMessageForThread(chat)!!.id)
        assertEquals(user, dao.getLastErrorMessageForThread(chat)!!.original_user_message_id)

        // The message stamped at 6 wins over the one at 4; the message at 7, whose action is
        // empty, is passed over.
        assertEquals(action, dao.getLatestActionableMessageLiveData().awaitValue()!!.id)
        dao.updateActedStatus(action, true)
        // Once that message is marked as acted, the LiveData gives null instead of falling back to
        // the message stamped at 4.
        await { dao.getLatestActionableMessageLiveData().value == null }

        // In-app messages come out earliest first (4, then 6), and clearing each one's flag moves
        // on to the next, until none is left.
        assertEquals(acted, dao.getNextInAppMessage()!!.id)
        repository.clearInAppMessageFlag(acted)
        assertEquals(action, dao.getNextInAppMessage()!!.id)
        repository.clearInAppMessageFlag(action)
        assertNull(dao.getNextInAppMessage())
    }
}
