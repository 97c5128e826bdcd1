/*
 * Loads the single stored app settings row and writes it back through the base class's content
 * values. The only setting it carries is the purchase order type name.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * This app's settings from the server (one row), such as how its purchases are sold.
 */
@Api(path = "apps")
public class App extends BaseAsset {

    @Expose
    @SerializedName("purchase_order_type_name")
    private String purchaseOrderTypeName;

    public App() {
    }

    public App(Cursor cursor) {
        super(cursor);
        purchaseOrderTypeName = getString(cursor, "purchase_order_type_name");
    }

    /**
     * The stored app row, or an empty one before the first sync.
     */
    public static App getInstance(Context context) {
        // Queries every column and takes the first row by id, with LIMIT 1 riding on the sort
        // order. Each call queries again. try-with-resources closes the cursor and skips a null
        // one.
        try (Cursor cursor = context.getContentResolver().query(DatabaseContract.Apps.CONTENT_URI, null, null, null, "id LIMIT 1")) {
            if (cursor != null && cursor.moveToFirst()) {
                return new App(cursor);
            }
        }
        // No row or a null cursor gives a new App whose type name is null.
        return new App();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Apps.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("purchase_order_type_name", purchaseOrderTypeName);
        return values;
    }

    public String getPurchaseOrderTypeName() {
        return purchaseOrderTypeName;
    }
}
