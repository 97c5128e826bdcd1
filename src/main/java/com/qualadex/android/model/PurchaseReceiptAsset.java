package com.qualadex.android.model;

import android.database.Cursor;

/**
 * The user's purchase of a purchase order: until when it runs, and whether its access has not
 * been started yet (unrealized). Receipts are only written by a purchase.
 */
public class PurchaseReceiptAsset extends BaseAsset {

    private final int purchaseOrderId;
    private final long expiresAt;
    private final boolean unrealized;

    public PurchaseReceiptAsset(Cursor cursor) {
        super(cursor);
        purchaseOrderId = getInt(cursor, "purchase_order_id", 0);
        expiresAt = getLong(cursor, "expires_at", 0);
        unrealized = getBoolean(cursor, "unrealized");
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
