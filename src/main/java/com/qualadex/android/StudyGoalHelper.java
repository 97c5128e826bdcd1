package com.qualadex.android;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * The user's study goal: how many questions a day they mean to answer (product var
 * "study_goal_questions_per_day", 20 when the server sets none), and the daily reminder of it.
 */
public final class StudyGoalHelper {

    private static final String KEY_STUDY_GOAL = "study_goal_questions_per_day";
    private static final String KEY_NOTIFICATION_HOUR = "pref_study_goal_notification_hour";
    private static final String KEY_NOTIFICATION_MINUTE = "pref_study_goal_notification_minute";
    private static final String WORK_STUDY_GOAL_REMINDER = "study_goal_reminder";

    private StudyGoalHelper() {
    }

    public static int getUserStudyGoal(Context context) {
        // The float var is truncated, for example 12.9 becomes 12.
        return (int) AssetHelper.loadProductVar(context, KEY_STUDY_GOAL, 20f);
    }

    /**
     * The study goal as the product sets it, or null when it sets none (no reminder is offered then).
     */
    @Nullable
    public static String getStudyGoalConfig(Context context) {
        // Unlike getUserStudyGoal, there is no default here, so an unset var can be told apart.
        return AssetHelper.loadProductVar(context, KEY_STUDY_GOAL, (String) null);
    }

    /**
     * Today at the reminder's time (7pm until the user picks one).
     */
    @NonNull
    public static Calendar getNotificationTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Calendar calendar = Calendar.getInstance();
        // The stored hour is on the 0–23 clock; the default is 19.
        calendar.set(Calendar.HOUR_OF_DAY, preferences.getInt(KEY_NOTIFICATION_HOUR, 19));
        calendar.set(Calendar.MINUTE, preferences.getInt(KEY_NOTIFICATION_MINUTE, 0));
        // Seconds and milliseconds are cleared so the time compares cleanly with now.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static void setNotificationTime(Context context, int hour, int minute) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(KEY_NOTIFICATION_HOUR, hour)
                .putInt(KEY_NOTIFICATION_MINUTE, minute)
                .apply();
    }

    /**
     * Schedules the daily reminder at its time, from its next occurrence on, in place of the earlier one.
     */
    public static void schedulePushNotification(Context context) {
        Calendar next = getNotificationTime(context);
        long now = System.currentTimeMillis();
        // If today's time has passed or is now, the first run moves to tomorrow. For example, at
        // 20:30 with 19:00 set, the delay is 22.5 hours.
        if (next.getTimeInMillis() <= now) {
            // DAY_OF_YEAR rolls over into the next month or year.
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Periodic work runs once in each one-day period, not at an exact clock time.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(ReminderWorker.class, 1, TimeUnit.DAYS)
                .setInitialDelay(next.getTimeInMillis() - now, TimeUnit.MILLISECONDS)
                .build();
        // Replacing the queued work makes a new time take effect. Keeping the existing work would
        // keep the old delay.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_STUDY_GOAL_REMINDER,
                ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, request);
    }

    /**
     * Posts the reminder on the study goal channel, while the product has a study goal and the user lets
     * the channel through.
     */
    public static class ReminderWorker extends Worker {

        public ReminderWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
            super(context, parameters);
        }

        @NonNull
        @Override
        public Result doWork() {
            Context context = getApplicationContext();
            // Skipping still returns success, so the schedule continues and nothing is retried.
            if (getStudyGoalConfig(context) == null || !NotificationHelper.isStudyGoalChannelEnabled(context)
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return Result.success();
            }
            // A missing channel counts as enabled above, so it is created here before posting.
            NotificationHelper.createChannels(context);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The id is fixed from the work name, so a new reminder replaces an unread one instead
            // of stacking.
            NotificationManagerCompat.from(context).notify(WORK_STUDY_GOAL_REMINDER.hashCode(),
                    new NotificationCompat.Builder(context, NotificationHelper.CHANNEL_STUDY_GOAL)
                            .setSmallIcon(android.R.drawable.ic_dialog_info)
                            .setContentTitle(context.getString(R.string.study_goal_reminder_title))
                            .setContentText(context.getString(R.string.study_goal_reminder_text, getUserStudyGoal(context)))
                            .setAutoCancel(true)
                            .setContentIntent(launch == null ? null
                                    : PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
                            .build());
            return Result.success();
        }
    }
}
