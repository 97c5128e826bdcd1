/*
 * Checks that a flashcard scope key is "flashcard_" followed by the card id, and that
 * isFlashcardScope accepts it while rejecting the home scope and event scopes.
 */
package com.qualadex.android.assistant.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScopeKeysTest {

    @Test
    fun flashcardScopesCarryTheCardIdAndAreToldApartFromHome() {
        assertEquals("flashcard_42", ScopeKeys.getFlashcardScope(42))
        assertTrue(ScopeKeys.isFlashcardScope(ScopeKeys.getFlashcardScope(42)))
        assertFalse(ScopeKeys.isFlashcardScope(ScopeKeys.HOME))
        // Event scopes share the underscore form but are not flashcard scopes.
        assertFalse(ScopeKeys.isFlashcardScope("event_7"))
    }
}
