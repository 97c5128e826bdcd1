/*
 * Binds the fragment_review_lesson layout: a LinearLayout root with a stats view, a RecyclerView
 * and an included continue button whose own views are reached through a nested
 * ContinueButtonBinding. bind checks each id under the root, builds the nested binding from the
 * included container, and fails with the first missing id.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualadex.android.R;
import com.qualadex.android.ui.PerformanceStatsView;

/**
 * A view binding class for the layout file: {@code fragment_review_lesson.xml}.
 */
public final class FragmentReviewLessonBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code performance_stats} */
    @NonNull
    public final PerformanceStatsView performanceStats;

    /** A reference to the view with ID: {@code recycler_view} */
    @NonNull
    public final RecyclerView recyclerView;

    /** A reference to the view with ID: {@code continue_button_holder} */
    @NonNull
    public final ContinueButtonBinding continueButtonHolder;

    /**
     * Receives views and the nested binding only from bind, all already resolved.
     */
    private FragmentReviewLessonBinding(@NonNull LinearLayout rootView, @NonNull PerformanceStatsView performanceStats, @NonNull RecyclerView recyclerView, @NonNull ContinueButtonBinding continueButtonHolder) {
        this.rootView = rootView;
        this.performanceStats = performanceStats;
        this.recyclerView = recyclerView;
        this.continueButtonHolder = continueButtonHolder;
    }

    @NonNull
    public static FragmentReviewLessonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached; attaching is left to the check below and requires a non-null parent.
        View view = inflater.inflate(R.layout.fragment_review_lesson, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentReviewLessonBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.performance_stats;
            PerformanceStatsView performanceStats = ViewBindings.findChildViewById(rootView, id);
            if (performanceStats == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.continue_button_holder;
            // Looked up as a plain View because the include's root is handed to
            // ContinueButtonBinding.bind rather than kept itself.
            View continueButtonHolderView = ViewBindings.findChildViewById(rootView, id);
            if (continueButtonHolderView == null) {
                break missingId;
            }
            // Runs only after the null check, so the nested bind never gets a null view; any
            // exception it raises propagates, as nothing here catches it.
            ContinueButtonBinding continueButtonHolder = ContinueButtonBinding.bind(continueButtonHolderView);

            return new FragmentReviewLessonBinding((LinearLayout) rootView, performanceStats, recyclerView, continueButtonHolder);
        }
        // Runs only after a break; the id of the failed lookup becomes a resource name in the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
