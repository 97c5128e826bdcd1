/*
 * Binds the performance_stats_view layout, a LinearLayout whose children are nine text views, a
 * ProgressRing and two LinearLayout groups. The text views have IDs such as overall_performance,
 * percent_correct, answered_total, time and longest_streak. inflate creates the tree and delegates
 * to bind, which looks up twelve child IDs in the order the fields are declared and constructs the
 * binding only when every one is found. The instance only stores references. Setting text, ring
 * progress or visibility is left to callers, who work through the public fields.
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
import com.qualadex.android.ui.ProgressRing;

/**
 * A view binding class for the layout file: {@code performance_stats_view.xml}.
 */
public final class PerformanceStatsViewBinding implements ViewBinding {

    /**
     * Root of the tree. All twelve child fields refer to views found beneath it, never to the root
     * itself.
     */
    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code overall_performance} */
    @NonNull
    public final TextView overallPerformance;

    /** A reference to the view with ID: {@code progress_ring} */
    @NonNull
    public final ProgressRing progressRing;

    /** A reference to the view with ID: {@code percent_correct} */
    @NonNull
    public final TextView percentCorrect;

    /** A reference to the view with ID: {@code lbl_unique_questions_answered} */
    @NonNull
    public final TextView lblUniqueQuestionsAnswered;

    /** A reference to the view with ID: {@code unique_questions_holder} */
    @NonNull
    public final LinearLayout uniqueQuestionsHolder;

    /** A reference to the view with ID: {@code unique_questions_answered} */
    @NonNull
    public final TextView uniqueQuestionsAnswered;

    /** A reference to the view with ID: {@code questions_total} */
    @NonNull
    public final TextView questionsTotal;

    /** A reference to the view with ID: {@code answered_correctly} */
    @NonNull
    public final TextView answeredCorrectly;

    /** A reference to the view with ID: {@code answered_total} */
    @NonNull
    public final TextView answeredTotal;

    /** A reference to the view with ID: {@code time} */
    @NonNull
    public final TextView time;

    /** A reference to the view with ID: {@code longest_streak_group} */
    @NonNull
    public final LinearLayout longestStreakGroup;

    /** A reference to the view with ID: {@code longest_streak} */
    @NonNull
    public final TextView longestStreak;

    /**
     * Takes the root plus the twelve children in the order bind finds them. Most parameters are
     * TextView, so swapping two of them here would still compile but would assign the wrong views
     * to the fields.
     */
    private PerformanceStatsViewBinding(@NonNull LinearLayout rootView, @NonNull TextView overallPerformance, @NonNull ProgressRing progressRing, @NonNull TextView percentCorrect, @NonNull TextView lblUniqueQuestionsAnswered, @NonNull LinearLayout uniqueQuestionsHolder, @NonNull TextView uniqueQuestionsAnswered, @NonNull TextView questionsTotal, @NonNull TextView answeredCorrectly, @NonNull TextView answeredTotal, @NonNull TextView time, @NonNull LinearLayout longestStreakGroup, @NonNull TextView longestStreak) {
        this.rootView = rootView;
        this.overallPerformance = overallPerformance;
        this.progressRing = progressRing;
        this.percentCorrect = percentCorrect;
        this.lblUniqueQuestionsAnswered = lblUniqueQuestionsAnswered;
        this.uniqueQuestionsHolder = uniqueQuestionsHolder;
        this.uniqueQuestionsAnswered = uniqueQuestionsAnswered;
        this.questionsTotal = questionsTotal;
        this.answeredCorrectly = answeredCorrectly;
        this.answeredTotal = answeredTotal;
        this.time = time;
        this.longestStreakGroup = longestStreakGroup;
        this.longestStreak = longestStreak;
    }

    @NonNull
    public static PerformanceStatsViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating and attaching are split: the inflater only reads layout parameters from
        // parent, and addView attaches the view afterwards when asked, which requires a non-null
        // parent.
        View view = inflater.inflate(R.layout.performance_stats_view, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static PerformanceStatsViewBinding bind(@NonNull View rootView) {
        // Holds the ID of the current lookup. After a break it identifies which of the twelve
        // views was missing.
        int id;
        missingId: {
            id = R.id.overall_performance;
            TextView overallPerformance = ViewBindings.findChildViewById(rootView, id);
            if (overallPerformance == null) {
                break missingId;
            }

            id = R.id.progress_ring;
            // The lookup infers ProgressRing from the variable, so a progress_ring of another View
            // type fails with ClassCastException here instead of reaching the null check.
            ProgressRing progressRing = ViewBindings.findChildViewById(rootView, id);
            if (progressRing == null) {
                break missingId;
            }

            id = R.id.percent_correct;
            TextView percentCorrect = ViewBindings.findChildViewById(rootView, id);
            if (percentCorrect == null) {
                break missingId;
            }

            // lbl_unique_questions_answered and unique_questions_answered are distinct IDs bound
            // to separate fields. Renaming either one in the layout breaks only its own lookup.
            id = R.id.lbl_unique_questions_answered;
            TextView lblUniqueQuestionsAnswered = ViewBindings.findChildViewById(rootView, id);
            if (lblUniqueQuestionsAnswered == null) {
                break missingId;
            }

            // Bound as a LinearLayout container, so callers can act on the whole group and its
            // contents at once, for example by changing its visibility.
            id = R.id.unique_questions_holder;
            LinearLayout uniqueQuestionsHolder = ViewBindings.findChildViewById(rootView, id);
            if (uniqueQuestionsHolder == null) {
                break missingId;
            }

            id = R.id.unique_questions_answered;
            TextView uniqueQuestionsAnswered = ViewBindings.findChildViewById(rootView, id);
            if (uniqueQuestionsAnswered == null) {
                break missingId;
            }

            id = R.id.questions_total;
            TextView questionsTotal = ViewBindings.findChildViewById(rootView, id);
            if (questionsTotal == null) {
                break missingId;
            }

            id = R.id.answered_correctly;
            TextView answeredCorrectly = ViewBindings.findChildViewById(rootView, id);
            if (answeredCorrectly == null) {
                break missingId;
            }

            id = R.id.answered_total;
            TextView answeredTotal = ViewBindings.findChildViewById(rootView, id);
            if (answeredTotal == null) {
                break missingId;
            }

            id = R.id.time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            // Like uniqueQuestionsHolder, this group is bound as a container separate from the
            // longest_streak text inside it.
            id = R.id.longest_streak_group;
            LinearLayout longestStreakGroup = ViewBindings.findChildViewById(rootView, id);
            if (longestStreakGroup == null) {
                break missingId;
            }

            id = R.id.longest_streak;
            TextView longestStreak = ViewBindings.findChildViewById(rootView, id);
            if (longestStreak == null) {
                break missingId;
            }

            // Arguments follow the lookup order. This line is reached only when all twelve lookups
            // have returned non-null views.
            return new PerformanceStatsViewBinding((LinearLayout) rootView, overallPerformance, progressRing, percentCorrect, lblUniqueQuestionsAnswered, uniqueQuestionsHolder, uniqueQuestionsAnswered, questionsTotal, answeredCorrectly, answeredTotal, time, longestStreakGroup, longestStreak);
        }
        // Example: if answered_total is missing but every earlier ID exists, eight lookups succeed
        // and the ninth breaks with id equal to R.id.answered_total. The views time,
        // longest_streak_group and longest_streak are then never searched for.
        String missingId = rootView.getResources().getResourceName(id);
        // Reports the mismatch with NullPointerException, so no partial binding leaves this
        // method.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
