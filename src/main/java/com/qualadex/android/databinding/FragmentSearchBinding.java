/*
 * Holds the two views of the fragment_search layout, a text field and a RecyclerView under a
 * LinearLayout root, as final fields. inflate creates the tree and calls bind, which resolves both
 * ids and returns a binding only if both exist.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code fragment_search.xml}.
 */
public final class FragmentSearchBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code query} */
    @NonNull
    public final EditText query;

    /** A reference to the view with ID: {@code recycler_view} */
    @NonNull
    public final RecyclerView recyclerView;

    private FragmentSearchBinding(@NonNull LinearLayout rootView, @NonNull EditText query, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.query = query;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated without attaching so bind gets this layout's root; passing true for
        // attachToParent needs a non-null parent.
        View view = inflater.inflate(R.layout.fragment_search, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentSearchBinding bind(@NonNull View rootView) {
        // Set before each lookup; if query is missing, the recycler_view lookup never runs and
        // query is what the error names.
        int id;
        missingId: {
            id = R.id.query;
            EditText query = ViewBindings.findChildViewById(rootView, id);
            if (query == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root must be a LinearLayout, otherwise this cast throws.
            return new FragmentSearchBinding((LinearLayout) rootView, query, recyclerView);
        }
        // Turns the failing id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
