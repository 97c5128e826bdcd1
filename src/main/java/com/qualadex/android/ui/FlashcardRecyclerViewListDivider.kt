/*
 * Draws a divider drawable over the rows of a FlashcardAdapter whose positions fall in the
 * adapter's answers range. Each such row gets a divider along its bottom edge, and the first
 * answer row also gets one along its top. Rows of any other adapter get nothing.
 */
package com.qualadex.android.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.R
import com.qualadex.android.adapter.FlashcardAdapter

class FlashcardRecyclerViewListDivider(context: Context) : RecyclerView.ItemDecoration() {
    val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.flashcard_list_divider)
    /**
     * The range is half-open. For example, offset 2 and count 3 match positions 2, 3 and 4 only.
     */
    private fun hasDivider(position: Int, offset: Int, count: Int): Boolean {
        return position >= offset && position < offset + count
    }

    private fun hasTopDivider(position: Int, offset: Int): Boolean {
        return position == offset
    }

    override fun onDrawOver(
        c: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The answers range is read from the adapter on every draw pass, so changes to the range
        // show up on the next frame.
        val adapter = parent.adapter
        if (adapter is FlashcardAdapter) {
            val answersItemOffset = adapter.answersItemOffset
            val answersItemCount = adapter.answersItemCount
            // Dividers span the parent's width inside its horizontal padding.
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val itemPosition = parent.getChildAdapterPosition(child)
                if (hasDivider(itemPosition, answersItemOffset, answersItemCount)) {
                    val bottom = child.bottom
                    // The divider is painted inside the row's own bottom edge, with the drawable's
                    // intrinsic height. No item offsets reserve extra space for it.
                    val top = bottom - drawable!!.intrinsicHeight
                    drawable.setBounds(left, top, right, bottom)
                    drawable.draw(c)
                    // The same drawable is reused, so its bounds must be set again before this
                    // second draw.
                    if (hasTopDivider(itemPosition, answersItemOffset)) {
                        val topTop = child.top
                        val topBottom = topTop + drawable.intrinsicHeight
                        drawable.setBounds(left, topTop, right, topBottom)
                        drawable.draw(c)
                    }
                }
            }
        }
    }
}
