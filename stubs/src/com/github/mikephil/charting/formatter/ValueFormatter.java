/*
 * Stand-in for MPAndroidChart's ValueFormatter (not the real library), written for this app's
 * callers.
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/**
 * Turns an axis or entry value into its label. Subclasses override getFormattedValue; the base
 * prints the value with at most two decimals.
 */
public abstract class ValueFormatter {

    public ValueFormatter() {
    }

    public String getFormattedValue(float value) {
        // The library returns String.valueOf(value): 3.0 where this gives 3.
        return new DecimalFormat("0.##").format(value);
    }
}
