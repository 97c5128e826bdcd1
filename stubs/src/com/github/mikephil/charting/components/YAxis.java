/*
 * Stand-in for MPAndroidChart's YAxis (not the real library), written for this app's callers.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A y axis: its value range (fixed, or worked out from the data plus spaceTop percent of
 * headroom) and its limit lines.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency axisDependency;
    private final List<LimitLine> limitLines = new ArrayList<>();
    private float spaceTop = 10f;
    private float axisMinimum;
    private float axisMaximum;
    private boolean customAxisMinimum;
    private boolean customAxisMaximum;

    public YAxis() {
        this(AxisDependency.LEFT);
    }

    public YAxis(AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    /** The fixed minimum, or the one worked out by the last calculate. */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
        customAxisMinimum = true;
    }

    /** The fixed maximum, or the one worked out by the last calculate. */
    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
        customAxisMaximum = true;
    }

    /** Goes back to a maximum worked out from the data. */
    public void resetAxisMaximum() {
        customAxisMaximum = false;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return Collections.unmodifiableList(limitLines);
    }

    /**
     * Works out the range for data from dataMin to dataMax: the fixed bounds where set, else
     * from min(0, dataMin) up to dataMax plus spaceTop percent of the range.
     */
    public void calculate(float dataMin, float dataMax) {
        // Unlike the library, which starts from dataMin less spaceBottom percent of the range,
        // this minimum never goes above 0 and has no bottom space.
        float min = customAxisMinimum ? axisMinimum : Math.min(0f, dataMin);
        float max = customAxisMaximum ? axisMaximum : dataMax + Math.abs(dataMax - min) * spaceTop / 100f;
        if (max <= min) {
            if (customAxisMaximum && !customAxisMinimum) {
                min = max - 1f;
            } else {
                max = min + 1f;
            }
        }
        axisMinimum = min;
        axisMaximum = max;
    }
}
