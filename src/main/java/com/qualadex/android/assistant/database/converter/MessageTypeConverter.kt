/*
 * Stores MessageType in Room as its value string; reading picks the first entry with that value
 * and throws if none matches.
 */
package com.qualadex.android.assistant.database.converter

import androidx.room.TypeConverter
import com.qualadex.android.assistant.database.model.MessageType

class MessageTypeConverter {
    @TypeConverter
    fun fromType(type: MessageType): String = type.value

    @TypeConverter
    fun toType(value: String): MessageType = MessageType.entries.first { it.value == value }
}
