package com.qualadex.android;

import android.content.Context;
import android.database.Cursor;

import com.qualadex.android.model.App;
import com.qualadex.android.model.CatalogAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * What the active user has bought, from their purchase receipts in the content database. Nothing
 * here grants anything: only a receipt does.
 */
public final class PurchaseOrderHelper {

    /**
     * The one rule of a receipt that counts: its access started (realized) and has not expired. The
     * time now binds.
     */
    public static final String RECEIPT_ACTIVE = "purchase_receipts.unrealized=0 AND purchase_receipts.expires_at>=?";

    /**
     * Purchase orders that the user holds an active receipt for.
     */
    private static final String ACTIVE = "id IN (SELECT purchase_order_id FROM purchase_receipts "
            + "WHERE user_id=? AND " + RECEIPT_ACTIVE + ")";

    private static PurchaseOrderHelper instance;

    private Context context;

    private PurchaseOrderHelper() {
    }

    /**
     * The one helper, reading through the latest application context it was given.
     */
    public static synchronized PurchaseOrderHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PurchaseOrderHelper();
        }
        // The application context is taken on every call so the singleton never holds an Activity.
        // Each call replaces the previous one.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public static final class PurchaseData {
        /**
         * The catalog of the app's catalog pages, or null when the app has none.
         */
        public CatalogAsset catalogAsset;

        /**
         * The purchase orders that the catalog's pages sell.
         */
        public final ArrayList<PurchaseOrderAsset> catalogPurchaseOrderAssets = new ArrayList<>();

        /**
         * The features of the user's active purchases.
         */
        public final HashSet<String> purchasedFeatures = new HashSet<>();
    }

    /**
     * Read afresh on every call, so a new receipt counts at once.
     */
    public PurchaseData getPurchaseData() {
        PurchaseData purchaseData = new PurchaseData();
        // These bind in the order of the ? marks in ACTIVE: the user id first, then the current
        // time in epoch milliseconds, compared against expires_at.
        String[] selectionArgs = {String.valueOf(UserHelper.getActiveUser(context)), String.valueOf(System.currentTimeMillis())};
        // The null projection returns all columns, which PurchaseOrderAsset reads from the cursor.
        try (Cursor cursor = context.getContentResolver().query(DatabaseContract.PurchaseOrders.CONTENT_URI, null, ACTIVE,
                selectionArgs, null)) {
            // A null cursor leaves the features empty, so nothing counts as bought.
            while (cursor != null && cursor.moveToNext()) {
                // The set merges features shared by several active orders.
                purchaseData.purchasedFeatures.addAll(Arrays.asList(new PurchaseOrderAsset(cursor).getFeatures()));
            }
        }
        try (Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPages.CONTENT_URI,
                new String[]{"catalog_id"}, null, null, "id LIMIT 1")) {
            if (cursor != null && cursor.moveToFirst()) {
                purchaseData.catalogAsset = new CatalogAsset(cursor.getInt(0));
            }
        }
        // With no catalog page there is no catalog, and the list of catalog orders stays empty.
        if (purchaseData.catalogAsset != null) {
            try (Cursor cursor = context.getContentResolver().query(DatabaseContract.PurchaseOrders.CONTENT_URI, null,
                    "id IN (SELECT purchase_order_id FROM catalog_pages WHERE catalog_id=?)",
                    new String[]{String.valueOf(purchaseData.catalogAsset.getId())}, "id")) {
                while (cursor != null && cursor.moveToNext()) {
                    purchaseData.catalogPurchaseOrderAssets.add(new PurchaseOrderAsset(cursor));
                }
            }
        }
        return purchaseData;
    }

    /**
     * How many of the upgrade screen's purchase orders the user holds no active receipt for.
     */
    public int getUpgradesLeftToBuy() {
        int left = 0;
        for (PurchaseOrderAsset purchaseOrderAsset : AssetHelper.loadPurchaseOrdersUpgradeScreen(context.getContentResolver(),
                App.getInstance(context).getPurchaseOrderTypeName())) {
            // A null receipt counts the order as still to buy.
            left += AssetHelper.loadPurchaseReceiptCatalog(context, purchaseOrderAsset.getId(), true) == null ? 1 : 0;
        }
        return left;
    }
}
