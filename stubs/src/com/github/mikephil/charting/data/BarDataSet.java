/*
 * Stand-in for MPAndroidChart's BarDataSet (not the real library), written for this app's
 * callers.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of bars with their colours, the y axis they are scaled to and their x/y bounds.
 */
public class BarDataSet {

    private final String label;
    private List<BarEntry> values;
    /**
     * The library's defaults are Color.rgb(140, 234, 255) and, for the highlight, Color.rgb(255,
     * 187, 115).
     */
    private int color = Color.DKGRAY;
    private int highLightColor = Color.BLACK;
    private boolean drawValues = true;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public BarDataSet(List<BarEntry> values, String label) {
        this.label = label;
        setValues(values);
    }

    public String getLabel() {
        return label;
    }

    public List<BarEntry> getValues() {
        return values;
    }

    /** Replaces the entries (copied) and recomputes the bounds; an empty set has all bounds 0. */
    public void setValues(List<BarEntry> values) {
        this.values = values == null ? new ArrayList<>() : new ArrayList<>(values);
        // An empty set gets 0 bounds here; the library leaves them at plus or minus
        // Float.MAX_VALUE.
        xMin = xMax = yMin = yMax = 0f;
        for (int i = 0; i < this.values.size(); i++) {
            BarEntry e = this.values.get(i);
            boolean first = i == 0;
            xMin = first ? e.getX() : Math.min(xMin, e.getX());
            xMax = first ? e.getX() : Math.max(xMax, e.getX());
            yMin = first ? e.getY() : Math.min(yMin, e.getY());
            yMax = first ? e.getY() : Math.max(yMax, e.getY());
        }
    }

    public int getEntryCount() {
        return values.size();
    }

    /** The first entry whose x equals the given x, or null. */
    public BarEntry getEntryForXValue(float x) {
        for (BarEntry e : values) {
            if (e.getX() == x) {
                return e;
            }
        }
        return null;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighLightColor(int highLightColor) {
        this.highLightColor = highLightColor;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }
}
