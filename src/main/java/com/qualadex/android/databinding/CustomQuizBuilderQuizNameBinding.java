/*
 * Binds a custom_quiz_builder_quiz_name layout whose root is a TextInputLayout containing one
 * TextInputEditText. inflate builds the view detached, attaches it when asked, and calls bind.
 * bind throws with the name test_name if that view is absent.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code custom_quiz_builder_quiz_name.xml}.
 */
public final class CustomQuizBuilderQuizNameBinding implements ViewBinding {

    @NonNull
    private final TextInputLayout rootView;

    /** A reference to the view with ID: {@code test_name_layout} (the root) */
    @NonNull
    public final TextInputLayout testNameLayout;

    /** A reference to the view with ID: {@code test_name} */
    @NonNull
    public final TextInputEditText testName;

    /**
     * testNameLayout and rootView are the same TextInputLayout, because the root carries the
     * test_name_layout id.
     */
    private CustomQuizBuilderQuizNameBinding(@NonNull TextInputLayout rootView, @NonNull TextInputEditText testName) {
        this.rootView = rootView;
        this.testNameLayout = rootView;
        this.testName = testName;
    }

    @NonNull
    public static CustomQuizBuilderQuizNameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attach set to false makes inflate return the layout's root for bind, rather than parent.
        View view = inflater.inflate(R.layout.custom_quiz_builder_quiz_name, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static CustomQuizBuilderQuizNameBinding bind(@NonNull View rootView) {
        int id;
        // With only one lookup, id can only be test_name when the break is taken.
        missingId: {
            id = R.id.test_name;
            // The declared type casts the result to TextInputEditText; a view of another class
            // with this id throws ClassCastException.
            TextInputEditText testName = ViewBindings.findChildViewById(rootView, id);
            if (testName == null) {
                break missingId;
            }

            // The root must be a TextInputLayout, or this cast throws.
            return new CustomQuizBuilderQuizNameBinding((TextInputLayout) rootView, testName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public TextInputLayout getRoot() {
        return rootView;
    }
}
