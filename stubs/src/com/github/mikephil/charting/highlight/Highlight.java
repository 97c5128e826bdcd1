/*
 * Stand-in for MPAndroidChart's Highlight (not the real library), written for this app's callers.
 */
package com.github.mikephil.charting.highlight;

/**
 * A highlighted entry: its x and y value, its data set and, once drawn, its position in pixels
 * (the top centre of the bar).
 */
public class Highlight {

    private final float x;
    private final float y;
    private final int dataSetIndex;
    private float drawX;
    private float drawY;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    /** Set by the chart while it draws the highlighted entry. */
    public void setDraw(float x, float y) {
        drawX = x;
        drawY = y;
    }

    public float getDrawX() {
        return drawX;
    }

    public float getDrawY() {
        return drawY;
    }
}
