/*
 * Binds a chart_marker_view layout whose root is a LinearLayout holding two TextViews found by id.
 * inflate builds the view detached, attaches it itself when asked, and then hands it to bind. bind
 * finds both children and throws with the name of the first id it cannot find.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code chart_marker_view.xml}.
 */
public final class ChartMarkerViewBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /** The root, with ID: {@code description_holder} */
    @NonNull
    public final LinearLayout descriptionHolder;

    /** A reference to the view with ID: {@code description_number} */
    @NonNull
    public final TextView descriptionNumber;

    /** A reference to the view with ID: {@code description_date} */
    @NonNull
    public final TextView descriptionDate;

    /**
     * descriptionHolder and rootView are the same LinearLayout, because the root itself carries
     * the description_holder id.
     */
    private ChartMarkerViewBinding(@NonNull LinearLayout rootView, @NonNull TextView descriptionNumber, @NonNull TextView descriptionDate) {
        this.rootView = rootView;
        this.descriptionHolder = rootView;
        this.descriptionNumber = descriptionNumber;
        this.descriptionDate = descriptionDate;
    }

    @NonNull
    public static ChartMarkerViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View view = inflater.inflate(R.layout.chart_marker_view, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ChartMarkerViewBinding bind(@NonNull View rootView) {
        int id;
        // Each step records its id before the lookup, so breaking out of this block leaves id
        // pointing at the view that was missing.
        missingId: {
            id = R.id.description_number;
            // findChildViewById searches beneath the root, not the root itself.
            TextView descriptionNumber = ViewBindings.findChildViewById(rootView, id);
            if (descriptionNumber == null) {
                break missingId;
            }

            id = R.id.description_date;
            TextView descriptionDate = ViewBindings.findChildViewById(rootView, id);
            if (descriptionDate == null) {
                break missingId;
            }

            // The cast requires the root to be a LinearLayout; any other view type throws
            // ClassCastException here.
            return new ChartMarkerViewBinding((LinearLayout) rootView, descriptionNumber, descriptionDate);
        }
        // getResourceName turns the id into its full resource name, which the exception message
        // then carries.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
