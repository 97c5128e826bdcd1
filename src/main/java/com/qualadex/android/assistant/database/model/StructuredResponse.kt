package com.qualadex.android.assistant.database.model

import kotlinx.serialization.Serializable

/**
 * The assistant's answer, decoded from the JSON text of a completed job.
 */
@Serializable
data class StructuredResponse(
    val content: String? = null,
    val hint: String? = null,
    val title: String? = null,
    val action: String? = null,
    val suggestions: List<String>? = null
) {
    /**
     * An answer without content has nothing to show.
     */
    fun isValid(): Boolean = !content.isNullOrBlank()
}
