/*
 * Binds the fragment_widget_deck layout, a LinearLayout root with one decks_container child, to a
 * final field. bind either finds that child under the root or throws naming its id, and inflate
 * reuses bind after inflating.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code fragment_widget_deck.xml}.
 */
public final class FragmentWidgetDeckBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code decks_container} */
    @NonNull
    public final LinearLayout decksContainer;

    /**
     * Private; bind is the only caller, after the lookup succeeded.
     */
    private FragmentWidgetDeckBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout decksContainer) {
        this.rootView = rootView;
        this.decksContainer = decksContainer;
    }

    @NonNull
    public static FragmentWidgetDeckBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here so the inflated root, not the parent, reaches bind.
        View view = inflater.inflate(R.layout.fragment_widget_deck, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentWidgetDeckBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.decks_container;
            // Only descendants of rootView are searched, and a miss breaks to the error path.
            LinearLayout decksContainer = ViewBindings.findChildViewById(rootView, id);
            if (decksContainer == null) {
                break missingId;
            }

            return new FragmentWidgetDeckBinding((LinearLayout) rootView, decksContainer);
        }
        // With a single lookup, a break here always means decks_container was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
