package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.InteractiveCaseStudyHelper;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Loads case study info for the grouping a navigation item points to, once per loader instance.
 */
public class InteractiveCaseStudyLoader extends AsyncTaskLoader<InteractiveCaseStudyHelper.CaseStudyInfo> {
    private InteractiveCaseStudyHelper.CaseStudyInfo mCaseStudyInfo;

    private final NavigationItemAsset mNavigationItemAsset;

    public InteractiveCaseStudyLoader(@NonNull Context context,
                                      @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);

        Debug.v();

        mNavigationItemAsset = navigationItemAsset;
    }

    /**
     * Subclasses must implement this to take care of loading their data,
     * as per {@link #startLoading()}.  This is not called by clients
     * directly, but as a result of a call to {@link #startLoading()}.
     */
    @Override
    protected void onStartLoading() {
        // A null result from the helper leaves this null, so the load runs again on the next
        // start.
        if (mCaseStudyInfo == null) {
            forceLoad();
        }
    }

    @Override
    @Nullable
    public InteractiveCaseStudyHelper.CaseStudyInfo loadInBackground() {
        Debug.v();

        Context context = getContext();

        GroupingAsset groupingAsset = AssetHelper.loadGrouping(context, mNavigationItemAsset.getResourceId());
        Debug.v("groupingAsset: %s", groupingAsset);

        // Stored so later starts return the cached value instead of loading again.
        mCaseStudyInfo = InteractiveCaseStudyHelper.loadCaseStudyInfo(context, groupingAsset);
        return mCaseStudyInfo;
    }
}
