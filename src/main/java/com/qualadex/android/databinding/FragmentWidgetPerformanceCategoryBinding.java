/*
 * Binds the fragment_widget_performance_category layout to final fields: a LinearLayout root with
 * a header include wrapped as WidgetHeaderBinding, a RecyclerView, a plain view, a LinearLayout
 * and a Button. bind resolves the five ids in order under the root and constructs the nested
 * header binding as soon as its include is found. It throws with the first unresolved id; inflate
 * inflates the layout and hands it to bind.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code fragment_widget_performance_category.xml}.
 */
public final class FragmentWidgetPerformanceCategoryBinding implements ViewBinding {

    /**
     * Exposed only through getRoot, typed to match the LinearLayout cast in bind.
     */
    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code header} */
    @NonNull
    public final WidgetHeaderBinding header;

    /** A reference to the view with ID: {@code recycler_view_progress_category} */
    @NonNull
    public final RecyclerView recyclerViewProgressCategory;

    /** A reference to the view with ID: {@code widget_click} */
    @NonNull
    public final View widgetClick;

    /** A reference to the view with ID: {@code lock_overlay} */
    @NonNull
    public final LinearLayout lockOverlay;

    /** A reference to the view with ID: {@code view_all_button} */
    @NonNull
    public final Button viewAllButton;

    /**
     * Private and called only by bind, which has checked every view for null first.
     */
    private FragmentWidgetPerformanceCategoryBinding(@NonNull LinearLayout rootView, @NonNull WidgetHeaderBinding header, @NonNull RecyclerView recyclerViewProgressCategory, @NonNull View widgetClick, @NonNull LinearLayout lockOverlay, @NonNull Button viewAllButton) {
        this.rootView = rootView;
        this.header = header;
        this.recyclerViewProgressCategory = recyclerViewProgressCategory;
        this.widgetClick = widgetClick;
        this.lockOverlay = lockOverlay;
        this.viewAllButton = viewAllButton;
    }

    @NonNull
    public static FragmentWidgetPerformanceCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot false so the new tree's root is what bind receives.
        View view = inflater.inflate(R.layout.fragment_widget_performance_category, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentWidgetPerformanceCategoryBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.header;
            // Retrieved as a generic View because it is passed on to WidgetHeaderBinding.bind
            // instead of being stored.
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            WidgetHeaderBinding binding_header = WidgetHeaderBinding.bind(header);

            id = R.id.recycler_view_progress_category;
            RecyclerView recyclerViewProgressCategory = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewProgressCategory == null) {
                break missingId;
            }

            id = R.id.widget_click;
            // Typed as plain View, so this lookup accepts any view class with the id and checks
            // only that it exists.
            View widgetClick = ViewBindings.findChildViewById(rootView, id);
            if (widgetClick == null) {
                break missingId;
            }

            id = R.id.lock_overlay;
            LinearLayout lockOverlay = ViewBindings.findChildViewById(rootView, id);
            if (lockOverlay == null) {
                break missingId;
            }

            id = R.id.view_all_button;
            // The generic result is cast to Button on assignment, so a non-Button view with this
            // id throws ClassCastException.
            Button viewAllButton = ViewBindings.findChildViewById(rootView, id);
            if (viewAllButton == null) {
                break missingId;
            }

            // Reached only when all five lookups succeeded.
            return new FragmentWidgetPerformanceCategoryBinding((LinearLayout) rootView, binding_header, recyclerViewProgressCategory, widgetClick, lockOverlay, viewAllButton);
        }
        // For example, if lock_overlay and view_all_button were both absent, the break at
        // lock_overlay leaves that id here, so only lock_overlay is named in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
