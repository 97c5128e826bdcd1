/*
 * Stand-in for MPAndroidChart's BarEntry (not the real library), written for this app's callers.
 */
package com.github.mikephil.charting.data;

/**
 * One bar: x is its slot, y its height.
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }
}
