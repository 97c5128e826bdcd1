/*
 * Binds the progress_category_item layout: a LinearLayout root with a title text view, a
 * ProgressBar and a description text view. inflate loads the layout and then calls bind. bind
 * finds the three children in that order and builds the binding only when all of them exist;
 * otherwise it throws with the missing ID. Values such as the bar's progress are not set here;
 * callers set them through the fields.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code progress_category_item.xml}.
 */
public final class ProgressCategoryItemBinding implements ViewBinding {

    /**
     * Top-level view returned by getRoot. Its three fields are views found beneath it.
     */
    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code title} */
    @NonNull
    public final TextView title;

    /** A reference to the view with ID: {@code progress_bar} */
    @NonNull
    public final ProgressBar progressBar;

    /** A reference to the view with ID: {@code description} */
    @NonNull
    public final TextView description;

    private ProgressCategoryItemBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull ProgressBar progressBar, @NonNull TextView description) {
        this.rootView = rootView;
        this.title = title;
        this.progressBar = progressBar;
        this.description = description;
    }

    @NonNull
    public static ProgressCategoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // When attachToParent is false, the returned root has no parent, and the caller must add
        // it.
        View view = inflater.inflate(R.layout.progress_category_item, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ProgressCategoryItemBinding bind(@NonNull View rootView) {
        // Keeps the ID of the current lookup so the error path can name it.
        int id;
        missingId: {
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            // The type is inferred from the variable, so a progress_bar view that is not a
            // ProgressBar fails with ClassCastException rather than with the missing-view error.
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            // The unchecked cast limits this binding to layouts whose root element is a
            // LinearLayout.
            return new ProgressCategoryItemBinding((LinearLayout) rootView, title, progressBar, description);
        }
        // Example: if only description is missing, title and progress_bar are found, id ends as
        // R.id.description, and the message names description.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
