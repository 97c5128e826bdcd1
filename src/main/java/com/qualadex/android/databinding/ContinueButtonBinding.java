package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code continue_button.xml}.
 * <br><br>
 * This class contains references to the views defined in the layout file and provides methods
 * to inflate or bind the layout.
 */
public final class ContinueButtonBinding implements ViewBinding {

    /** The root view of the layout. */
    @NonNull
    private final FrameLayout rootView;

    // FIELDS

    /** A reference to the view with ID: {@code continue_button} */
    @NonNull
    public final ConstraintLayout continueButton;

    /** A reference to the view with ID: {@code continue_count} */
    @NonNull
    public final TextView continueCount;

    /** A reference to the view with ID: {@code continue_text} */
    @NonNull
    public final TextView continueText;

    // CONSTRUCTOR

    private ContinueButtonBinding(@NonNull FrameLayout rootView,
            @NonNull ConstraintLayout continueButton, @NonNull TextView continueCount,
            @NonNull TextView continueText) {
        this.rootView = rootView;
        this.continueButton = continueButton;
        this.continueCount = continueCount;
        this.continueText = continueText;
    }

    // PUBLIC STATIC METHODS

    /**
     * Inflates the layout and returns the binding object.
     *
     * @param inflater The layout inflater used to inflate the view.
     * @return The inflated binding object.
     */
    @NonNull
    public static ContinueButtonBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

    /**
     * Inflates the layout and optionally attaches it to a parent view group.
     *
     * @param inflater The layout inflater used to inflate the view.
     * @param parent The parent view to which the layout will be attached.
     * @param attachToParent If {@code true}, the inflated layout will be attached to {@code parent}.
     * @return The inflated binding object.
     */
    @NonNull
    public static ContinueButtonBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached so the layout root, not the parent, is what gets bound.
        View view = inflater.inflate(R.layout.continue_button, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException.
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Binds the provided view to the binding object.
     *
     * @param rootView The root view of the layout.
     * @return The binding object.
     */
    @NonNull
    public static ContinueButtonBinding bind(@NonNull View rootView) {
        int id;
        // Leaving this block early leaves id naming the missing view, which the code below
        // reports.
        missingId: {
            id = R.id.continue_button;
            ConstraintLayout continueButton = ViewBindings.findChildViewById(rootView, id);
            if (continueButton == null) {
                break missingId;
            }

            id = R.id.continue_count;
            TextView continueCount = ViewBindings.findChildViewById(rootView, id);
            if (continueCount == null) {
                break missingId;
            }

            id = R.id.continue_text;
            TextView continueText = ViewBindings.findChildViewById(rootView, id);
            if (continueText == null) {
                break missingId;
            }

            // The root must be a FrameLayout; the cast happens only after every child view was
            // found.
            return new ContinueButtonBinding((FrameLayout) rootView, continueButton, continueCount,
                    continueText);
        }
        // Builds the exception message from the failing id's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // OVERRIDDEN METHODS

    /**
     * Retrieves the root view of the binding.
     *
     * @return The root view of the layout.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
