/*
 * Binds fragment_mira_history, a LinearLayout root holding an included header, a new-thread
 * button, a sort toggle, a divider, a list and an empty-state block with its own new-thread
 * button. inflate builds the hierarchy and defers to bind. bind finds each ID in order and wraps
 * the header with MiraHeaderBinding, the same class FragmentMiraBinding uses. The first missing ID
 * stops binding with a NullPointerException naming it.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code fragment_mira_history.xml}.
 */
public final class FragmentMiraHistoryBinding implements ViewBinding {

    /**
     * Root LinearLayout returned by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code header} */
    @NonNull
    public final MiraHeaderBinding header;

    /** A reference to the view with ID: {@code new_thread_button} */
    @NonNull
    public final Button newThreadButton;

    /** A reference to the view with ID: {@code sort_toggle} */
    @NonNull
    public final TextView sortToggle;

    /** A reference to the view with ID: {@code top_divider} */
    @NonNull
    public final View topDivider;

    /** A reference to the view with ID: {@code recycler_view} */
    @NonNull
    public final RecyclerView recyclerView;

    /** A reference to the view with ID: {@code empty_state} */
    @NonNull
    public final LinearLayout emptyState;

    /** A reference to the view with ID: {@code empty_state_new_thread_button} */
    @NonNull
    public final Button emptyStateNewThreadButton;

    /**
     * Called only by bind once all seven views are found, so no field is null.
     */
    private FragmentMiraHistoryBinding(@NonNull LinearLayout rootView, @NonNull MiraHeaderBinding header, @NonNull Button newThreadButton, @NonNull TextView sortToggle, @NonNull View topDivider, @NonNull RecyclerView recyclerView, @NonNull LinearLayout emptyState, @NonNull Button emptyStateNewThreadButton) {
        this.rootView = rootView;
        this.header = header;
        this.newThreadButton = newThreadButton;
        this.sortToggle = sortToggle;
        this.topDivider = topDivider;
        this.recyclerView = recyclerView;
        this.emptyState = emptyState;
        this.emptyStateNewThreadButton = emptyStateNewThreadButton;
    }

    @NonNull
    public static FragmentMiraHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false; manual attaching below needs a non-null parent whenever
        // attachToParent is true.
        View view = inflater.inflate(R.layout.fragment_mira_history, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentMiraHistoryBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.header;
            // The header root is checked here. Views missing inside it are reported by
            // MiraHeaderBinding.bind on the next step, before the rest of this layout is searched.
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            MiraHeaderBinding binding_header = MiraHeaderBinding.bind(header);

            id = R.id.new_thread_button;
            // newThreadButton and emptyStateNewThreadButton have different IDs and are separate
            // Button objects, so each needs its own listener.
            Button newThreadButton = ViewBindings.findChildViewById(rootView, id);
            if (newThreadButton == null) {
                break missingId;
            }

            id = R.id.sort_toggle;
            TextView sortToggle = ViewBindings.findChildViewById(rootView, id);
            if (sortToggle == null) {
                break missingId;
            }

            id = R.id.top_divider;
            // Held only as a View because only its presence is required.
            View topDivider = ViewBindings.findChildViewById(rootView, id);
            if (topDivider == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.empty_state;
            LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
            if (emptyState == null) {
                break missingId;
            }

            id = R.id.empty_state_new_thread_button;
            Button emptyStateNewThreadButton = ViewBindings.findChildViewById(rootView, id);
            if (emptyStateNewThreadButton == null) {
                break missingId;
            }

            // The cast assumes the root passed in is a LinearLayout.
            return new FragmentMiraHistoryBinding((LinearLayout) rootView, binding_header, newThreadButton, sortToggle, topDivider, recyclerView, emptyState, emptyStateNewThreadButton);
        }
        // Reached only by a break; the resource name of id identifies which view was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Narrows the View return type of ViewBinding to LinearLayout.
        return rootView;
    }
}
