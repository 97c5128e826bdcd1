package com.qualadex.android.model

import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Config of the performance widgets: a grouping (its category types) or one category type to
 * show progress for; 0 leaves it unset.
 */
@Serializable
@Parcelize
data class WidgetPerformanceConfig(
    @SerialName("grouping_id")
    var groupingId: Int = 0,
    @SerialName("category_type_id")
    var categoryTypeId: Int = 0
) : Asset() {
    /**
     * The empty companion gives other files a receiver for extension functions on the type.
     */
    companion object
}
