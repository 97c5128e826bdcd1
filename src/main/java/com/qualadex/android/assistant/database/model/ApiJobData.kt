/*
 * Holds a job's structured response, scope, error message and response id, all nullable and
 * mutable.
 */
package com.qualadex.android.assistant.database.model

data class ApiJobData(
    var structured_response: StructuredResponse? = null,
    var scope: String? = null,
    var error_message: String? = null,
    var response_id: String? = null,
)
