/*
 * Stand-in for the Fentetec mobile SDK's entry point, which no registry serves: the members the
 * app's handlers call. A push it is handed is recorded and shown as a notification whose tap opens
 * the SDK's NotificationActivity; a new device token is kept.
 */
package com.fentetec.mobile.sdk

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.fentetec.mobile.sdk.internal.NotificationActivity
import com.fentetec.mobile.sdk.internal.c.AppComponents
import com.google.firebase.messaging.RemoteMessage

class FentetecMobile {

    fun handleNotification(remoteMessage: RemoteMessage) {
        val components = AppComponents.instance ?: return
        val context = components.context ?: return
        components.receivedNotifications.add(remoteMessage)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat.from(context).createNotificationChannel(
                NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val id = components.receivedNotifications.size
        val tap = Intent(context, NotificationActivity::class.java).putExtras(remoteMessage.toIntent())
        NotificationManagerCompat.from(context).notify(id, NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(remoteMessage.notification?.title ?: remoteMessage.data["title"])
            .setContentText(remoteMessage.notification?.body ?: remoteMessage.data["body"])
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, tap, PendingIntent.FLAG_IMMUTABLE))
            .build())
    }

    fun setDeviceToken(token: String) {
        AppComponents.instance?.deviceToken = token
    }

    private companion object {
        const val CHANNEL = "fentetec_messages"
    }
}
