/*
 * Receives Firebase Cloud Messaging callbacks and hands each incoming message and each new
 * registration token to the service's FentetecMobile instance.
 */
package com.fentetec.mobile.sdk.internal

import androidx.annotation.VisibleForTesting
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fentetec.mobile.sdk.FentetecMobile

class FcmService : FirebaseMessagingService() {

    /**
     * This can be replaced so tests can observe the forwarded calls.
     */
    @VisibleForTesting
    internal var fentetecMobile = FentetecMobile()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        fentetecMobile.handleNotification(remoteMessage)
    }

    override fun onNewToken(token: String) {
        fentetecMobile.setDeviceToken(token)
    }
}
