/*
 * Wraps an inflated chart_marker_pole layout and holds only its root view, with no child lookups,
 * so binding any non-null view succeeds.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code chart_marker_pole.xml}.
 */
public final class ChartMarkerPoleBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    private ChartMarkerPoleBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static ChartMarkerPoleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false returns the layout's own root rather than parent;
        // addView then attaches it when attachToParent is set.
        View view = inflater.inflate(R.layout.chart_marker_pole, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ChartMarkerPoleBinding bind(@NonNull View rootView) {
        // The @NonNull annotation is not checked at runtime, so a null root is caught here.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new ChartMarkerPoleBinding(rootView);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
