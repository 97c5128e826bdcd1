package com.qualadex.android.ui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.progressindicator.LinearProgressIndicator

/**
 * How far along a run of pages the user is.
 */
class ProgressMeter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearProgressIndicator(context, attrs) {

    /**
     * Shows the page at index (from 0) of count as reached.
     */
    fun setPosition(index: Int, count: Int) {
        // A max of at least 1 keeps a count of 0 from giving an empty range; index 2 of 5 shows 3
        // of 5.
        max = count.coerceAtLeast(1)
        setProgressCompat(index + 1, false)
    }
}
