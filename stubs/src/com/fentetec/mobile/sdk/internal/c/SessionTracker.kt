/*
 * Stand-in for the Fentetec mobile SDK's session tracker: a session runs while the app is in the
 * foreground; ended sessions are kept as their start and end times.
 */
package com.fentetec.mobile.sdk.internal.c

class SessionTracker {
    var sessionStartedAt: Long? = null
        private set
    val endedSessions = mutableListOf<LongRange>()

    fun startSession() {
        sessionStartedAt = System.currentTimeMillis()
    }

    fun endSession() {
        sessionStartedAt?.let { endedSessions.add(it..System.currentTimeMillis()) }
        sessionStartedAt = null
    }
}
