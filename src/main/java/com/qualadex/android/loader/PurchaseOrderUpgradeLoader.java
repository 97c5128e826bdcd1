/*
 * Loads purchase orders for one type on a loader thread and caches them. "Tiered Pricing" uses the
 * upgrade-screen query, "Subscription" loads all orders of that type, and any other type gives an
 * empty list. Whatever comes back is cached, so onStartLoading does not reload it.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

public class PurchaseOrderUpgradeLoader extends AsyncTaskLoader<ArrayList<PurchaseOrderAsset>> {
    private ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets;
    private final String mType;

    public PurchaseOrderUpgradeLoader(@NonNull Context context,
                                      @NonNull String type) {
        super(context);

        Debug.v("type: %s", type);

        mType = type;
    }

    /**
     * Subclasses must implement this to take care of loading their data,
     * as per {@link #startLoading()}.  This is not called by clients
     * directly, but as a result of a call to {@link #startLoading()}.
     */
    @Override
    protected void onStartLoading() {
        Debug.v();

        if (mPurchaseOrderAssets == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<PurchaseOrderAsset> loadInBackground() {
        Debug.v();

        Context context = getContext();
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();

        // Any other type keeps the empty list created above.
        switch (mType) {
            case "Tiered Pricing": {
                purchaseOrderAssets = AssetHelper.loadPurchaseOrdersUpgradeScreen(context.getContentResolver(), mType);
                break;
            }
            case "Subscription": {
                purchaseOrderAssets = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), mType);
                break;
            }
        }

        Debug.v("size: %d", purchaseOrderAssets.size());
        // Cached even when empty, so a later start after an empty result does not query again.
        mPurchaseOrderAssets = purchaseOrderAssets;

        return mPurchaseOrderAssets;
    }
}
