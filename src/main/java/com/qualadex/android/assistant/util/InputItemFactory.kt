package com.qualadex.android.assistant.util

import kotlinx.serialization.Serializable

/**
 * Builds the items of a job's "input": messages from a role with text and image parts.
 */
object InputItemFactory {

    /**
     * Property names become the JSON keys, so renaming role or content changes the output.
     */
    @Serializable
    data class InputItem(val role: String, val content: List<Content>)

    /**
     * One part of a message: input_text with [text], or input_image with [image_url].
     */
    @Serializable
    data class Content(val type: String, val text: String? = null, val image_url: String? = null)

    /**
     * This is a single input_text part, and image_url stays null.
     */
    fun text(role: String, text: String): InputItem = InputItem(role, listOf(Content("input_text", text = text)))

    /**
     * An image, with a sentence saying where it comes from.
     */
    fun image(role: String, message: String, imageUrl: String): InputItem =
        InputItem(role, listOf(Content("input_text", text = message), Content("input_image", image_url = imageUrl)))
}
