/*
 * Models a category type row linked to its grouping by groupingId, which the cursor constructor
 * reads and getContentValues writes back under the same column name on top of the base values.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A kind of category (for example practice questions or terminology), in a grouping.
 */
@Api(path = "category_types")
public class CategoryTypeAsset extends BaseAsset {

    @Expose
    @SerializedName("grouping_id")
    private int groupingId;

    public CategoryTypeAsset() {
    }

    public CategoryTypeAsset(Cursor cursor) {
        super(cursor);
        // A groupingId of 0 results whenever getInt falls back to its default.
        groupingId = getInt(cursor, "grouping_id", 0);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryTypes.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("grouping_id", groupingId);
        return values;
    }
}
