package com.qualadex.android.assistant.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.qualadex.android.assistant.database.model.MessageData;
import com.qualadex.android.assistant.database.model.MessageRating;
import com.qualadex.android.assistant.database.model.MessageStatus;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data access object for the messages table.
 */
@Dao
public interface MessageDao {

    /**
     * REPLACE deletes and reinserts a row with the same primary key, so an insert with an existing
     * id overwrites the whole message.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Object insert(@NotNull MessageData message, @NotNull Continuation<? super Long> $completion);

    @Query("SELECT * FROM messages WHERE thread_id = :threadId ORDER BY timestamp ASC")
    LiveData<List<MessageData>> getMessagesForThread(long threadId);

    @Query("SELECT * FROM messages WHERE id = :id LIMIT 1")
    Object getMessageById(long id, @NotNull Continuation<? super MessageData> $completion);

    /**
     * Skips rows without a response id, so the newest message that has one wins even if later
     * messages lack it.
     */
    @Query("SELECT response_id FROM messages WHERE thread_id = :threadId AND response_id IS NOT NULL ORDER BY timestamp DESC LIMIT 1")
    Object getLastResponseIdForThread(long threadId, @NotNull Continuation<? super String> $completion);

    @Query("UPDATE messages SET status = :status WHERE id = :id")
    Object updateMessageStatus(long id, @NotNull MessageStatus status,
                               @NotNull Continuation<? super Unit> $completion);

    @Query("UPDATE messages SET rating = :rating WHERE id = :id")
    Object updateMessageRating(long id, @Nullable MessageRating rating,
                               @NotNull Continuation<? super Unit> $completion);

    @Query("DELETE FROM messages WHERE id = :messageId")
    Object deleteById(long messageId, @NotNull Continuation<? super Unit> $completion);

    /**
     * The status literal must match the stored enum name exactly, since statuses are compared as
     * text.
     */
    @Query("SELECT * FROM messages WHERE thread_id = :threadId AND status = 'PENDING' ORDER BY timestamp DESC LIMIT 1")
    Object getLastPendingMessageForThread(long threadId, @NotNull Continuation<? super MessageData> $completion);

    /**
     * Only error rows linked to a user message qualify; the type literal is case-sensitive.
     */
    @Query("SELECT * FROM messages WHERE thread_id = :threadId AND type = 'Error' AND original_user_message_id IS NOT NULL ORDER BY timestamp DESC LIMIT 1")
    Object getLastErrorMessageForThread(long threadId, @NotNull Continuation<? super MessageData> $completion);

    @Query("SELECT COUNT(*) FROM messages WHERE thread_id = :threadId")
    Object getMessageCountForThread(long threadId, @NotNull Continuation<? super Integer> $completion);

    @Delete
    Object delete(@NotNull MessageData message, @NotNull Continuation<? super Unit> $completion);

    @Query("SELECT COUNT(*) FROM messages WHERE type = :type AND status = :status")
    @NotNull LiveData<Integer> getMessageCount(@NotNull String type, @NotNull String status);

    /**
     * Ordered by id rather than timestamp, so the most recently inserted actionable message is
     * returned.
     */
    @Query("SELECT * FROM messages WHERE `action` IS NOT NULL " +
           "AND `action` != '' AND `acted` = 0 ORDER BY id DESC LIMIT 1")
    @NotNull LiveData<@Nullable MessageData> getLatestActionableMessageLiveData();

    @Query("UPDATE messages SET acted = :acted WHERE id = :id")
    Object updateActedStatus(long id, boolean acted, @NotNull Continuation<? super Unit> $completion);

    /**
     * Returns the oldest flagged message; clearInAppMessageFlag must be called afterwards or the
     * same message comes back each time.
     */
    @Query("SELECT * FROM messages WHERE show_in_app_message = 1 ORDER BY timestamp ASC LIMIT 1")
    Object getNextInAppMessage(@NotNull Continuation<? super MessageData> $completion);

    @Query("UPDATE messages SET show_in_app_message = 0 WHERE id = :messageId")
    Object clearInAppMessageFlag(long messageId, @NotNull Continuation<? super Unit> $completion);
}
