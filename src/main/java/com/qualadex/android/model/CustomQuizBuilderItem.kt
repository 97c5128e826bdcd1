/*
 * Parcelized quiz builder entry holding an icon, a label, ordered counts, optional object ids and
 * selection flags.
 */
package com.qualadex.android.model

import android.net.Uri
import kotlinx.parcelize.Parcelize

@Parcelize
data class CustomQuizBuilderItem(
    var iconUri: Uri = Uri.EMPTY,

    var label: String = "",

    var counts: LinkedHashMap<String, Int> = linkedMapOf(),

    var objectIds: ArrayList<Int?>? = null,

    val isSelectionExclusive: Boolean = false,

    var isSelected: Boolean = false
) : Asset() {

    /**
     * Takes the first count in insertion order, or 0 when counts is empty; for example, {"a": 5,
     * "b": 3} gives 5.
     */
    val totalCount: Int
        get() = counts.values.firstOrNull() ?: 0
}
