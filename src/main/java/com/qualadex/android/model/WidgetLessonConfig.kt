/*
 * Lesson settings holding one required icon attachment id; JSON lacking icon_attachment_id fails
 * to decode.
 */
package com.qualadex.android.model

import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class WidgetLessonConfig(
    @SerialName("icon_attachment_id")
    var iconAttachmentId: Int
): Asset() {
    companion object
}
