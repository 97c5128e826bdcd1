/*
 * Stand-in for MPAndroidChart's Entry (not the real library), written for this app's callers.
 */
package com.github.mikephil.charting.data;

/**
 * One x/y value with an optional payload.
 */
public class Entry {

    /**
     * Fixed once built; the library's Entry has setX and setY.
     */
    private final float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
