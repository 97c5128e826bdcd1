package com.qualadex.android;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * The app's notification channels and whether the user lets them through.
 */
public final class NotificationHelper {

    public static final String CHANNEL_ASSISTANT = "assistant";
    /**
     * The system stores channels by id. Renaming an id creates a new channel and leaves the user's
     * settings on the old one.
     */
    public static final String CHANNEL_GENERAL = "hlt_notification_channel_general";
    public static final String CHANNEL_STUDY_GOAL = "hlt_notification_channel_study_goal";

    private NotificationHelper() {
    }

    /**
     * Creates the assistant's channel if it is missing (from Android O on).
     */
    public static void createAssistantChannel(Context context) {
        createChannel(context, CHANNEL_ASSISTANT, R.string.notification_channel_assistant);
    }

    /**
     * Creates the question of the day's and the study reminder's channels if they are missing.
     */
    public static void createChannels(Context context) {
        createChannel(context, CHANNEL_GENERAL, R.string.notification_channel_general);
        createChannel(context, CHANNEL_STUDY_GOAL, R.string.notification_channel_study_goal);
    }

    private static void createChannel(Context context, String id, int name) {
        // Channels exist only from Android O on; below it this does nothing. Creating an existing
        // id keeps the user's importance and updates only the name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, context.getString(name), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManagerCompat.from(context).createNotificationChannel(channel);
        }
    }

    /**
     * Asks for notifications: the permission while the app lacks it (from Android 13 on), else the
     * system settings of the given channel, or of the app's notifications as a whole when there is none.
     */
    public static void startNotificationsRequest(Activity activity, @Nullable String channelId) {
        // The channel settings screen can only show a channel that exists, so the channels are
        // created first.
        createChannels(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // 82 is the request code the activity receives back with the permission result.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 82);
            // The settings screen does not open on this call. It opens only on a later call, once
            // the permission is granted.
            return;
        }
        // When the app's notifications are off, the app screen opens instead of the channel
        // screen, because they must be switched on there first.
        Intent intent = channelId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && areNotificationsEnabled(activity)
                ? new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
                : new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // Both settings actions read this extra to know which app to show.
        activity.startActivity(intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isAssistantChannelEnabled(Context context) {
        return isChannelEnabled(context, CHANNEL_ASSISTANT);
    }

    public static boolean isGeneralChannelEnabled(Context context) {
        return isChannelEnabled(context, CHANNEL_GENERAL);
    }

    public static boolean isStudyGoalChannelEnabled(Context context) {
        return isChannelEnabled(context, CHANNEL_STUDY_GOAL);
    }

    /**
     * Whether notifications are on for the app and the user has not turned the channel off.
     */
    private static boolean isChannelEnabled(Context context, String id) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // The app-wide switch overrides every channel.
        if (!manager.areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = manager.getNotificationChannel(id);
            // A channel not yet created counts as enabled, so checks made before createChannels do
            // not report it off.
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }
}
