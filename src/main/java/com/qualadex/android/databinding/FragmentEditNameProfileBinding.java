/*
 * Binds fragment_edit_name_profile, a LinearLayout root with an up arrow, a title and a Material
 * text input. inflate builds the hierarchy and delegates to bind. bind finds the three views in
 * order and throws, naming the first missing ID, if any is absent.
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

import com.google.android.material.textfield.TextInputEditText;
import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code fragment_edit_name_profile.xml}.
 */
public final class FragmentEditNameProfileBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code up_arrow} */
    @NonNull
    public final TextView upArrow;

    /** A reference to the view with ID: {@code title} */
    @NonNull
    public final TextView title;

    /** A reference to the view with ID: {@code text_input_edit_text} */
    @NonNull
    public final TextInputEditText textInputEditText;

    /**
     * Called only by bind after all three lookups succeed, so every field is non-null.
     */
    private FragmentEditNameProfileBinding(@NonNull LinearLayout rootView, @NonNull TextView upArrow, @NonNull TextView title, @NonNull TextInputEditText textInputEditText) {
        this.rootView = rootView;
        this.upArrow = upArrow;
        this.title = title;
        this.textInputEditText = textInputEditText;
    }

    @NonNull
    public static FragmentEditNameProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false here; if attachToParent is true the view is added to parent next,
        // so parent must then be non-null.
        View view = inflater.inflate(R.layout.fragment_edit_name_profile, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentEditNameProfileBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.up_arrow;
            // Lookups run in field order; the first null breaks out with id naming that view.
            TextView upArrow = ViewBindings.findChildViewById(rootView, id);
            if (upArrow == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.text_input_edit_text;
            // A view with this ID but of another class fails the implied generic cast with
            // ClassCastException, rather than taking the missing-ID path.
            TextInputEditText textInputEditText = ViewBindings.findChildViewById(rootView, id);
            if (textInputEditText == null) {
                break missingId;
            }

            // The cast assumes rootView is the layout's LinearLayout root.
            return new FragmentEditNameProfileBinding((LinearLayout) rootView, upArrow, title, textInputEditText);
        }
        // Converts the failed numeric ID into its resource name so the exception message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
