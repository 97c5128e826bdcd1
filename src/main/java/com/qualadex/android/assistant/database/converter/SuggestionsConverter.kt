/*
 * Turns a nullable list of strings into a JSON array string for Room and back, passing null
 * through unchanged both ways.
 */
package com.qualadex.android.assistant.database.converter

import androidx.room.TypeConverter
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.jvm.JvmStatic

object SuggestionsConverter {
    private val json = Json {
        ignoreUnknownKeys = true
    }

    @JvmStatic
    @TypeConverter
    fun fromSuggestionsList(list: List<String>?): String? {
        return list?.let { 
            json.encodeToString(it)
        }
    }

    @JvmStatic
    @TypeConverter
    fun toSuggestionsList(jsonString: String?): List<String>? {
        return jsonString?.let {
            // Throws a serialization exception if the stored text is not a JSON array of strings.
            json.decodeFromString(ListSerializer(String.serializer()), it)
        }
    }
}
