package com.qualadex.android.assistant.ui.model

import com.qualadex.android.assistant.database.model.ThreadData

/**
 * A thread as the history list shows it: with whether it holds unread messages and is the open one.
 */
data class ThreadUiModel(
    val thread: ThreadData,
    val hasUnreadMessages: Boolean,
    val isSelected: Boolean
)
