/*
 * Holds typed references to the progress_metrics_info layout's views: a label text, a total text,
 * and a holder row that contains an additional-info text. inflate builds the view tree and hands
 * it to bind. bind looks up each child by id and returns a binding holding all four, or throws
 * naming the first id it could not find. getRoot returns the outer LinearLayout.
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
 * A view binding class for the layout file: {@code progress_metrics_info.xml}.
 */
public final class ProgressMetricsInfoBinding implements ViewBinding {

    /**
     * Kept private and reached only through getRoot, which returns it typed as a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code label} */
    @NonNull
    public final TextView label;

    /** A reference to the view with ID: {@code total} */
    @NonNull
    public final TextView total;

    /** A reference to the view with ID: {@code additional_info_holder} */
    @NonNull
    public final LinearLayout additionalInfoHolder;

    /** A reference to the view with ID: {@code additional_info} */
    @NonNull
    public final TextView additionalInfo;

    /**
     * Private, so instances come only from bind, after every view has been found non-null.
     */
    private ProgressMetricsInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView label, @NonNull TextView total, @NonNull LinearLayout additionalInfoHolder, @NonNull TextView additionalInfo) {
        this.rootView = rootView;
        this.label = label;
        this.total = total;
        this.additionalInfoHolder = additionalInfoHolder;
        this.additionalInfo = additionalInfo;
    }

    @NonNull
    public static ProgressMetricsInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // With attachToParent false, the inflater uses parent only to build layout params and
        // returns the layout's own root. addView below attaches it only when asked, and parent
        // must then be non-null.
        View view = inflater.inflate(R.layout.progress_metrics_info, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ProgressMetricsInfoBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so a break out of this labeled block leaves id naming the
        // missing view. The lookups run label, total, additional_info_holder, additional_info and
        // stop at the first miss.
        missingId: {
            id = R.id.label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = R.id.total;
            TextView total = ViewBindings.findChildViewById(rootView, id);
            if (total == null) {
                break missingId;
            }

            id = R.id.additional_info_holder;
            LinearLayout additionalInfoHolder = ViewBindings.findChildViewById(rootView, id);
            if (additionalInfoHolder == null) {
                break missingId;
            }

            id = R.id.additional_info;
            TextView additionalInfo = ViewBindings.findChildViewById(rootView, id);
            if (additionalInfo == null) {
                break missingId;
            }

            // The root itself must be a LinearLayout; the cast throws ClassCastException
            // otherwise.
            return new ProgressMetricsInfoBinding((LinearLayout) rootView, label, total, additionalInfoHolder, additionalInfo);
        }
        // Reached only through a break: the missing id's resource name goes into the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
