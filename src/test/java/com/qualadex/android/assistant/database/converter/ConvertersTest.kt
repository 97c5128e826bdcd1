/*
 * Checks the converters that turn message types, statuses, ratings, dates and suggestion lists
 * into stored values and back. Each test covers the round trip plus how the converter treats null,
 * letter case and text it cannot parse.
 */
package com.qualadex.android.assistant.database.converter

import com.qualadex.android.assistant.database.model.MessageRating
import com.qualadex.android.assistant.database.model.MessageStatus
import com.qualadex.android.assistant.database.model.MessageType
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ConvertersTest {

    @Test
    fun typesAreStoredByTheValuesTheDaoSqlMatches() {
        val converter = MessageTypeConverter()
        // A MessageType is stored by its value "Error", not by its enum name.
        assertEquals("Error", converter.fromType(MessageType.ERROR))
        assertEquals(MessageType.ERROR, converter.toType("Error"))
        // Only stored values are recognised: the enum name "ERROR" makes toType throw
        // NoSuchElementException.
        assertThrows(NoSuchElementException::class.java) { converter.toType("ERROR") }
    }

    @Test
    fun statusAndRatingAreStoredByName() {
        val status = MessageStatusConverter()
        // Status is stored by its enum name, unlike MessageType.
        assertEquals("PENDING", status.fromStatus(MessageStatus.PENDING))
        assertEquals(MessageStatus.VIEWED, status.toStatus("VIEWED"))
        // The name match is case-sensitive, so "Viewed" throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { status.toStatus("Viewed") }

        val rating = MessageRatingConverter()
        // A missing rating stays null in both directions.
        assertNull(rating.fromRating(null))
        assertNull(rating.toRating(null))
        assertEquals(MessageRating.THUMBS_DOWN, rating.toRating(rating.fromRating(MessageRating.THUMBS_DOWN)))
        // An empty string is not a rating and throws instead of becoming null.
        assertThrows(IllegalArgumentException::class.java) { rating.toRating("") }
    }

    @Test
    fun datesAreEpochMillisAndNullStaysNull() {
        // Dates are kept as epoch milliseconds exactly, including the trailing 123 ms.
        assertEquals(1_700_000_000_123L, DateConverter.toTimestamp(Date(1_700_000_000_123L)))
        // Zero maps to the epoch itself, not to null.
        assertEquals(Date(0L), DateConverter.toDate(0L))
        assertNull(DateConverter.toDate(null))
        assertNull(DateConverter.toTimestamp(null))
    }

    @Test
    fun suggestionsAreAJsonArrayAndNullStaysNull() {
        // An empty list is stored as "[]", which is distinct from the null that a missing list
        // gives.
        assertEquals("[]", SuggestionsConverter.fromSuggestionsList(emptyList()))
        assertEquals(emptyList<String>(), SuggestionsConverter.toSuggestionsList("[]"))
        // Items containing quotes survive the round trip, so the list is written as escaped JSON.
        assertEquals(listOf("a \"b\"", "c"), SuggestionsConverter.toSuggestionsList(SuggestionsConverter.fromSuggestionsList(listOf("a \"b\"", "c"))))
        assertNull(SuggestionsConverter.fromSuggestionsList(null))
        assertNull(SuggestionsConverter.toSuggestionsList(null))
        // Stored text that is not JSON throws SerializationException rather than giving an empty
        // list.
        assertThrows(SerializationException::class.java) { SuggestionsConverter.toSuggestionsList("not json") }
    }
}
