/*
 * Stand-in for MPAndroidChart's Description (not the real library), written for this app's
 * callers.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's description label; the stand-in keeps only its settings and never draws it.
 */
public class Description extends ComponentBase {
}
