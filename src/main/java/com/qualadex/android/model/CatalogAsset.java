package com.qualadex.android.model;

/**
 * The catalog of add-ons that the app's catalog pages belong to.
 */
public class CatalogAsset {

    /**
     * Only the id is kept; toString shows nothing else.
     */
    private final int id;

    public CatalogAsset(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "CatalogAsset(id: " + id + ")";
    }
}
