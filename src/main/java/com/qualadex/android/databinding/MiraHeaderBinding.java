/*
 * Wraps the mira_header layout, a LinearLayout root holding three buttons: action_back,
 * action_history and action_close. inflate builds the tree and then calls bind. bind finds each
 * button by ID in that same order and returns a binding only when all three are present.
 * References are captured once, so if a button is later replaced in the tree, the field still
 * points at the old view.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code mira_header.xml}.
 */
public final class MiraHeaderBinding implements ViewBinding {

    /**
     * Private field, exposed through getRoot, which narrows the ViewBinding return type to
     * LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code action_back} */
    @NonNull
    public final Button actionBack;

    /** A reference to the view with ID: {@code action_history} */
    @NonNull
    public final Button actionHistory;

    /** A reference to the view with ID: {@code action_close} */
    @NonNull
    public final Button actionClose;

    private MiraHeaderBinding(@NonNull LinearLayout rootView, @NonNull Button actionBack, @NonNull Button actionHistory, @NonNull Button actionClose) {
        this.rootView = rootView;
        this.actionBack = actionBack;
        this.actionHistory = actionHistory;
        this.actionClose = actionClose;
    }

    @NonNull
    public static MiraHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The third argument is false in every case, and attachToParent alone decides whether the
        // root is added to parent.
        View view = inflater.inflate(R.layout.mira_header, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static MiraHeaderBinding bind(@NonNull View rootView) {
        int id;
        // Each ID is written into id before its lookup, so the value left when the block exits is
        // the ID that was not found.
        missingId: {
            id = R.id.action_back;
            Button actionBack = ViewBindings.findChildViewById(rootView, id);
            if (actionBack == null) {
                break missingId;
            }

            id = R.id.action_history;
            Button actionHistory = ViewBindings.findChildViewById(rootView, id);
            if (actionHistory == null) {
                break missingId;
            }

            id = R.id.action_close;
            Button actionClose = ViewBindings.findChildViewById(rootView, id);
            if (actionClose == null) {
                break missingId;
            }

            // Reaching this line means all three lookups returned non-null views.
            return new MiraHeaderBinding((LinearLayout) rootView, actionBack, actionHistory, actionClose);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first absent button is reported. If action_history and action_close are both
        // missing, the message names action_history.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
