/*
 * A horizontal, vertically centred row that inflates its layout into itself when built. setData
 * then fills the icon, title and value views found by id, colours the value, tags the row and
 * returns it.
 */
package com.qualadex.android.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qualadex.android.R

/**
 * One row of the overall performance widget: an icon, a title and a value in the row's colour.
 */
class WidgetPerformanceOverallItemView(context: Context) : LinearLayout(context) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = resources.getDimensionPixelSize(R.dimen.global_padding_small)
        setPadding(0, padding, 0, padding)
        // This form of inflate attaches the layout's views directly to this row, so the icon,
        // title and value ids that setData looks up must be in that layout.
        inflate(context, R.layout.widget_performance_overall_item_view, this)
    }

    fun setData(tag: String, titleResId: Int, iconResId: Int, colorResId: Int, dataString: String): View {
        // The tag lets the caller find this row again later with findViewWithTag.
        this.tag = tag
        findViewById<ImageView>(R.id.icon).setImageResource(iconResId)
        findViewById<TextView>(R.id.title).setText(titleResId)
        findViewById<TextView>(R.id.value).apply {
            text = dataString
            setTextColor(context.getColor(colorResId))
        }
        // Returns the row itself so that a caller can build and add it in one expression.
        return this
    }
}
