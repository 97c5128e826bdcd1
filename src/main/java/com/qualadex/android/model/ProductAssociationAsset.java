/*
 * Maps one category-to-asset link from the server JSON to database values. The class has no cursor
 * constructor and no getters, so getContentValues is the only way its fields leave it.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Puts an asset (a flashcard, topic, attachment or learning module) in a category; hidden ones
 * (visibility 0) are left out everywhere.
 */
@Api(path = "product_associations")
public class ProductAssociationAsset extends BaseAsset {

    @Expose
    @SerializedName("category_id")
    private int categoryId;

    @Expose
    @SerializedName("asset_id")
    private int assetId;

    /**
     * A type name string, stored as received; it tells which kind of asset assetId refers to.
     */
    @Expose
    @SerializedName("asset_type")
    private String assetType;

    /**
     * Defaults to 1, so a link whose JSON lacks visibility stays visible. Gson keeps this
     * initializer because it builds the object through the implicit no-argument constructor.
     */
    @Expose
    private int visibility = 1;

    @Expose
    @SerializedName("sort_order")
    private int sortOrder;

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductAssociations.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("category_id", categoryId);
        values.put("asset_id", assetId);
        values.put("asset_type", assetType);
        values.put("visibility", visibility);
        values.put("sort_order", sortOrder);
        return values;
    }
}
