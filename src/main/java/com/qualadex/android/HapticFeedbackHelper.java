/*
 * Keeps one boolean in the default shared preferences under a single key, written by the setter
 * and read back by the getter.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * The user's haptic feedback setting (on until turned off).
 */
public final class HapticFeedbackHelper {

    private static final String KEY_HAPTIC_FEEDBACK = "pref_haptic_feedback";

    private HapticFeedbackHelper() {
    }

    public static void setHapticFeedbackSettings(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_HAPTIC_FEEDBACK, enabled).apply();
    }

    public static boolean isHapticFeedbackSettingsEnabled(Context context) {
        // True is the default, so a user who never touched the setting gets feedback.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_HAPTIC_FEEDBACK, true);
    }
}
