/*
 * Binds the mira_shortcuts layout, whose root is a HorizontalScrollView, and exposes the
 * LinearLayout with ID shortcuts_container found beneath it. inflate builds the tree and passes it
 * to bind, which performs one lookup and either constructs the binding or throws.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code mira_shortcuts.xml}.
 */
public final class MiraShortcutsBinding implements ViewBinding {

    /**
     * The root type here is HorizontalScrollView, not LinearLayout, and getRoot returns that type.
     * A HorizontalScrollView hosts at most one direct child.
     */
    @NonNull
    private final HorizontalScrollView rootView;

    /** A reference to the view with ID: {@code shortcuts_container} */
    @NonNull
    public final LinearLayout shortcutsContainer;

    private MiraShortcutsBinding(@NonNull HorizontalScrollView rootView, @NonNull LinearLayout shortcutsContainer) {
        this.rootView = rootView;
        this.shortcutsContainer = shortcutsContainer;
    }

    @NonNull
    public static MiraShortcutsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attached to parent only when attachToParent is true, which then requires a non-null
        // parent.
        View view = inflater.inflate(R.layout.mira_shortcuts, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static MiraShortcutsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.shortcuts_container;
            // The container is searched for beneath the scroll view; the scroll view itself is not
            // checked.
            LinearLayout shortcutsContainer = ViewBindings.findChildViewById(rootView, id);
            if (shortcutsContainer == null) {
                break missingId;
            }

            // The cast throws ClassCastException if bind is given a root that is not a
            // HorizontalScrollView.
            return new MiraShortcutsBinding((HorizontalScrollView) rootView, shortcutsContainer);
        }
        // shortcuts_container is the only lookup in this method, so it is the only ID this message
        // can name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public HorizontalScrollView getRoot() {
        return rootView;
    }
}
