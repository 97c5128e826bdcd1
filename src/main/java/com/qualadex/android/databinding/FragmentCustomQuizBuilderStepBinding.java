/*
 * Binds fragment_custom_quiz_builder_step, a LinearLayout root that holds plain views, two
 * ViewStubs and two included layouts. bind finds each ID in turn. For the included header and
 * continue button, it wraps the found view with that layout's own binding class, so one call
 * yields a small tree of bindings. The first ID that is not found ends the process with a
 * NullPointerException naming it.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code fragment_custom_quiz_builder_step.xml}.
 */
public final class FragmentCustomQuizBuilderStepBinding implements ViewBinding {

    /**
     * Root LinearLayout returned by getRoot; it is the object passed to bind.
     */
    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code header} */
    @NonNull
    public final CustomQuizBuilderHeaderBinding header;

    /** A reference to the view with ID: {@code test_name_holder} */
    @NonNull
    public final ViewStub testNameHolder;

    /** A reference to the view with ID: {@code additional_options} */
    @NonNull
    public final ViewStub additionalOptions;

    /** A reference to the view with ID: {@code recycler_view} */
    @NonNull
    public final RecyclerView recyclerView;

    /** A reference to the view with ID: {@code progress_bar} */
    @NonNull
    public final ProgressBar progressBar;

    /** A reference to the view with ID: {@code continue_button_holder} */
    @NonNull
    public final ContinueButtonBinding continueButtonHolder;

    /**
     * Called only from bind once every view and nested binding exists.
     */
    private FragmentCustomQuizBuilderStepBinding(@NonNull LinearLayout rootView, @NonNull CustomQuizBuilderHeaderBinding header, @NonNull ViewStub testNameHolder, @NonNull ViewStub additionalOptions, @NonNull RecyclerView recyclerView, @NonNull ProgressBar progressBar, @NonNull ContinueButtonBinding continueButtonHolder) {
        this.rootView = rootView;
        this.header = header;
        this.testNameHolder = testNameHolder;
        this.additionalOptions = additionalOptions;
        this.recyclerView = recyclerView;
        this.progressBar = progressBar;
        this.continueButtonHolder = continueButtonHolder;
    }

    @NonNull
    public static FragmentCustomQuizBuilderStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so parent only shapes the layout parameters; manual attaching
        // below needs a non-null parent when attachToParent is true.
        View view = inflater.inflate(R.layout.fragment_custom_quiz_builder_step, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentCustomQuizBuilderStepBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.header;
            // The header is first found as a plain View. A missing header reports header's ID
            // here, while a view missing inside it is reported by the nested bind instead.
            View headerView = ViewBindings.findChildViewById(rootView, id);
            if (headerView == null) {
                break missingId;
            }
            // The nested bind runs before the remaining lookups, so a fault inside the header
            // surfaces before any missing view further down this layout.
            CustomQuizBuilderHeaderBinding header = CustomQuizBuilderHeaderBinding.bind(headerView);

            id = R.id.test_name_holder;
            // Both stubs are held as ViewStub objects. Calling inflate() on a stub replaces it in
            // the hierarchy, so these fields keep pointing at the stub, not at the inflated
            // content.
            ViewStub testNameHolder = ViewBindings.findChildViewById(rootView, id);
            if (testNameHolder == null) {
                break missingId;
            }

            id = R.id.additional_options;
            ViewStub additionalOptions = ViewBindings.findChildViewById(rootView, id);
            if (additionalOptions == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.continue_button_holder;
            // Same two-step pattern as the header: the view must exist here, and
            // ContinueButtonBinding.bind then checks its own children.
            View continueButtonHolderView = ViewBindings.findChildViewById(rootView, id);
            if (continueButtonHolderView == null) {
                break missingId;
            }
            ContinueButtonBinding continueButtonHolder = ContinueButtonBinding.bind(continueButtonHolderView);

            // The cast assumes the root is a LinearLayout; any other root type throws
            // ClassCastException.
            return new FragmentCustomQuizBuilderStepBinding((LinearLayout) rootView, header, testNameHolder, additionalOptions, recyclerView, progressBar, continueButtonHolder);
        }
        // id still holds the failed lookup's ID, turned into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
