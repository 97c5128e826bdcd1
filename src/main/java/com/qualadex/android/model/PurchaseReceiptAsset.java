/*
 * Holds one purchase receipt, read from the server JSON or a database row and written back field
 * by field with getContentValues. expiresAt is a long read with getLong and stored as it is; no
 * unit conversion happens here. userId is stored but has no getter; callers read the order id,
 * expiry and unrealized flag.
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
 * The user's purchase of a purchase order: until when it runs, and whether its access has not
 * been started yet (unrealized). Receipts come from the backend's record of the user's purchases.
 */
@Api(path = "purchase_receipts")
public class PurchaseReceiptAsset extends BaseAsset {

    @Expose
    @SerializedName("user_id")
    private int userId;

    @Expose
    @SerializedName("purchase_order_id")
    private int purchaseOrderId;

    /**
     * Kept as a long in both the JSON field and the column; the value is passed through unchanged.
     */
    @Expose
    @SerializedName("expires_at")
    private long expiresAt;

    @Expose
    private boolean unrealized;

    public PurchaseReceiptAsset() {
    }

    /**
     * Reads the four columns that getContentValues writes, under the same names, after the base
     * class reads its own.
     */
    public PurchaseReceiptAsset(Cursor cursor) {
        super(cursor);
        userId = getInt(cursor, "user_id", 0);
        purchaseOrderId = getInt(cursor, "purchase_order_id", 0);
        expiresAt = getLong(cursor, "expires_at", 0);
        unrealized = getBoolean(cursor, "unrealized");
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseReceipts.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("user_id", userId);
        values.put("purchase_order_id", purchaseOrderId);
        values.put("expires_at", expiresAt);
        // Stored as a boolean value and read back with getBoolean, so the flag round-trips through
        // the database.
        values.put("unrealized", unrealized);
        return values;
    }

    public int getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public boolean isUnrealized() {
        return unrealized;
    }
}
