package com.qualadex.android.assistant.database.model

import kotlinx.serialization.Serializable

/**
 * Caps on assistant calls per window, from the rate-limit product var; null or 0 turns a window off.
 */
@Serializable
data class RateLimitSafeguards(
    val maxCallsPerMinute: Int? = null,
    val maxCallsPerHour: Int? = null,
    val maxCallsPerDay: Int? = null
)
