/*
 * Stand-in for MPAndroidChart's IMarker (not the real library), written for this app's callers.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * What the chart draws over a highlighted entry.
 */
public interface IMarker {

    /** Where to draw, relative to the highlight's position. */
    MPPointF getOffsetForDrawingAtPoint(float posX, float posY);

    /** Called before each draw, with the entry and highlight to show. */
    void refreshContent(Entry e, Highlight highlight);

    /** Draws the marker at the given point, moved by getOffsetForDrawingAtPoint. */
    void draw(Canvas canvas, float posX, float posY);
}
