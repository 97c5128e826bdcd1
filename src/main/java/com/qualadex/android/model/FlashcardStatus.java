package com.qualadex.android.model;

import android.content.Context;

/**
 * The colour statuses a flashcard state can have (flashcard_states.flashcard_status_id): red for a
 * question the user missed, yellow for one to review, green for one the user knows.
 */
public final class FlashcardStatus {

    private static final FlashcardStatus INSTANCE = new FlashcardStatus();

    /**
     * These values match flashcard_states.flashcard_status_id.
     */
    public final int red = 1;
    public final int yellow = 2;
    public final int green = 3;

    private FlashcardStatus() {
    }

    /**
     * The context is not used. Every call returns the same shared instance.
     */
    public static FlashcardStatus getInstance(Context context) {
        return INSTANCE;
    }
}
