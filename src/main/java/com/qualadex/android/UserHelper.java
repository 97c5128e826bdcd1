package com.qualadex.android;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Which user is signed in on this device (0 for none).
 */
public final class UserHelper {

    private static final String KEY_ACTIVE_USER = "key_active_user_id";

    private UserHelper() {
    }

    public static int getActiveUser(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_ACTIVE_USER, 0);
    }

    public static void setActiveUser(Context context, int userId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_ACTIVE_USER, userId).apply();
    }
}
