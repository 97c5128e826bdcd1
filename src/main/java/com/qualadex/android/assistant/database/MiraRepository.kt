package com.qualadex.android.assistant.database

import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import androidx.preference.PreferenceManager
import androidx.room.withTransaction
import com.qualadex.android.Debug
import com.qualadex.android.assistant.Mira
import com.qualadex.android.assistant.database.dao.MessageDao
import com.qualadex.android.assistant.database.dao.ThreadDao
import com.qualadex.android.assistant.database.model.MessageData
import com.qualadex.android.assistant.database.model.MessageType
import com.qualadex.android.assistant.database.model.ThreadData
import com.qualadex.android.model.AiEventAsset
import com.qualadex.android.provider.DatabaseContract
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MiraRepository(private val context: Context) {

    private val database: MiraDatabase
    val messageDao: MessageDao
    val threadDao: ThreadDao

    init {
        // The application context is used so the database does not hold a reference to a
        // shorter-lived context.
        database = MiraDatabase.getDatabase(context.applicationContext)
        messageDao = database.messageDao()
        threadDao = database.threadDao()
    }

    // --- Thread Operations ---

    // Get the latest thread for a specific scope or create a new one
    suspend fun getOrCreateThreadForScope(scope: String): ThreadData {
        // Falls back to creating a fresh thread only when no thread exists for this scope.
        return threadDao.getLatestThreadForScope(scope) ?: createNewThread(scope)
    }

    // Delete threads without user or assistant messages, except the active one
    suspend fun cleanupStaleEmptyThreads(activeThreadId: Long) {
        // Threads containing only other message types, such as errors, count as empty and are
        // deleted.
        val typesToConsider = listOf(MessageType.USER, MessageType.ASSISTANT)
        threadDao.deleteEmptyThreadsExcept(activeThreadId, typesToConsider)
    }

    // Create a new thread for a specific scope
    suspend fun createNewThread(scope: String): ThreadData {
        val now = Date()
        // The format uses the device locale, so a thread created at 14:05 gets a name like "Chat @
        // 2:05 PM".
        val formattedTime = SimpleDateFormat("h:mm a", Locale.getDefault()).format(now)
        val defaultName = "Chat @ $formattedTime"
        val newThread = ThreadData(
            name = defaultName,
            scope = scope,
            timestamp = now,
            created_at = now
        )
        // The inserted row id is copied onto the returned object so callers can reference the new
        // thread without reloading it.
        val newId = threadDao.insertThread(newThread)
        newThread.id = newId
        return newThread
    }

    // Update thread name and timestamp
    suspend fun updateThreadName(threadId: Long, newName: String) {
        // Skips the update when the thread no longer exists, so a rename never targets a missing
        // row.
        threadDao.getThreadById(threadId) ?: return // Thread not found
        threadDao.updateThreadNameAndTimestamp(threadId, newName, Date())
    }

    // Get a specific thread by its ID
    suspend fun getThreadById(threadId: Long): ThreadData? {
        return threadDao.getThreadById(threadId)
    }

    // --- Message Operations ---

    // Get the last error message of a thread
    suspend fun getLastErrorMessageForThread(threadId: Long): MessageData? {
        return messageDao.getLastErrorMessageForThread(threadId)
    }

    // Get a specific message by its ID
    suspend fun getMessageById(messageId: Long): MessageData? {
        return messageDao.getMessageById(messageId)
    }

    // Inserts a single message and updates the thread's name (if appropriate) and timestamp within a transaction.
    suspend fun insertMessageAndUpdateThread(messageData: MessageData): Long? = database.withTransaction { // Return Long? to signal potential failure
        try {
            // First check if thread exists and save this value
            val thread = threadDao.getThreadById(messageData.thread_id)
            
            // If thread doesn't exist, return null instead of crashing
            if (thread == null) {
                // A missing thread yields null before anything is written, so no orphan message is
                // inserted.
                return@withTransaction null
            }
            
            // Insert the message, saving its ID
            val messageId = messageDao.insert(messageData)
            
            // Update thread properties based on saved values
            val aiGeneratedTitle = messageData.title
            // Only threads still carrying the default name built in createNewThread (which starts
            // "Chat @") are renamed, so a title set by the user or by an earlier message is never
            // overwritten. A null or blank title only bumps the timestamp.
            if (thread.name.startsWith("Chat @") && aiGeneratedTitle != null && aiGeneratedTitle.isNotBlank()) {
                threadDao.updateThreadNameAndTimestamp(messageData.thread_id, aiGeneratedTitle, messageData.timestamp)
            } else {
                threadDao.updateThreadTimestamp(messageData.thread_id, messageData.timestamp)
            }
            
            // Return the saved ID *after* thread update succeeds
            messageId
        } catch (e: SQLiteConstraintException) {
            // If a constraint fails, return null
            Debug.v("Failed to insert message due to foreign key constraint. Thread likely deleted.", e)
            // A constraint failure, such as the thread being deleted between the lookup and the
            // insert, is reported as null rather than thrown. Callers must treat null as "not
            // saved".
            null
        }
    }

    // Get the singular next message to be displayed
    suspend fun getNextInAppMessage(): MessageData? {
        return messageDao.getNextInAppMessage()
    }

    // Clear the in-app message flag for the currently displayed message
    suspend fun clearInAppMessageFlag(messageId: Long) {
        messageDao.clearInAppMessageFlag(messageId)
    }

    // --- In-App Change Request Limit Tracking ---

    // Get the current count of change requests for a message ID
    fun getMessageIdCount(messageId: Int): Int {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Counts are stored per message id and default to 0 when none has been recorded.
        return prefs.getInt("assistant_message_count_$messageId", 0)
    }

    // Increment the count of change requests for a message ID
    fun incrementMessageIdCount(messageId: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        // Read and write are not atomic. Two concurrent increments for the same messageId can both
        // read the same count and store the same value, losing one increment.
        val newCount = getMessageIdCount(messageId) + 1
        editor.putInt("assistant_message_count_$messageId", newCount)
        editor.apply()
    }

    // Load a single enabled AI event asset by its ID
    suspend fun loadAiEventAssetById(id: Int): AiEventAsset? = withContext(Dispatchers.IO) {
        // Previewers see assets regardless of the visible flag
        val visibleClause = if (Mira.userAsset?.isPreviewer() == true) {
            ""
        } else {
            " AND visible = 1"
        }
        // The id is bound as a selection argument. Only the fixed visibility clause is
        // concatenated, so no caller input reaches the SQL text.
        val selection = "id = ? AND enabled = 1$visibleClause"

        // The query can return a null cursor, which makes the whole function return null.
        val cursor = context.contentResolver.query(
            DatabaseContract.AiEvents.CONTENT_URI,
            AiEventAsset.projection,
            selection,
            arrayOf(id.toString()),
            null
        )

        cursor?.use { 
            // Only the first matching row is used. If the asset is missing, disabled, or hidden,
            // the result is null.
            if (it.moveToFirst()) {
                AiEventAsset(it)
            } else {
                null
            }
        }
    }

    fun loadAiEventAssets(eventType: String): List<AiEventAsset> {
        val items = ArrayList<AiEventAsset>()

        // Previewers see assets regardless of the visible flag
        val visibleClause = if (Mira.userAsset?.isPreviewer() == true) {
            ""
        } else {
            " AND visible = 1"
        }
        val selection = "event_type = ? AND enabled = 1$visibleClause"

        val cursor = context.contentResolver.query(
            DatabaseContract.AiEvents.CONTENT_URI,
            AiEventAsset.projection,
            selection,
            arrayOf(eventType),
            null
        )

        // A null cursor produces an empty list, not an error.
        cursor?.use {
            while (it.moveToNext()) {
                items.add(AiEventAsset(it))
            }
        }

        return items
    }


}
