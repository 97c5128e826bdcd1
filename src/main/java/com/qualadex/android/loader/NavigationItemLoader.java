package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Loads the navigation items of one group with their counts, reloading on every start.
 */
public class NavigationItemLoader extends AsyncTaskLoader<NavigationItemLoader.Data> {
    private final int mNavigationGroupAssetId;
    /**
     * The last loaded Data is kept so the previous list can be compared with the new one.
     */
    private Data mData;

    public NavigationItemLoader(@NonNull Context context,
                                int navigationGroupAssetId) {
        super(context);

        mNavigationGroupAssetId = navigationGroupAssetId;

        mData = new Data();
    }

    /**
     * Subclasses must implement this to take care of loading their data,
     * as per {@link #startLoading()}.  This is not called by clients
     * directly, but as a result of a call to {@link #startLoading()}.
     */
    @Override
    protected void onStartLoading() {
        // Always reloads so counts stay current; refreshViews tells callers whether anything
        // changed.
        forceLoad();
    }

    @Override
    @Nullable
    public Data loadInBackground() {
        Context context = getContext();

        ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, mNavigationGroupAssetId, null);
        for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
            AssetHelper.setNavItemCounts(context, navigationItemAsset);
        }

        // Depends on NavigationItemAsset equality; the list is replaced only when it differs, so
        // an unchanged result keeps the old instance.
        Data data = new Data();
        data.refreshViews = !navigationItemAssets.equals(mData.navigationItemAssets);
        data.navigationItemAssets = data.refreshViews ? navigationItemAssets : mData.navigationItemAssets;
        mData = data;

        return mData;
    }

    public static class Data {
        public ArrayList<NavigationItemAsset> navigationItemAssets;
        public boolean refreshViews;
    }
}
