/*
 * Holds the success flag of an operation and an optional message, which defaults to null.
 */
package com.qualadex.android.assistant.util

data class ResponseResult(
    val success: Boolean,
    val message: String? = null
)
