/*
 * Stand-in for MPAndroidChart's BarData (not the real library), written for this app's callers.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data sets a bar chart shows and the width of each bar in x units. Bounds are read from
 * the sets on each call, so a set whose values change stays current.
 */
public class BarData {

    private final List<BarDataSet> dataSets;
    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public BarDataSet getDataSetByIndex(int index) {
        return index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getXMin() {
        return bound(false, false, null);
    }

    public float getXMax() {
        return bound(true, false, null);
    }

    /** The lowest y of the non-empty sets scaled to the given axis, or 0 if there are none. */
    public float getYMin(YAxis.AxisDependency axis) {
        return bound(false, true, axis);
    }

    /** The highest y of the non-empty sets scaled to the given axis, or 0 if there are none. */
    public float getYMax(YAxis.AxisDependency axis) {
        return bound(true, true, axis);
    }

    /**
     * For an axis no set uses, this gives 0; the library falls back to the other axis's bound.
     */
    private float bound(boolean max, boolean y, YAxis.AxisDependency axis) {
        Float result = null;
        for (BarDataSet set : dataSets) {
            if (set.getEntryCount() == 0 || (axis != null && set.getAxisDependency() != axis)) {
                continue;
            }
            float v = y ? (max ? set.getYMax() : set.getYMin()) : (max ? set.getXMax() : set.getXMin());
            result = result == null ? v : (max ? Math.max(result, v) : Math.min(result, v));
        }
        return result == null ? 0f : result;
    }
}
