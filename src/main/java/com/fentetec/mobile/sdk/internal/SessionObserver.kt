/*
 * Starts a tracked session when the whole app process comes to the foreground, and ends it when
 * the process goes to the background.
 */
package com.fentetec.mobile.sdk.internal

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.fentetec.mobile.sdk.internal.c.SessionTracker

object SessionObserver : DefaultLifecycleObserver {
    lateinit var sessionTracker: SessionTracker

    fun register(
        tracker: SessionTracker,
    ) {
        this.sessionTracker = tracker

        // The tracker is stored before the observer is added, because adding it may call onStart
        // at once if the app is already in the foreground.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        sessionTracker.startSession()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        sessionTracker.endSession()
    }
}
