/*
 * Binds a custom_quiz_builder_header layout whose LinearLayout root holds five required TextViews,
 * looked up in the order back_icon, step, close_icon, title, subtitle. inflate creates the view
 * unattached, adds it to parent itself when asked, and passes it to bind. bind stops at the first
 * view it cannot find and throws with that view's resource name, so a binding exists only when all
 * five views are present.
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

/**
 * A view binding class for the layout file: {@code custom_quiz_builder_header.xml}.
 */
public final class CustomQuizBuilderHeaderBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code back_icon} */
    @NonNull
    public final TextView backIcon;

    /** A reference to the view with ID: {@code step} */
    @NonNull
    public final TextView step;

    /** A reference to the view with ID: {@code close_icon} */
    @NonNull
    public final TextView closeIcon;

    /** A reference to the view with ID: {@code title} */
    @NonNull
    public final TextView title;

    /** A reference to the view with ID: {@code subtitle} */
    @NonNull
    public final TextView subtitle;

    /**
     * All five children and the root are kept as final fields, so a binding always refers to the
     * same views.
     */
    private CustomQuizBuilderHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView backIcon, @NonNull TextView step, @NonNull TextView closeIcon, @NonNull TextView title, @NonNull TextView subtitle) {
        this.rootView = rootView;
        this.backIcon = backIcon;
        this.step = step;
        this.closeIcon = closeIcon;
        this.title = title;
        this.subtitle = subtitle;
    }

    @NonNull
    public static CustomQuizBuilderHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attach is false so that inflate returns this layout's root, not parent, which bind
        // requires.
        View view = inflater.inflate(R.layout.custom_quiz_builder_header, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static CustomQuizBuilderHeaderBinding bind(@NonNull View rootView) {
        int id;
        // Any break from this block continues with id still holding the id of the failed lookup.
        missingId: {
            id = R.id.back_icon;
            // Searches the root's descendants; the root's own id is not matched.
            TextView backIcon = ViewBindings.findChildViewById(rootView, id);
            if (backIcon == null) {
                break missingId;
            }

            id = R.id.step;
            TextView step = ViewBindings.findChildViewById(rootView, id);
            if (step == null) {
                break missingId;
            }

            id = R.id.close_icon;
            TextView closeIcon = ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            // title is also an id in the dashboard card layout, but only views beneath this root
            // are searched.
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            // The cast to LinearLayout throws ClassCastException for any other root type.
            return new CustomQuizBuilderHeaderBinding((LinearLayout) rootView, backIcon, step, closeIcon, title, subtitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
