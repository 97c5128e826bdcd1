package com.qualadex.android.model;

import android.content.Context;

/**
 * The statuses a category state can have (category_states.category_status_id).
 */
public final class CategoryStatus {

    private static final CategoryStatus INSTANCE = new CategoryStatus();

    /**
     * Status id 1 marks a completed category state.
     */
    public final int completed = 1;

    private CategoryStatus() {
    }

    /**
     * The context is not consulted; every call returns the one shared instance.
     */
    public static CategoryStatus getInstance(Context context) {
        return INSTANCE;
    }
}
