/*
 * Handles a tap on a notification: the launching intent goes to the shared tracking use case.
 */
package com.fentetec.mobile.sdk.internal

import android.app.Activity
import android.os.Bundle
import com.fentetec.mobile.sdk.internal.c.AppComponents

class NotificationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lazily create the shared components on first use
        if (AppComponents.instance == null) {
            AppComponents.instance = AppComponents()
        }
        val components = AppComponents.instance!!
        // If the use case is null, the intent is dropped without tracking.
        components.trackNotificationUseCase?.handleNotification(intent)
    }
}
