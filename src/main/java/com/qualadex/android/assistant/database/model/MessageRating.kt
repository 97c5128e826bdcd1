/*
 * Names the two ratings a message can carry, thumbs up and down.
 */
package com.qualadex.android.assistant.database.model

enum class MessageRating {
    THUMBS_UP,
    THUMBS_DOWN
}
