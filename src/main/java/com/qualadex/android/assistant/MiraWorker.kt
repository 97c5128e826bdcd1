/*
 * A background job for one assistant notification event. It reads the event id from the input and
 * makes sure the assistant is set up. It then gives up quietly when the assistant is unavailable,
 * the event is not valid, or notifications are turned off. Otherwise it loads the event and finds
 * or creates the thread for its scope. It asks the event's question, continuing from that thread's
 * last response, then stores the structured reply as a posted assistant message. Last it counts
 * that message for the event and posts a notification.
 */
package com.qualadex.android.assistant

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.qualadex.android.NotificationHelper
import com.qualadex.android.assistant.database.MiraRepository
import com.qualadex.android.assistant.database.model.MessageData
import com.qualadex.android.assistant.database.model.MessageStatus
import com.qualadex.android.assistant.database.model.MessageType

/**
 * Runs a notification event (input "notification_id", the event's id): asks its question in the
 * event's thread, stores the answer as a message to notify about, and posts the notification
 * under the event's id.
 */
class MiraWorker(context: Context, parameters: WorkerParameters) : CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        val context = applicationContext
        // Missing input reads as 0, which then has to pass isNotificationValidById like any other
        // id.
        val notificationId = inputData.getInt("notification_id", 0)
        // The process may have started just for this work.
        if (!Mira.isAvailable()) {
            Mira.initialize(context)
        }
        // These cases return success, so the work is not retried. Only a missing or invalid reply,
        // or a failed insert, returns failure.
        if (!Mira.isAvailable() || !Mira.isNotificationValidById(notificationId) || !Mira.isNotificationsEnabled(context)) {
            return Result.success()
        }
        val repository = MiraRepository(context)
        val event = repository.loadAiEventAssetById(notificationId) ?: return Result.success()
        // The scope is per event (event 7 gives "event_7"), so every run for the same event reuses
        // one thread.
        val thread = repository.getOrCreateThreadForScope("event_${event.id}")
        // Null on the first run for the thread; otherwise the newest stored response id, so the
        // question continues that conversation.
        val lastResponseId = repository.messageDao.getLastResponseIdForThread(thread.id)
        val job = Mira.askQuestionTask(context, event, null, lastResponseId)
        // A job with no structured response, or one that fails isValid, ends as failure before
        // anything is stored.
        val response = job.structured_response?.takeIf { it.isValid() } ?: return Result.failure()

        val message = MessageData(
            thread_id = thread.id,
            type = MessageType.ASSISTANT,
            ai_event_id = event.id,
            content = response.content,
            hint = response.hint,
            title = response.title,
            action = response.action,
            show_notification = true,
            show_in_app_message = event.show_in_app_message,
            event_name = event.event_name,
            status = MessageStatus.POSTED,
            suggestions = response.suggestions,
            response_id = job.response_id
        )
        // A null result from the insert stops the work before the count is raised or a
        // notification is posted.
        repository.insertMessageAndUpdateThread(message) ?: return Result.failure()
        repository.incrementMessageIdCount(event.id)
        // The notification text uses the reply's hint and falls back to its content when the hint
        // is null.
        notify(context, event.id, response.title, response.hint ?: response.content)
        return Result.success()
    }

    private fun notify(context: Context, id: Int, title: String?, text: String?) {
        // On Android 13 and later, without the POST_NOTIFICATIONS grant, the message stays stored
        // but no notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Android 8 and later only show a notification on a channel that exists, so the channel is
        // created first.
        NotificationHelper.createAssistantChannel(context)
        // Null when the package has no launcher activity; the notification is then posted without
        // a tap action.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val notification = NotificationCompat.Builder(context, NotificationHelper.CHANNEL_ASSISTANT)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(text?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT).toString().trim() })
            .setAutoCancel(true)
            .apply {
                if (launch != null) {
                    // Using the event id as request code keeps one pending intent per event
                    // instead of all events sharing one. FLAG_IMMUTABLE is required on Android 12
                    // and later.
                    setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_IMMUTABLE))
                }
            }
            .build()
        // The notification id is the event id, so a later run for the same event replaces the
        // earlier notification.
        NotificationManagerCompat.from(context).notify(id, notification)
    }
}
