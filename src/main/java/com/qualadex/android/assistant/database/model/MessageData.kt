/*
 * Describes one row of the messages table as a Room entity, each belonging to a thread row through
 * thread_id, so deleting a thread deletes its messages. Only status, acted, response_id and rating
 * are var and can change after loading.
 */
package com.qualadex.android.assistant.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.qualadex.android.assistant.database.converter.DateConverter
import com.qualadex.android.assistant.database.converter.MessageRatingConverter
import com.qualadex.android.assistant.database.converter.MessageStatusConverter
import com.qualadex.android.assistant.database.converter.MessageTypeConverter
import com.qualadex.android.assistant.database.converter.SuggestionsConverter
import java.util.Date

/**
 * The composite index leads with thread_id, so lookups by thread ordered or filtered by timestamp
 * can use it; thread_id's own column index adds a separate single-column one.
 */
@Entity(
    tableName = "messages",
    foreignKeys = [ForeignKey(
        entity = ThreadData::class,
        parentColumns = ["id"],
        childColumns = ["thread_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index(value = ["thread_id", "timestamp"]), Index(value = ["type", "status"]), Index(value = ["show_in_app_message"]), Index(value = ["acted"])]
)
/**
 * Column defaults such as 'VIEWED' for status apply only to rows written without that column,
 * while objects built in Kotlin start with status NONE.
 */
@TypeConverters(MessageTypeConverter::class, SuggestionsConverter::class, MessageStatusConverter::class, MessageRatingConverter::class, DateConverter::class)
data class MessageData(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    @ColumnInfo(index = true) val thread_id: Long,
    val type: MessageType,
    val ai_event_id: Int? = null,
    val content: String? = null,
    val hint: String? = null,
    val title: String? = null,
    val action: String? = null,
    val show_notification: Boolean = false,
    val show_in_app_message: Boolean = false,
    val event_name: String? = null,
    @ColumnInfo(name = "status", defaultValue = "'VIEWED'") var status: MessageStatus = MessageStatus.NONE,
    @ColumnInfo(name = "suggestions", defaultValue = "NULL") val suggestions: List<String>? = null,
    @ColumnInfo(defaultValue = "0") var acted: Boolean = false,
    var response_id: String? = null,
    @ColumnInfo(name = "rating", defaultValue = "NULL") var rating: MessageRating? = null,
    val timestamp: Date = Date(),
    @ColumnInfo(index = true) val original_user_message_id: Long? = null
)
