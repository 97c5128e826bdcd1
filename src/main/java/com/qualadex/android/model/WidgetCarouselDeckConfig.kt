/*
 * Carousel deck settings, read from snake_case JSON keys and passable as a Parcel: a fallback icon
 * attachment id, defaulting to 0, and an optional image type.
 */
package com.qualadex.android.model

import androidx.annotation.StringDef
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class WidgetCarouselDeckConfig(
    @SerialName("fallback_icon_attachment_id")
    var fallbackIconAttachmentId: Int = 0,
    @ImageType
    @SerialName("image_type")
    var imageType: String? = null
): Asset() {
    companion object

    /**
     * StringDef limits imageType to these two values only in lint checks; decoded JSON may still
     * hold any string or null.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(WidgetCarouselDeckConfig.ImageType.SQUARE, WidgetCarouselDeckConfig.ImageType.LANDSCAPE)
    annotation class ImageType {
        companion object {
            const val SQUARE = "square"
            const val LANDSCAPE = "landscape"
        }
    }
}
