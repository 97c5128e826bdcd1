/*
 * Stand-in for the Fentetec mobile SDK's start at process start (an androidx.startup initializer
 * named in the manifest): it sets up the SDK's components and starts tracking sessions.
 */
package com.fentetec.mobile.sdk

import android.content.Context
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.startup.Initializer
import com.fentetec.mobile.sdk.internal.SessionObserver
import com.fentetec.mobile.sdk.internal.c.AppComponents
import com.fentetec.mobile.sdk.internal.c.TrackNotificationUseCase

class FentetecInitializer : Initializer<AppComponents> {

    override fun create(context: Context): AppComponents {
        val components = AppComponents.instance ?: AppComponents()
        components.context = context.applicationContext
        components.trackNotificationUseCase = TrackNotificationUseCase(context.applicationContext)
        AppComponents.instance = components
        SessionObserver.register(components.sessionTracker)
        return components
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(ProcessLifecycleInitializer::class.java)
}
