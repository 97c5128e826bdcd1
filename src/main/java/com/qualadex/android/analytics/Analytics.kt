package com.qualadex.android.analytics

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import com.qualadex.android.R
import com.qualadex.android.assistant.Mira
import com.qualadex.android.provider.DatabaseContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The app's analytics: events and screens go to the log (no analytics service is called) and events
 * on to the assistant ([Mira.trackEvent]), and the
 * custom dimensions the app reads back are counted on the device: 9 sessions (the app coming to the
 * foreground, [startSession]), 10 questions answered (the active user's answered states), 18
 * questions asked to the assistant.
 */
object Analytics {

    private const val TAG = "Analytics"
    private const val PREFERENCES = "analytics_dimensions"
    private const val DIMENSION_SESSION_COUNT = 9
    private const val DIMENSION_QUESTION_COUNT = 10

    /**
     * Always the application context, so keeping it here holds no screen. Each call that takes a
     * context refreshes it.
     */
    private var appContext: Context? = null

    @JvmStatic
    @JvmOverloads
    fun trackEvent(context: Context, event: String, properties: Map<String, Any?>? = null) {
        remember(context)
        // Null properties are logged as an empty map.
        Log.i(TAG, "event: $event ${properties ?: emptyMap<String, Any?>()}")
        // The assistant answers the events it has an entry for; its own error event goes no further.
        if (event != context.getString(R.string.event_mira_error)) {
            // Values are passed as strings, and a null value becomes the text "null".
            Mira.trackEvent(context, event, properties?.mapValues { it.value.toString() })
        }
    }

    @JvmStatic
    fun tagScreen(screen: String) {
        Log.i(TAG, "screen: $screen")
    }

    /**
     * Ends the screen visit that started at [startTime].
     */
    @JvmStatic
    fun flush(context: Context, startTime: Long) {
        remember(context)
        Log.i(TAG, "screen left after ${System.currentTimeMillis() - startTime} ms")
    }

    /**
     * Counts a session: the app came to the foreground.
     */
    @JvmStatic
    fun startSession(context: Context) {
        incrementCustomDimension(context, DIMENSION_SESSION_COUNT)
    }

    @JvmStatic
    fun incrementCustomDimension(context: Context, dimension: Int) {
        remember(context)
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // Counts are stored as text. A missing or unreadable value counts as 0, so the first call
        // stores 1.
        val count = (preferences.getString(dimension.toString(), null)?.toIntOrNull() ?: 0) + 1
        preferences.edit { putString(dimension.toString(), count.toString()) }
    }

    /**
     * The dimension's value, empty when it was never set (or no context has been seen yet).
     */
    @JvmStatic
    fun getLocalyticsDimension(dimension: Int): String {
        val context = appContext ?: return ""
        // The question count is never stored. It is counted on each read from flashcard states
        // whose correct is set.
        if (dimension == DIMENSION_QUESTION_COUNT) {
            // Empty when the query gives no cursor or no row.
            return context.contentResolver.query(
                DatabaseContract.FlashcardStates.CONTENT_URI, arrayOf("count(*)"), "correct IS NOT NULL", null, null
            )?.use { if (it.moveToFirst()) it.getInt(0).toString() else "" } ?: ""
        }
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(dimension.toString(), null) ?: ""
    }

    /**
     * Reads the dimension in the background and hands it to [callback] on the main thread.
     */
    @JvmStatic
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    fun getLocalyticsDimensionOffMainThread(dimension: Int, callback: (String?) -> Unit) {
        // Not tied to any screen's lifetime, so the callback runs even after the caller is gone.
        GlobalScope.launch(Dispatchers.IO) {
            val value = getLocalyticsDimension(dimension)
            withContext(Dispatchers.Main) { callback(value) }
        }
    }

    private fun remember(context: Context) {
        appContext = context.applicationContext
    }
}
