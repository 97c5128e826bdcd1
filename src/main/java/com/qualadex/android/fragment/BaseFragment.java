package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;

import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The base of the app's screens: the hosting activity as {@link #activityContext} (from onAttach)
 * and the navigation item the screen shows, from the arguments' {@link #KEY_NAVIGATION_ITEM_ASSET}.
 * A screen that sets itself as a view's click listener handles the click in {@link #onClick(View)}.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public static final String KEY_NAVIGATION_ITEM_ASSET = "key_navigation_item_asset";

    protected Context activityContext;
    protected View mainView;
    protected NavigationItemAsset navigationItemAsset;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The hosting activity, set on attach; it is null before then.
        activityContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        NavigationItemAsset asset = arguments == null ? null
                : BundleCompat.getParcelable(arguments, KEY_NAVIGATION_ITEM_ASSET, NavigationItemAsset.class);
        // Never null after onCreate: missing arguments or a missing key give an empty
        // NavigationItemAsset.
        navigationItemAsset = asset != null ? asset : new NavigationItemAsset();
    }

    /**
     * Does nothing by default; screens that listen for clicks override it.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Hides (or shows again) the hosting screen's toolbar.
     */
    public void hideToolbar(boolean hide) {
        // Does nothing when the host is not a BaseActivity.
        if (activityContext instanceof BaseActivity) {
            ((BaseActivity) activityContext).hideToolbar(hide);
        }
    }
}
