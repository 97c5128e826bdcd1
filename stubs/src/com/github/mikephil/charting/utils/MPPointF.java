/*
 * Stand-in for MPAndroidChart's MPPointF (not the real library), written for this app's callers.
 */
package com.github.mikephil.charting.utils;

/**
 * A plain float point.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
