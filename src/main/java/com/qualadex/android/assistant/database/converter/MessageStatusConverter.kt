/*
 * Stores MessageStatus in Room as its enum constant name and reads it back with valueOf, which
 * throws on unknown text.
 */
package com.qualadex.android.assistant.database.converter

import androidx.room.TypeConverter
import com.qualadex.android.assistant.database.model.MessageStatus

class MessageStatusConverter {
    @TypeConverter
    fun fromStatus(value: MessageStatus): String = value.name

    @TypeConverter
    fun toStatus(value: String): MessageStatus = MessageStatus.valueOf(value)
}
