/*
 * Gives Room access to the threads table for inserting, listing in either time order, renaming,
 * touching timestamps and deleting. List queries return LiveData, which Room re-runs when the
 * tables they read change. Writes and single-row reads are suspend functions. Unread status is
 * derived per thread from the messages table.
 */
package com.qualadex.android.assistant.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.qualadex.android.assistant.database.model.MessageStatus
import com.qualadex.android.assistant.database.model.MessageType
import com.qualadex.android.assistant.database.model.ThreadData
import com.qualadex.android.assistant.database.model.ThreadWithUnreadStatus
import java.util.Date

@Dao
interface ThreadDao {
    /**
     * With REPLACE, inserting a thread whose id already exists replaces that row; the returned
     * Long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertThread(thread: ThreadData): Long

    @Query("SELECT * FROM threads ORDER BY lastUpdated DESC")
    fun getAllThreadsSortedByNewest(): LiveData<List<ThreadData>>

    @Query("SELECT * FROM threads ORDER BY lastUpdated ASC")
    fun getAllThreadsSortedByOldest(): LiveData<List<ThreadData>>

    @Transaction
    @Query(
        """
        SELECT t.*, EXISTS(
            SELECT 1 FROM messages m WHERE m.thread_id = t.id AND m.type = :type AND m.status = :status
        ) as hasUnreadMessages
        FROM threads t
        ORDER BY t.lastUpdated DESC
    """
    )
    /**
     * hasUnreadMessages is true when any message of the thread has the given type and status. By
     * default, an assistant message still in POSTED state counts as unread.
     */
    fun getAllThreadsWithUnreadStatusSortedByNewest(
        type: MessageType = MessageType.ASSISTANT,
        status: MessageStatus = MessageStatus.POSTED
    ): LiveData<List<ThreadWithUnreadStatus>>

    @Transaction
    @Query(
        """
        SELECT t.*, EXISTS(
            SELECT 1 FROM messages m WHERE m.thread_id = t.id AND m.type = :type AND m.status = :status
        ) as hasUnreadMessages
        FROM threads t
        ORDER BY t.lastUpdated ASC
    """
    )
    /**
     * This uses the same unread test as the newest-first variant, with the oldest threads listed
     * first.
     */
    fun getAllThreadsWithUnreadStatusSortedByOldest(
        type: MessageType = MessageType.ASSISTANT,
        status: MessageStatus = MessageStatus.POSTED
    ): LiveData<List<ThreadWithUnreadStatus>>

    @Query("UPDATE threads SET lastUpdated = :lastUpdated WHERE id = :threadId")
    suspend fun updateThreadTimestamp(threadId: Long, lastUpdated: Date)

    @Query("UPDATE threads SET name = :name, lastUpdated = :lastUpdated WHERE id = :threadId")
    suspend fun updateThreadNameAndTimestamp(threadId: Long, name: String, lastUpdated: Date)

    @Query("DELETE FROM threads WHERE id = :threadId")
    suspend fun deleteThread(threadId: Long)

    @Query("SELECT * FROM threads WHERE id = :threadId")
    suspend fun getThreadById(threadId: Long): ThreadData?

    @Query(
        "DELETE FROM threads WHERE id != :currentThreadId " +
                "AND id NOT IN (SELECT DISTINCT thread_id FROM messages WHERE type IN (:messageTypes))"
    )
    /**
     * Deletes every thread except currentThreadId that has no message of a listed type. For
     * example, with [ASSISTANT], a thread with no assistant messages is removed. An empty list
     * makes every other thread qualify.
     */
    suspend fun deleteEmptyThreadsExcept(currentThreadId: Long, messageTypes: List<MessageType>)

    /**
     * Returns the most recently updated thread in the scope, or null if the scope has none.
     */
    @Query("SELECT * FROM threads WHERE scope = :scope ORDER BY lastUpdated DESC LIMIT 1")
    suspend fun getLatestThreadForScope(scope: String): ThreadData?
}
