package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.PurchaseOrderAsset;

/**
 * Opens the screen of a navigation item's destination. Each screen joins {@link #setFragment} as it
 * comes into the app; a destination with no screen opens nothing.
 */
public final class FragmentFactory {

    public static final String DESTINATION_UPGRADE = "internal_upgrade";
    public static final String KEY_UPGRADE_SOURCE = "key_upgrade_source";
    public static final String KEY_UPGRADE_SOURCE_ID = "key_upgrade_source_id";
    public static final String KEY_UPGRADE_SOURCE_NAME = "key_upgrade_source_name";
    public static final String KEY_PURCHASE_ORDER_ID = "key_purchase_order_id";

    private FragmentFactory() {
    }

    public static void setFragment(Activity activity, NavigationItemAsset navigationItemAsset) {
        Debug.v("No screen for destination %s (resource %d)", navigationItemAsset.getNavigationDestination(),
                navigationItemAsset.getResourceId());
    }

    /**
     * Opens a destination that studies the given flashcards, its progress meter as data says.
     */
    public static void setFragment(Activity activity, NavigationItemAsset navigationItemAsset,
                                   ArrayList<FlashcardAsset> flashcardAssets, ProgressMeterData progressMeterData) {
        setFragment(activity, navigationItemAsset);
    }

    /**
     * Opens the upgrade screen, telling it where the user came from (for analytics) and, when given,
     * which purchase order to offer.
     */
    public static void showUpgradeScreen(Context context, @Nullable PurchaseOrderAsset purchaseOrderAsset, String source,
                                         @Nullable String sourceId, @Nullable String sourceName) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(DESTINATION_UPGRADE);
        Bundle extras = navigationItemAsset.getExtraBundle();
        extras.putString(KEY_UPGRADE_SOURCE, source);
        extras.putString(KEY_UPGRADE_SOURCE_ID, sourceId);
        extras.putString(KEY_UPGRADE_SOURCE_NAME, sourceName);
        if (purchaseOrderAsset != null) {
            extras.putInt(KEY_PURCHASE_ORDER_ID, purchaseOrderAsset.getId());
        }
        setFragment((Activity) context, navigationItemAsset);
    }
}
