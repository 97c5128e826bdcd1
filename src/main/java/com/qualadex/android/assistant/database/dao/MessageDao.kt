/*
 * Room queries for the messages table. It covers inserts, deletes, updates to status, rating,
 * acted and the in-app flag, and per-thread lookups of the newest pending, error or
 * response-bearing message. The suspend functions run as one-off queries. The LiveData ones query
 * again whenever the messages table changes and emit the new result.
 */
package com.qualadex.android.assistant.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.qualadex.android.assistant.database.model.MessageData
import com.qualadex.android.assistant.database.model.MessageRating
import com.qualadex.android.assistant.database.model.MessageStatus

/**
 * Data access object for the messages table.
 */
@Dao
interface MessageDao {

    /**
     * A message whose id already exists replaces that row. The returned value is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(data: MessageData): Long

    /**
     * Emits the thread's messages oldest first, and again after every write to the table.
     */
    @Query("SELECT * FROM messages WHERE thread_id = :threadId ORDER BY timestamp ASC")
    fun getMessagesForThread(threadId: Long): LiveData<List<MessageData>>

    /**
     * Null when no message has that id.
     */
    @Query("SELECT * FROM messages WHERE id = :id LIMIT 1")
    suspend fun getMessageById(id: Long): MessageData?

    @Query("SELECT response_id FROM messages WHERE thread_id = :threadId AND response_id IS NOT NULL ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLastResponseIdForThread(threadId: Long): String?

    @Query("UPDATE messages SET status = :status WHERE id = :id")
    suspend fun updateMessageStatus(id: Long, status: MessageStatus)

    /**
     * Passing null clears a rating.
     */
    @Query("UPDATE messages SET rating = :rating WHERE id = :id")
    suspend fun updateMessageRating(id: Long, rating: MessageRating?)

    /**
     * Deleting an id with no row changes nothing.
     */
    @Query("DELETE FROM messages WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Matches the stored status text 'PENDING' exactly and returns the newest such message in the
     * thread.
     */
    @Query("SELECT * FROM messages WHERE thread_id = :threadId AND status = 'PENDING' ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLastPendingMessageForThread(threadId: Long): MessageData?

    @Query("SELECT * FROM messages WHERE thread_id = :threadId AND type = 'Error' AND original_user_message_id IS NOT NULL ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLastErrorMessageForThread(threadId: Long): MessageData?

    @Query("SELECT COUNT(*) FROM messages WHERE thread_id = :threadId")
    suspend fun getMessageCountForThread(threadId: Long): Int

    /**
     * Deletes by the entity's primary key; a message with no stored row changes nothing.
     */
    @Delete
    suspend fun delete(data: MessageData)

    /**
     * Type and status are compared as raw strings, so they must match the stored text exactly.
     */
    @Query("SELECT COUNT(*) FROM messages WHERE type = :type AND status = :status")
    fun getMessageCount(type: String, status: String): LiveData<Int?>

    /**
     * Picks the newest message with a non-empty action that has not been acted on, ordered by id
     * rather than timestamp.
     */
    @Query("SELECT * FROM messages WHERE `action` IS NOT NULL " +
           "AND `action` != '' AND `acted` = 0 ORDER BY id DESC LIMIT 1")
    /**
     * Emits null when no message qualifies.
     */
    fun getLatestActionableMessageLiveData(): LiveData<MessageData?>

    /**
     * Setting acted removes the message from the actionable query above.
     */
    @Query("UPDATE messages SET acted = :acted WHERE id = :id")
    suspend fun updateActedStatus(id: Long, acted: Boolean)

    /**
     * Returns the oldest message still flagged for in-app display, so messages come out in the
     * order they were stamped.
     */
    @Query("SELECT * FROM messages WHERE show_in_app_message = 1 ORDER BY timestamp ASC LIMIT 1")
    suspend fun getNextInAppMessage(): MessageData?

    @Query("UPDATE messages SET show_in_app_message = 0 WHERE id = :id")
    suspend fun clearInAppMessageFlag(id: Long)
}
