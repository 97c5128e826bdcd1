/*
 * Stand-in for the Fentetec mobile SDK's component holder: what the SDK keeps for the process (the
 * app context, the device token, the pushes received, the session tracker).
 */
package com.fentetec.mobile.sdk.internal.c

import android.content.Context
import com.google.firebase.messaging.RemoteMessage

class AppComponents {
    var context: Context? = null
    var deviceToken: String? = null
    val receivedNotifications = mutableListOf<RemoteMessage>()
    val sessionTracker = SessionTracker()
    var trackNotificationUseCase: TrackNotificationUseCase? = null

    companion object {
        @JvmStatic
        var instance: AppComponents? = null
    }
}
