/*
 * Holds typed references to the widget_card_item layout's title and description texts and its done
 * image, all under a LinearLayout root. inflate creates the views and passes them to bind. bind
 * finds the three children by id in that order and returns a binding only when all exist;
 * otherwise it throws naming the missing id.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code widget_card_item.xml}.
 */
public final class WidgetCardItemBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code title} */
    @NonNull
    public final TextView title;

    /** A reference to the view with ID: {@code description} */
    @NonNull
    public final TextView description;

    /** A reference to the view with ID: {@code done} */
    @NonNull
    public final ImageView done;

    private WidgetCardItemBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull TextView description, @NonNull ImageView done) {
        this.rootView = rootView;
        this.title = title;
        this.description = description;
        this.done = done;
    }

    @NonNull
    public static WidgetCardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater uses parent only for layout params here. The view joins parent through
        // addView, and only when attachToParent is true.
        View view = inflater.inflate(R.layout.widget_card_item, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static WidgetCardItemBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so after a break it still holds the id that failed. For
        // example, if done is absent, id equals R.id.done when the block is left.
        missingId: {
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.done;
            ImageView done = ViewBindings.findChildViewById(rootView, id);
            if (done == null) {
                break missingId;
            }

            // Unchecked cast: bind succeeds only on a root that is a LinearLayout.
            return new WidgetCardItemBinding((LinearLayout) rootView, title, description, done);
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
