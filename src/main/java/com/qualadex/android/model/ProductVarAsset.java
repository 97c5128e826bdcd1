package com.qualadex.android.model;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A setting the server gives the app by name (feature flags, the assistant's config, limits).
 */
@Api(path = "product_vars")
public class ProductVarAsset extends BaseAsset {

    @Expose
    private String name;

    /**
     * Kept as a string whatever the setting's type. Readers convert it themselves.
     */
    @Expose
    private String value;

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductVars.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Writes name and value as strings; a null value is stored as null.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("value", value);
        return values;
    }
}
