package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code dialog_loading_view.xml}.
 * <br><br>
 * This class contains references to the views defined in the layout file and provides methods
 * to inflate or bind the layout.
 */
public final class DialogLoadingViewBinding implements ViewBinding {

    /** The root view of the layout. */
    @NonNull
    private final ConstraintLayout rootView;

    // FIELDS

    /** A reference to the view with ID: {@code dialog_loading} */
    @NonNull
    public final ConstraintLayout dialogLoading;

    /** A reference to the view with ID: {@code progress_indicator} */
    @NonNull
    public final CircularProgressIndicator progressIndicator;

    /** A reference to the view with ID: {@code subtitle} */
    @NonNull
    public final TextView subtitle;

    /** A reference to the view with ID: {@code title} */
    @NonNull
    public final TextView title;

    // CONSTRUCTOR

    private DialogLoadingViewBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout dialogLoading,
            @NonNull CircularProgressIndicator progressIndicator, @NonNull TextView subtitle,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.dialogLoading = dialogLoading;
        this.progressIndicator = progressIndicator;
        this.subtitle = subtitle;
        this.title = title;
    }

    // PUBLIC STATIC METHODS

    /**
     * Inflates the layout and returns the binding object.
     *
     * @param inflater The layout inflater used to inflate the view.
     * @return The inflated binding object.
     */
    @NonNull
    public static DialogLoadingViewBinding inflate(@NonNull LayoutInflater inflater) {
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
    public static DialogLoadingViewBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached so bind gets the dialog's own root view.
        View view = inflater.inflate(R.layout.dialog_loading_view, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true and parent is null.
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
    public static DialogLoadingViewBinding bind(@NonNull View rootView) {
        // Cast up front, so a root of another type fails with ClassCastException before any child
        // lookup.
        ConstraintLayout dialogLoading = (ConstraintLayout) rootView;
        int id;
        // dialog_loading is not looked up because the root itself carries that id.
        missingId: {
            id = R.id.progress_indicator;
            CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
            if (progressIndicator == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root is passed twice, as root and as dialogLoading.
            return new DialogLoadingViewBinding(dialogLoading, dialogLoading,
                    progressIndicator, subtitle, title);
        }
        // Names the last attempted id in the exception.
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
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
