package com.qualadex.android;

import android.app.Activity;
import android.content.Context;

import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The catalog of add-ons: opening its pages.
 */
public final class CatalogHelper {

    public static final String DESTINATION_CATALOG_UPGRADE = "internal_catalog_upgrade";
    public static final String KEY_CATALOG_SOURCE = "key_catalog_source";

    private CatalogHelper() {
    }

    /**
     * Opens the upgrade screen of a catalog page (what its purchase order sells) and returns the
     * navigation item it opened.
     *
     * @param source where the user came from (for analytics)
     */
    public static NavigationItemAsset openCatalogUpgradeScreen(Context context, CatalogPageAsset catalogPageAsset, int source) {
        NavigationItemAsset navigationItemAsset = Utils.createNavigationItem(DESTINATION_CATALOG_UPGRADE,
                catalogPageAsset.getId(), catalogPageAsset.getName());
        navigationItemAsset.getExtraBundle().putInt(KEY_CATALOG_SOURCE, source);
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
        return navigationItemAsset;
    }
}
