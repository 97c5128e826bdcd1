package com.qualadex.android.model;

/**
 * An item of a learning module section, with the user's state in it ("viewed" once seen).
 */
public class AssetAssociation {

    /**
     * Null until set; compare as "viewed".equals(getState()).
     */
    private String state;

    public String getState() {
        return state;
    }
}
