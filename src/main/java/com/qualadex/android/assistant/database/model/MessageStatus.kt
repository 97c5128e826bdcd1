package com.qualadex.android.assistant.database.model

/**
 * Read state of a message, stored by name: POSTED is unread, VIEWED read, PENDING awaiting an answer.
 */
enum class MessageStatus {
    /**
     * The status is kept by name, so renaming a constant changes what is stored.
     */
    NONE,
    POSTED,
    VIEWED,
    PENDING
}
