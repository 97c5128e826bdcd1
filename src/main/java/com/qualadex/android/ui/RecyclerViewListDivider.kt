/*
 * An ItemDecoration that gives every row except the last a one-pixel bottom offset and draws the
 * divider colour into it, plus an optional line above adapter position 0. getItemOffsets reserves
 * the space and onDraw paints into it, using the same position rules, so lines appear only where
 * room was made. The top-line flag should be set before the list is laid out so that the offsets
 * and the drawing agree.
 */
package com.qualadex.android.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.R

/**
 * A one-pixel line between the rows of a vertical list (none after the last row), and above the first
 * row when asked.
 */
class RecyclerViewListDivider(context: Context) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = context.getColor(R.color.list_divider) }
    /**
     * Line thickness in pixels, used both for the reserved offset and for the drawn rectangle.
     */
    private val height = 1
    private var firstChildHasTopDivider = false

    fun setFirstChildHasTopDivider(hasTopDivider: Boolean) {
        firstChildHasTopDivider = hasTopDivider
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With 3 items, positions 0 and 1 get a 1-pixel bottom offset and position 2 gets 0. A
        // view with NO_POSITION, such as one being removed, gets none.
        outRect.set(0, if (firstChildHasTopDivider && position == 0) height else 0, 0,
            if (position != RecyclerView.NO_POSITION && position < state.itemCount - 1) height else 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (firstChildHasTopDivider && position == 0) {
                // Drawn into the 1-pixel top offset that getItemOffsets reserved above position 0.
                val top = child.top - height
                canvas.drawRect(parent.paddingLeft.toFloat(), top.toFloat(),
                    (parent.width - parent.paddingRight).toFloat(), child.top.toFloat(), paint)
            }
            // Skips the same rows that getItemOffsets gave no bottom space, so no line overlaps
            // the next row.
            if (position == RecyclerView.NO_POSITION || position >= state.itemCount - 1) {
                continue
            }
            // Starts below the child's bottom margin, so the line falls inside the reserved offset
            // rather than over the margin.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            canvas.drawRect(
                parent.paddingLeft.toFloat(), top.toFloat(),
                (parent.width - parent.paddingRight).toFloat(), (top + height).toFloat(), paint
            )
        }
    }
}
