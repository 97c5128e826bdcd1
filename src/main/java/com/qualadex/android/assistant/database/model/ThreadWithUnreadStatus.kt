package com.qualadex.android.assistant.database.model

import androidx.room.Embedded

/**
 * A thread with whether it holds an assistant message the user has not read.
 */
data class ThreadWithUnreadStatus(
    @Embedded val thread: ThreadData,
    val hasUnreadMessages: Boolean
)
