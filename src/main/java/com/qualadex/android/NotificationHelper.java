package com.qualadex.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

/**
 * The app's notification channels and whether the user lets them through.
 */
public final class NotificationHelper {

    public static final String CHANNEL_ASSISTANT = "assistant";

    private NotificationHelper() {
    }

    /**
     * Creates the assistant's channel if it is missing (from Android O on).
     */
    public static void createAssistantChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ASSISTANT,
                    context.getString(R.string.notification_channel_assistant), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManagerCompat.from(context).createNotificationChannel(channel);
        }
    }

    /**
     * Whether notifications are on for the app and the user has not turned the assistant's channel off.
     */
    public static boolean isAssistantChannelEnabled(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (!manager.areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = manager.getNotificationChannel(CHANNEL_ASSISTANT);
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }
}
