/*
 * Binds the fragment_progress layout, a ScrollView root holding two app-specific stats views, two
 * dividers and a RecyclerView, to final fields. bind finds each of the five views under the root
 * in a fixed order and throws if any is missing. inflate is a shortcut that inflates the layout,
 * optionally attaches it, then calls bind.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualadex.android.R;
import com.qualadex.android.ui.PerformanceStatsView;
import com.qualadex.android.ui.ProgressMetricsView;

/**
 * A view binding class for the layout file: {@code fragment_progress.xml}.
 */
public final class FragmentProgressBinding implements ViewBinding {

    /**
     * Typed as ScrollView, which bind enforces by casting the view it receives.
     */
    @NonNull
    private final ScrollView rootView;

    /** A reference to the view with ID: {@code performance_stats} */
    @NonNull
    public final PerformanceStatsView performanceStats;

    /** A reference to the view with ID: {@code progress_metrics_upper_divider} */
    @NonNull
    public final View progressMetricsUpperDivider;

    /** A reference to the view with ID: {@code progress_metrics} */
    @NonNull
    public final ProgressMetricsView progressMetrics;

    /** A reference to the view with ID: {@code progress_metrics_lower_divider} */
    @NonNull
    public final View progressMetricsLowerDivider;

    /** A reference to the view with ID: {@code recycler_view} */
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Stores views that bind has already checked; never called from anywhere but bind.
     */
    private FragmentProgressBinding(@NonNull ScrollView rootView, @NonNull PerformanceStatsView performanceStats, @NonNull View progressMetricsUpperDivider, @NonNull ProgressMetricsView progressMetrics, @NonNull View progressMetricsLowerDivider, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.performanceStats = performanceStats;
        this.progressMetricsUpperDivider = progressMetricsUpperDivider;
        this.progressMetrics = progressMetrics;
        this.progressMetricsLowerDivider = progressMetricsLowerDivider;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static FragmentProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates detached so the tree's own root comes back and can be bound; the parent, if
        // any, only shapes its layout params.
        View view = inflater.inflate(R.layout.fragment_progress, parent, false);
        // An attach request with no parent fails at addView, so callers passing true must supply
        // one.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentProgressBinding bind(@NonNull View rootView) {
        // Tracks the id being searched so the thrown message can name it.
        int id;
        missingId: {
            id = R.id.performance_stats;
            PerformanceStatsView performanceStats = ViewBindings.findChildViewById(rootView, id);
            if (performanceStats == null) {
                break missingId;
            }

            id = R.id.progress_metrics_upper_divider;
            // Declared as plain View, so any view type carrying this id passes; only its presence
            // is checked.
            View progressMetricsUpperDivider = ViewBindings.findChildViewById(rootView, id);
            if (progressMetricsUpperDivider == null) {
                break missingId;
            }

            id = R.id.progress_metrics;
            // The result of the generic lookup is cast to ProgressMetricsView on assignment, so a
            // different view type with this id throws ClassCastException.
            ProgressMetricsView progressMetrics = ViewBindings.findChildViewById(rootView, id);
            if (progressMetrics == null) {
                break missingId;
            }

            id = R.id.progress_metrics_lower_divider;
            View progressMetricsLowerDivider = ViewBindings.findChildViewById(rootView, id);
            if (progressMetricsLowerDivider == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            return new FragmentProgressBinding((ScrollView) rootView, performanceStats, progressMetricsUpperDivider, progressMetrics, progressMetricsLowerDivider, recyclerView);
        }
        // Getting here means some lookup broke out early; the id still held in id is turned into
        // its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }
}
