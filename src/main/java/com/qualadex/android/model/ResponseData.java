package com.qualadex.android.model;

import java.util.ArrayList;

/**
 * The assets a server response held, parsed.
 */
public class ResponseData<T> {

    /**
     * The caller's list is held as passed, not copied.
     */
    public final ArrayList<T> assets;

    public ResponseData(ArrayList<T> assets) {
        this.assets = assets;
    }
}
