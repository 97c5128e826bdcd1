/*
 * Holds one assistant event as the server sends it and as it is stored. The cursor constructor
 * reads the columns, getContentValues writes the same ones back, and projection names them for
 * queries. Field names double as JSON keys and column names. The filters column keeps raw JSON
 * text, which getParsedFilters decodes into a tree of EventFilter on each call.
 */
package com.qualadex.android.model

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.qualadex.android.annotation.Api
import com.qualadex.android.provider.DatabaseContract
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * An assistant prompt and when to ask it: on a user's own question (front_end_user_event), on an app
 * event (front_end_event, matched by name and filters), as a notification (notification_event) or
 * as a shortcut chip (shortcut_event).
 */
@Api(path = "ai_events")
class AiEventAsset : BaseAsset {

    @Expose var event_type: String? = null
    @Expose var event_name: String? = null
    @Expose var enabled: Boolean = false
    @Expose var visible: Boolean = false
    /**
     * The nullable Ints stay null when there is no value, while the Booleans default to false.
     */
    @Expose var repeat_count: Int? = null
    @Expose var free_user: Boolean = false
    @Expose var paid_user: Boolean = false
    @Expose var hour_of_day: Int? = null
    @Expose var delay_hours: Int? = null
    @Expose var show_in_app_message: Boolean = false
    @Expose var user_prompt: String? = null
    @Expose var assistant_prompt: String? = null
    @Expose var context: String? = null

    /**
     * The event's filters as JSON text (a list of [EventFilter]).
     */
    @Expose
    @SerializedName("filters")
    var filters: String? = null

    constructor() : super()

    constructor(cursor: Cursor) : super(cursor) {
        event_type = getString(cursor, "event_type")
        event_name = getString(cursor, "event_name")
        // getBoolean treats a missing column or NULL as false and any nonzero value as true.
        enabled = getBoolean(cursor, "enabled")
        visible = getBoolean(cursor, "visible")
        // Nullable columns go through getNullableInt so that NULL stays null rather than becoming
        // 0.
        repeat_count = getNullableInt(cursor, "repeat_count")
        free_user = getBoolean(cursor, "free_user")
        paid_user = getBoolean(cursor, "paid_user")
        hour_of_day = getNullableInt(cursor, "hour_of_day")
        delay_hours = getNullableInt(cursor, "delay_hours")
        show_in_app_message = getBoolean(cursor, "show_in_app_message")
        user_prompt = getString(cursor, "user_prompt")
        assistant_prompt = getString(cursor, "assistant_prompt")
        context = getString(cursor, "context")
        // getString gives null for a column the query did not request.
        filters = getString(cursor, "filters")
    }

    override fun getDatabaseUri(): Uri = DatabaseContract.AiEvents.CONTENT_URI

    override fun getContentValues(): ContentValues = super.getContentValues().apply {
        put("event_type", event_type)
        put("event_name", event_name)
        put("enabled", enabled)
        put("visible", visible)
        put("repeat_count", repeat_count)
        put("free_user", free_user)
        put("paid_user", paid_user)
        // A null Int is written as SQL NULL, which getNullableInt reads back as null.
        put("hour_of_day", hour_of_day)
        put("delay_hours", delay_hours)
        put("show_in_app_message", show_in_app_message)
        put("user_prompt", user_prompt)
        put("assistant_prompt", assistant_prompt)
        put("context", context)
        put("filters", filters)
    }

    /**
     * The filters, or null when there are none or they do not parse.
     */
    fun getParsedFilters(): List<EventFilter>? = filters?.let {
        // Decoded again on every call. Malformed JSON or a filter without an operator makes
        // runCatching return null for the whole list, while "[]" gives an empty list.
        runCatching { json.decodeFromString(ListSerializer(EventFilter.serializer()), it) }.getOrNull()
    }

    companion object {
        /**
         * ignoreUnknownKeys lets a filter object carry extra keys, which are dropped. A missing
         * property defaults to "" and missing filters to null.
         */
        private val json = Json { ignoreUnknownKeys = true }

        /**
         * Lists every column the cursor constructor reads; a shorter projection leaves the other
         * fields at their defaults.
         */
        @JvmField
        val projection = arrayOf(
            "id", "event_type", "event_name", "enabled", "visible", "repeat_count", "free_user", "paid_user",
            "hour_of_day", "delay_hours", "show_in_app_message", "user_prompt", "assistant_prompt", "context", "filters"
        )

        private fun getNullableInt(cursor: Cursor, column: String): Int? {
            // getColumnIndex returns -1 for a column the cursor lacks.
            val index = cursor.getColumnIndex(column)
            return if (index == -1 || cursor.isNull(index)) null else cursor.getInt(index)
        }

        /**
         * A condition on an event's properties: "and", "or" and "not" combine [filters]; "equals",
         * "not_equals" and "contains" compare [property] with [value].
         */
        @Serializable
        data class EventFilter(
            val operator: String,
            val filters: List<EventFilter>? = null,
            val property: String = "",
            val value: JsonElement? = null
        )
    }
}
