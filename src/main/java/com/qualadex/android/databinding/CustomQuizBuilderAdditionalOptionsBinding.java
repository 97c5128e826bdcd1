/*
 * Binds a custom_quiz_builder_additional_options layout whose LinearLayout root holds eight
 * required children: four TextViews, a Slider, a MaterialButtonToggleGroup and two
 * MaterialButtons. inflate builds the view detached, attaches it itself when asked, and then calls
 * bind. bind looks the children up in a fixed order and stops at the first one missing, throwing
 * with that view's resource name. A binding is therefore returned only when all eight views exist.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.slider.Slider;
import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code custom_quiz_builder_additional_options.xml}.
 */
public final class CustomQuizBuilderAdditionalOptionsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code time_estimate} */
    @NonNull
    public final TextView timeEstimate;

    /** A reference to the view with ID: {@code max_questions} */
    @NonNull
    public final TextView maxQuestions;

    /** A reference to the view with ID: {@code questions_slider} */
    @NonNull
    public final Slider questionsSlider;

    /** A reference to the view with ID: {@code test_type_group} */
    @NonNull
    public final MaterialButtonToggleGroup testTypeGroup;

    /** A reference to the view with ID: {@code tutor_button} */
    @NonNull
    public final MaterialButton tutorButton;

    /** A reference to the view with ID: {@code test_button} */
    @NonNull
    public final MaterialButton testButton;

    /** A reference to the view with ID: {@code test_type_description} */
    @NonNull
    public final TextView testTypeDescription;

    /** A reference to the view with ID: {@code edit_question_pool} */
    @NonNull
    public final TextView editQuestionPool;

    /**
     * Takes the views in the order bind finds them; every field is set once here and never
     * reassigned.
     */
    private CustomQuizBuilderAdditionalOptionsBinding(@NonNull LinearLayout rootView, @NonNull TextView timeEstimate, @NonNull TextView maxQuestions, @NonNull Slider questionsSlider, @NonNull MaterialButtonToggleGroup testTypeGroup, @NonNull MaterialButton tutorButton, @NonNull MaterialButton testButton, @NonNull TextView testTypeDescription, @NonNull TextView editQuestionPool) {
        this.rootView = rootView;
        this.timeEstimate = timeEstimate;
        this.maxQuestions = maxQuestions;
        this.questionsSlider = questionsSlider;
        this.testTypeGroup = testTypeGroup;
        this.tutorButton = tutorButton;
        this.testButton = testButton;
        this.testTypeDescription = testTypeDescription;
        this.editQuestionPool = editQuestionPool;
    }

    @NonNull
    public static CustomQuizBuilderAdditionalOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // With attach set to false, inflate returns the inflated root, which bind needs, instead
        // of parent.
        View view = inflater.inflate(R.layout.custom_quiz_builder_additional_options, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static CustomQuizBuilderAdditionalOptionsBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets any failed lookup jump straight to the error after it, skipping
        // the constructor.
        missingId: {
            // id is set before each lookup, so after a break it names the view that was absent. If
            // tutor_button is missing, the message names tutor_button even though the four views
            // before it were found.
            id = R.id.time_estimate;
            TextView timeEstimate = ViewBindings.findChildViewById(rootView, id);
            if (timeEstimate == null) {
                break missingId;
            }

            id = R.id.max_questions;
            TextView maxQuestions = ViewBindings.findChildViewById(rootView, id);
            if (maxQuestions == null) {
                break missingId;
            }

            id = R.id.questions_slider;
            // The generic lookup takes its type from this declaration, so a view with this id of
            // another class fails with ClassCastException.
            Slider questionsSlider = ViewBindings.findChildViewById(rootView, id);
            if (questionsSlider == null) {
                break missingId;
            }

            id = R.id.test_type_group;
            MaterialButtonToggleGroup testTypeGroup = ViewBindings.findChildViewById(rootView, id);
            if (testTypeGroup == null) {
                break missingId;
            }

            id = R.id.tutor_button;
            // Both toggle-group buttons are looked up from the root, like every other view, not
            // from testTypeGroup.
            MaterialButton tutorButton = ViewBindings.findChildViewById(rootView, id);
            if (tutorButton == null) {
                break missingId;
            }

            id = R.id.test_button;
            MaterialButton testButton = ViewBindings.findChildViewById(rootView, id);
            if (testButton == null) {
                break missingId;
            }

            id = R.id.test_type_description;
            TextView testTypeDescription = ViewBindings.findChildViewById(rootView, id);
            if (testTypeDescription == null) {
                break missingId;
            }

            id = R.id.edit_question_pool;
            TextView editQuestionPool = ViewBindings.findChildViewById(rootView, id);
            if (editQuestionPool == null) {
                break missingId;
            }

            // Reached only when all eight lookups returned a view; the cast requires a
            // LinearLayout root.
            return new CustomQuizBuilderAdditionalOptionsBinding((LinearLayout) rootView, timeEstimate, maxQuestions, questionsSlider, testTypeGroup, tutorButton, testButton, testTypeDescription, editQuestionPool);
        }
        // getResourceName gives the full name of the last id tried, which is the missing one.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
