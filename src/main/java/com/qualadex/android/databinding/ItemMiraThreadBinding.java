/*
 * Binds the item_mira_thread layout, exposing a title text view, an unread_dot view and a delete
 * button beneath a LinearLayout root. inflate loads the layout, optionally attaches it and then
 * defers to bind, which is the one place where child lookups happen. Lookups run in the order
 * title, unread_dot, delete_button, and the binding is built only after all three are found.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code item_mira_thread.xml}.
 */
public final class ItemMiraThreadBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code title} */
    @NonNull
    public final TextView title;

    /** A reference to the view with ID: {@code unread_dot} */
    @NonNull
    public final View unreadDot;

    /** A reference to the view with ID: {@code delete_button} */
    @NonNull
    public final Button deleteButton;

    /**
     * Private, so every instance passes through bind's null checks first.
     */
    private ItemMiraThreadBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull View unreadDot, @NonNull Button deleteButton) {
        this.rootView = rootView;
        this.title = title;
        this.unreadDot = unreadDot;
        this.deleteButton = deleteButton;
    }

    @NonNull
    public static ItemMiraThreadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent is still passed here even though attaching is deferred, so the root gets layout
        // parameters suited to the parent's type even when it is not attached.
        View view = inflater.inflate(R.layout.item_mira_thread, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemMiraThreadBinding bind(@NonNull View rootView) {
        // Assigned before each lookup so that, on a break, it names the view that was not found.
        int id;
        missingId: {
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.unread_dot;
            View unreadDot = ViewBindings.findChildViewById(rootView, id);
            if (unreadDot == null) {
                break missingId;
            }

            id = R.id.delete_button;
            // findChildViewById infers its return type from the variable, so a delete_button that
            // is not a Button fails with ClassCastException at this assignment rather than at the
            // null check.
            Button deleteButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            return new ItemMiraThreadBinding((LinearLayout) rootView, title, unreadDot, deleteButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Example: a layout lacking unread_dot stops at that check with id set to R.id.unread_dot.
        // The message then names unread_dot, and delete_button is never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
