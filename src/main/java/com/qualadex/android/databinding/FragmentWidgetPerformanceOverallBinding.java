/*
 * Wraps the fragment_widget_performance_overall layout, whose root is a LinearLayout, and exposes
 * its header, item holder and click target as typed fields. Callers get an instance in one of two
 * ways: inflate builds the view tree and then hands it to bind, or bind is called directly on a
 * tree that is already inflated. bind looks up each child by ID in a fixed order and stops at the
 * first one that is absent, so a constructed binding holds only non-null references.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code fragment_widget_performance_overall.xml}.
 */
public final class FragmentWidgetPerformanceOverallBinding implements ViewBinding {

    /**
     * Root of the layout. bind casts the supplied view to LinearLayout, so passing a root of
     * another type throws ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code header} */
    @NonNull
    public final WidgetHeaderBinding header;

    /** A reference to the view with ID: {@code item_holder} */
    @NonNull
    public final LinearLayout itemHolder;

    /** A reference to the view with ID: {@code widget_click} */
    @NonNull
    public final View widgetClick;

    private FragmentWidgetPerformanceOverallBinding(@NonNull LinearLayout rootView, @NonNull WidgetHeaderBinding header, @NonNull LinearLayout itemHolder, @NonNull View widgetClick) {
        this.rootView = rootView;
        this.header = header;
        this.itemHolder = itemHolder;
        this.widgetClick = widgetClick;
    }

    @NonNull
    public static FragmentWidgetPerformanceOverallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot false, so parent only supplies layout parameters. Attaching
        // is done separately by addView below, and when attachToParent is true parent must be
        // non-null because addView is called on it.
        View view = inflater.inflate(R.layout.fragment_widget_performance_overall, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentWidgetPerformanceOverallBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the last ID looked up, so breaking out of this labeled block leaves it
        // naming the first missing view.
        missingId: {
            id = R.id.header;
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            // The header's own inner views are resolved by WidgetHeaderBinding.bind on the found
            // view, not by the lookups in this method.
            WidgetHeaderBinding binding_header = WidgetHeaderBinding.bind(header);

            id = R.id.item_holder;
            LinearLayout itemHolder = ViewBindings.findChildViewById(rootView, id);
            if (itemHolder == null) {
                break missingId;
            }

            id = R.id.widget_click;
            View widgetClick = ViewBindings.findChildViewById(rootView, id);
            if (widgetClick == null) {
                break missingId;
            }

            return new FragmentWidgetPerformanceOverallBinding((LinearLayout) rootView, binding_header, itemHolder, widgetClick);
        }
        // For example, if item_holder is absent, id is R.id.item_holder here and the message ends
        // with a resource name of the form package:id/item_holder.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
