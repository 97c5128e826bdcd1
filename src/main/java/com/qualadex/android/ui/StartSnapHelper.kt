package com.qualadex.android.ui

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps a horizontal list so that an item starts at the list's start (after its padding); at the
 * end of the list the last item stays where it is.
 */
class StartSnapHelper : LinearSnapHelper() {

    private var helper: OrientationHelper? = null

    /**
     * Cached for one layout manager and rebuilt when used with another.
     */
    private fun helper(layoutManager: RecyclerView.LayoutManager): OrientationHelper =
        helper?.takeIf { it.layoutManager === layoutManager }
            ?: OrientationHelper.createHorizontalHelper(layoutManager).also { helper = it }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val helper = helper(layoutManager)
        // For example an item starting at 40 with 16px padding scrolls 24px forward.
        return intArrayOf(helper.getDecoratedStart(targetView) - helper.startAfterPadding, 0)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        // Other layout managers keep LinearSnapHelper's own choice.
        if (layoutManager !is LinearLayoutManager) {
            return super.findSnapView(layoutManager)
        }
        // With the last item fully shown nothing snaps, so the end of the list is not pulled back.
        if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1) {
            return null
        }
        val first = layoutManager.findFirstVisibleItemPosition()
        val view = layoutManager.findViewByPosition(first) ?: return null
        // For example a 200px item whose end is at 120 snaps itself; at 80 the next item snaps.
        val helper = helper(layoutManager)
        // Past half of the first item, the next one snaps to the start.
        return if (helper.getDecoratedEnd(view) >= helper.getDecoratedMeasurement(view) / 2) view
        else layoutManager.findViewByPosition(first + 1)
    }
}
