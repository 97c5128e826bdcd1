/*
 * Binds fragment_mira, a LinearLayout root that holds an included header, a list, an empty-state
 * block with its message line, an included shortcuts layout and a chat text input. bind checks IDs
 * in declaration order and wraps the two included roots in MiraHeaderBinding and
 * MiraShortcutsBinding. Callers then reach the inner views through header and shortcuts. The
 * holder is built only after all seven views are found. The first absent ID is reported in a
 * NullPointerException.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code fragment_mira.xml}.
 */
public final class FragmentMiraBinding implements ViewBinding {

    /**
     * Root LinearLayout, the same object given to bind.
     */
    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code header} */
    @NonNull
    public final MiraHeaderBinding header;

    /** A reference to the view with ID: {@code recycler_view} */
    @NonNull
    public final RecyclerView recyclerView;

    /** A reference to the view with ID: {@code empty_state} */
    @NonNull
    public final LinearLayout emptyState;

    /** A reference to the view with ID: {@code empty_state_message_line1} */
    @NonNull
    public final TextView emptyStateMessageLine1;

    /** A reference to the view with ID: {@code shortcuts} */
    @NonNull
    public final MiraShortcutsBinding shortcuts;

    /** A reference to the view with ID: {@code chat_input_layout} */
    @NonNull
    public final TextInputLayout chatInputLayout;

    /** A reference to the view with ID: {@code chat_input_text} */
    @NonNull
    public final TextInputEditText chatInputText;

    /**
     * Called only from bind after every lookup and both nested binds succeeded.
     */
    private FragmentMiraBinding(@NonNull LinearLayout rootView, @NonNull MiraHeaderBinding header, @NonNull RecyclerView recyclerView, @NonNull LinearLayout emptyState, @NonNull TextView emptyStateMessageLine1, @NonNull MiraShortcutsBinding shortcuts, @NonNull TextInputLayout chatInputLayout, @NonNull TextInputEditText chatInputText) {
        this.rootView = rootView;
        this.header = header;
        this.recyclerView = recyclerView;
        this.emptyState = emptyState;
        this.emptyStateMessageLine1 = emptyStateMessageLine1;
        this.shortcuts = shortcuts;
        this.chatInputLayout = chatInputLayout;
        this.chatInputText = chatInputText;
    }

    @NonNull
    public static FragmentMiraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false; a true attachToParent adds the view to parent afterwards and so
        // needs a non-null parent.
        View view = inflater.inflate(R.layout.fragment_mira, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentMiraBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.header;
            // The local header is the included layout's raw root View. binding_header, its
            // wrapper, is what the header field stores.
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            // Runs before the later lookups, so a view missing inside the header is reported by
            // MiraHeaderBinding.bind before any missing view in this layout.
            MiraHeaderBinding binding_header = MiraHeaderBinding.bind(header);

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.empty_state;
            LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
            if (emptyState == null) {
                break missingId;
            }

            // Looked up from rootView rather than from emptyState, so it only has to lie somewhere
            // under the root.
            id = R.id.empty_state_message_line1;
            TextView emptyStateMessageLine1 = ViewBindings.findChildViewById(rootView, id);
            if (emptyStateMessageLine1 == null) {
                break missingId;
            }

            id = R.id.shortcuts;
            View shortcuts = ViewBindings.findChildViewById(rootView, id);
            if (shortcuts == null) {
                break missingId;
            }
            // Same wrap as the header: shortcuts must exist here, then MiraShortcutsBinding.bind
            // checks its own children.
            MiraShortcutsBinding binding_shortcuts = MiraShortcutsBinding.bind(shortcuts);

            id = R.id.chat_input_layout;
            TextInputLayout chatInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (chatInputLayout == null) {
                break missingId;
            }

            id = R.id.chat_input_text;
            // The edit text and its enclosing TextInputLayout are found separately, and both must
            // exist.
            TextInputEditText chatInputText = ViewBindings.findChildViewById(rootView, id);
            if (chatInputText == null) {
                break missingId;
            }

            // The cast assumes the root is a LinearLayout; another type throws ClassCastException.
            return new FragmentMiraBinding((LinearLayout) rootView, binding_header, recyclerView, emptyState, emptyStateMessageLine1, binding_shortcuts, chatInputLayout, chatInputText);
        }
        // id still holds the failed ID; its resource name becomes the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
