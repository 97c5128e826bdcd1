/*
 * Stand-in for MPAndroidChart's Legend (not the real library), written for this app's callers.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's legend; the stand-in keeps only its settings and never draws it.
 */
public class Legend extends ComponentBase {
}
