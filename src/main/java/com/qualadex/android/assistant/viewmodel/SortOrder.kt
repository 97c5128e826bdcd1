package com.qualadex.android.assistant.viewmodel

/**
 * The order of the thread history.
 */
enum class SortOrder {
    /**
     * There are only two orders; the DAO offers each thread query newest-first and oldest-first.
     */
    NEWEST,
    OLDEST
}
