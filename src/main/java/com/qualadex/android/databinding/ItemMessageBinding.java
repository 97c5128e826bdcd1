/*
 * Holds typed references into the item_message layout: two text views for title and date and a
 * plain View for unread_dot, under a LinearLayout root. Instances come only from the static bind,
 * either directly or through inflate, because the constructor is private. Every field is final and
 * non-null once construction succeeds, since bind checks each lookup for null before calling the
 * constructor.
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
 * A view binding class for the layout file: {@code item_message.xml}.
 */
public final class ItemMessageBinding implements ViewBinding {

    /**
     * Returned by getRoot as the binding's top-level view. bind casts whatever root it is given to
     * this type.
     */
    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code title} */
    @NonNull
    public final TextView title;

    /** A reference to the view with ID: {@code date} */
    @NonNull
    public final TextView date;

    /** A reference to the view with ID: {@code unread_dot} */
    @NonNull
    public final View unreadDot;

    private ItemMessageBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull TextView date, @NonNull View unreadDot) {
        this.rootView = rootView;
        this.title = title;
        this.date = date;
        this.unreadDot = unreadDot;
    }

    @NonNull
    public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches the view itself. It is attached only when attachToParent is
        // true, and then parent must not be null.
        View view = inflater.inflate(R.layout.item_message, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemMessageBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so its value survives the break and can be used to
        // build the error message.
        int id;
        missingId: {
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.date;
            TextView date = ViewBindings.findChildViewById(rootView, id);
            if (date == null) {
                break missingId;
            }

            id = R.id.unread_dot;
            View unreadDot = ViewBindings.findChildViewById(rootView, id);
            if (unreadDot == null) {
                break missingId;
            }

            // Checks run in the order title, date, unread_dot. If both date and unread_dot were
            // missing, the exception would name only date.
            return new ItemMessageBinding((LinearLayout) rootView, title, date, unreadDot);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported by throwing NullPointerException rather than by returning
        // null, so callers never receive a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
