package com.qualadex.android.assistant.database.model

/**
 * Kind of a chat row. The value is what the messages table stores (the DAO's SQL matches 'Error').
 */
enum class MessageType(val value: String) {
    /**
     * The value string, not the constant name, is stored and matched, so changing a string changes
     * stored data.
     */
    USER("User"),
    ASSISTANT("Assistant"),
    CONTEXT("Context"),
    LOADING("Loading"),
    ERROR("Error")
}
