/*
 * Binds the progress_metrics layout, a LinearLayout root with these parts: a label, a menu_group
 * LinearLayout, and text views for week, month, year, previous, date range, next and today. It
 * also holds a BarChart from the MPAndroidChart library, two nested info bindings and a ViewStub.
 * inflate builds the tree and hands it to bind, which finds thirteen IDs in field order and wraps
 * the two info holders in ProgressMetricsInfoBinding. A binding is returned only when every lookup
 * succeeds; otherwise the first missing ID is reported in an exception.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.BarChart;
import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code progress_metrics.xml}.
 */
public final class ProgressMetricsBinding implements ViewBinding {

    /**
     * Root element. The thirteen public fields are views beneath it, located by bind.
     */
    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code questions_answered_label} */
    @NonNull
    public final TextView questionsAnsweredLabel;

    /** A reference to the view with ID: {@code menu_group} */
    @NonNull
    public final LinearLayout menuGroup;

    /** A reference to the view with ID: {@code week} */
    @NonNull
    public final TextView week;

    /** A reference to the view with ID: {@code month} */
    @NonNull
    public final TextView month;

    /** A reference to the view with ID: {@code year} */
    @NonNull
    public final TextView year;

    /** A reference to the view with ID: {@code btn_previous} */
    @NonNull
    public final TextView btnPrevious;

    /** A reference to the view with ID: {@code date_range} */
    @NonNull
    public final TextView dateRange;

    /** A reference to the view with ID: {@code btn_next} */
    @NonNull
    public final TextView btnNext;

    /** A reference to the view with ID: {@code btn_today} */
    @NonNull
    public final TextView btnToday;

    /** A reference to the view with ID: {@code stats_chart} */
    @NonNull
    public final BarChart statsChart;

    /** A reference to the view with ID: {@code range_total_holder} */
    @NonNull
    public final ProgressMetricsInfoBinding rangeTotalHolder;

    /** A reference to the view with ID: {@code most_answered_holder} */
    @NonNull
    public final ProgressMetricsInfoBinding mostAnsweredHolder;

    /** A reference to the view with ID: {@code days_goal_met_holder} */
    @NonNull
    public final ViewStub daysGoalMetHolder;

    /**
     * Fourteen parameters, including eight TextView and two ProgressMetricsInfoBinding. The order
     * must match bind's call, because swapped arguments of the same type would still compile.
     */
    private ProgressMetricsBinding(@NonNull LinearLayout rootView, @NonNull TextView questionsAnsweredLabel, @NonNull LinearLayout menuGroup, @NonNull TextView week, @NonNull TextView month, @NonNull TextView year, @NonNull TextView btnPrevious, @NonNull TextView dateRange, @NonNull TextView btnNext, @NonNull TextView btnToday, @NonNull BarChart statsChart, @NonNull ProgressMetricsInfoBinding rangeTotalHolder, @NonNull ProgressMetricsInfoBinding mostAnsweredHolder, @NonNull ViewStub daysGoalMetHolder) {
        this.rootView = rootView;
        this.questionsAnsweredLabel = questionsAnsweredLabel;
        this.menuGroup = menuGroup;
        this.week = week;
        this.month = month;
        this.year = year;
        this.btnPrevious = btnPrevious;
        this.dateRange = dateRange;
        this.btnNext = btnNext;
        this.btnToday = btnToday;
        this.statsChart = statsChart;
        this.rangeTotalHolder = rangeTotalHolder;
        this.mostAnsweredHolder = mostAnsweredHolder;
        this.daysGoalMetHolder = daysGoalMetHolder;
    }

    @NonNull
    public static ProgressMetricsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent supplies layout parameters only. Attaching, if asked for, is a separate addView
        // call and needs a non-null parent.
        View view = inflater.inflate(R.layout.progress_metrics, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ProgressMetricsBinding bind(@NonNull View rootView) {
        // Updated before every lookup, including the three holder and stub lookups, so the error
        // path always names the ID that failed.
        int id;
        missingId: {
            id = R.id.questions_answered_label;
            TextView questionsAnsweredLabel = ViewBindings.findChildViewById(rootView, id);
            if (questionsAnsweredLabel == null) {
                break missingId;
            }

            id = R.id.menu_group;
            LinearLayout menuGroup = ViewBindings.findChildViewById(rootView, id);
            if (menuGroup == null) {
                break missingId;
            }

            id = R.id.week;
            TextView week = ViewBindings.findChildViewById(rootView, id);
            if (week == null) {
                break missingId;
            }

            id = R.id.month;
            TextView month = ViewBindings.findChildViewById(rootView, id);
            if (month == null) {
                break missingId;
            }

            id = R.id.year;
            TextView year = ViewBindings.findChildViewById(rootView, id);
            if (year == null) {
                break missingId;
            }

            id = R.id.btn_previous;
            TextView btnPrevious = ViewBindings.findChildViewById(rootView, id);
            if (btnPrevious == null) {
                break missingId;
            }

            id = R.id.date_range;
            TextView dateRange = ViewBindings.findChildViewById(rootView, id);
            if (dateRange == null) {
                break missingId;
            }

            id = R.id.btn_next;
            TextView btnNext = ViewBindings.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.btn_today;
            TextView btnToday = ViewBindings.findChildViewById(rootView, id);
            if (btnToday == null) {
                break missingId;
            }

            id = R.id.stats_chart;
            // BarChart is inferred from the variable type, so a stats_chart of another class fails
            // with ClassCastException at this assignment.
            BarChart statsChart = ViewBindings.findChildViewById(rootView, id);
            if (statsChart == null) {
                break missingId;
            }

            id = R.id.range_total_holder;
            // The holder is first found as a plain View and then wrapped. Its inner views are
            // resolved by ProgressMetricsInfoBinding.bind, not by the lookups here.
            View rangeTotalHolderView = ViewBindings.findChildViewById(rootView, id);
            if (rangeTotalHolderView == null) {
                break missingId;
            }
            // The wrapper is built before the remaining lookups, so it exists even if a later ID
            // then turns out to be missing.
            ProgressMetricsInfoBinding rangeTotalHolder = ProgressMetricsInfoBinding.bind(rangeTotalHolderView);

            id = R.id.most_answered_holder;
            View mostAnsweredHolderView = ViewBindings.findChildViewById(rootView, id);
            if (mostAnsweredHolderView == null) {
                break missingId;
            }
            // Both holders use the same binding class, each as its own instance over its own
            // subtree.
            ProgressMetricsInfoBinding mostAnsweredHolder = ProgressMetricsInfoBinding.bind(mostAnsweredHolderView);

            id = R.id.days_goal_met_holder;
            // The field keeps the ViewStub itself. Once a caller inflates it, the stub removes
            // itself from the hierarchy and this reference no longer points at displayed content,
            // so the inflated view must be taken from the stub's inflate call.
            ViewStub daysGoalMetHolder = ViewBindings.findChildViewById(rootView, id);
            if (daysGoalMetHolder == null) {
                break missingId;
            }

            // Reached only after all thirteen lookups, including the two wrapped holders, have
            // succeeded.
            return new ProgressMetricsBinding((LinearLayout) rootView, questionsAnsweredLabel, menuGroup, week, month, year, btnPrevious, dateRange, btnNext, btnToday, statsChart, rangeTotalHolder, mostAnsweredHolder, daysGoalMetHolder);
        }
        // Example: a layout without btn_today passes the first eight lookups and stops at the
        // ninth with id set to R.id.btn_today. It never looks up stats_chart, the two holders or
        // the stub.
        String missingId = rootView.getResources().getResourceName(id);
        // Only IDs looked up directly in this method can appear in this message.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
