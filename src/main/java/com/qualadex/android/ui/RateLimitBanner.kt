package com.qualadex.android.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import com.qualadex.android.R
import com.qualadex.android.RateLimitHelper

/**
 * A banner with the free questions left today; shown only while the daily limit applies.
 */
class RateLimitBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    /**
     * Refreshed on every attach, so a banner coming back on screen shows the current count.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        update()
    }

    /**
     * Shows today's questions left, or hides the banner where no limit applies.
     */
    fun update() {
        isVisible = RateLimitHelper.isRateLimitEnabled(context)
        if (isVisible) {
            val left = RateLimitHelper.getQuestionsLeftToday(context)
            // left picks the plural form and fills in the number.
            text = resources.getQuantityString(R.plurals.rate_limit_x_questions_left_today, left, left)
        }
    }
}
