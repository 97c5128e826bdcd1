package com.qualadex.android.assistant.util

import kotlin.jvm.JvmStatic

/**
 * Constants and helpers for message scopes.
 *
 * A "scope" string tells what kind of content a Mira message is tied to.
 */
object ScopeKeys {

    // For messages that are not tied to a flashcard.
    @JvmField
    val HOME = "home"

    // Flashcard scopes are formatted as: flashcard_<id>.
    private const val FLASHCARD_PREFIX = "flashcard_"

    /**
     * Builds the scope string for a flashcard.
     */
    @JvmStatic
    fun getFlashcardScope(cardId: Int): String {
        // Card 42 gives "flashcard_42"; negative ids yield "flashcard_-5".
        return FLASHCARD_PREFIX + cardId
    }

    /**
     * Checks if a scope string belongs to a flashcard.
     */
    @JvmStatic
    fun isFlashcardScope(scope: String): Boolean {
        // Only checks the prefix, so "flashcard_" alone or "flashcard_abc" also counts.
        return scope.startsWith(FLASHCARD_PREFIX)
    }
}
