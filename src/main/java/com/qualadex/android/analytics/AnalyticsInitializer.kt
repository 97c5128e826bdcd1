package com.qualadex.android.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.startup.Initializer

/**
 * Starts the app's analytics with the process (androidx.startup): a session starts each time the app
 * comes to the foreground, that is when one of its screens starts while none is started (a screen
 * re-created for a configuration change starts none).
 */
class AnalyticsInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            private var started = 0
            private var changingConfigurations = false

            override fun onActivityStarted(activity: Activity) {
                // Post-increment, so the check sees the count before this start. Only the first
                // started screen counts, and not when it replaces one stopped for a configuration
                // change.
                if (started++ == 0 && !changingConfigurations) {
                    Analytics.startSession(activity)
                }
                // Cleared on every start, so the flag only bridges the stop and restart of a
                // re-created screen.
                changingConfigurations = false
            }

            override fun onActivityStopped(activity: Activity) {
                // Whether the stopping screen is being re-created, read by the next start.
                started--
                changingConfigurations = activity.isChangingConfigurations
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * No other initializer has to run first.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
