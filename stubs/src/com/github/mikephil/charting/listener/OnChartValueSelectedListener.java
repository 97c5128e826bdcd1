/*
 * Stand-in for MPAndroidChart's OnChartValueSelectedListener (not the real library), written for
 * this app's callers.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Told when the user selects a bar or taps outside every bar.
 */
public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
