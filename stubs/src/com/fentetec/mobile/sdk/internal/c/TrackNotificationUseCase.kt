/*
 * Stand-in for the Fentetec mobile SDK's handling of a notification tap: the open is recorded and
 * the tap's intent (the push's data) is handed on to the app's launcher screen.
 */
package com.fentetec.mobile.sdk.internal.c

import android.content.Context
import android.content.Intent

class TrackNotificationUseCase(private val context: Context) {
    val openedNotifications = mutableListOf<String?>()

    fun handleNotification(intent: Intent) {
        openedNotifications.add(intent.getStringExtra("google.message_id"))
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        context.startActivity(launch.putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
