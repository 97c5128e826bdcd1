/*
 * Binds the fragment_widget_text layout to typed references for its nested header, its text view
 * and its lock image, all held in final fields. inflate creates the LinearLayout root from the
 * layout resource and hands it to bind, and bind can also be called directly on a tree inflated
 * elsewhere. Lookups run in the order header, text, img_lock, and the first one that fails stops
 * construction with an exception naming that ID.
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
 * A view binding class for the layout file: {@code fragment_widget_text.xml}.
 */
public final class FragmentWidgetTextBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code header} */
    @NonNull
    public final WidgetHeaderBinding header;

    /** A reference to the view with ID: {@code text} */
    @NonNull
    public final TextView text;

    /** A reference to the view with ID: {@code img_lock} */
    @NonNull
    public final ImageView imgLock;

    private FragmentWidgetTextBinding(@NonNull LinearLayout rootView, @NonNull WidgetHeaderBinding header, @NonNull TextView text, @NonNull ImageView imgLock) {
        this.rootView = rootView;
        this.header = header;
        this.text = text;
        this.imgLock = imgLock;
    }

    @NonNull
    public static FragmentWidgetTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent while attachToRoot is false lets the inflater build layout parameters for
        // the parent's type without adding the view yet. The view is added only when asked, below.
        View view = inflater.inflate(R.layout.fragment_widget_text, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentWidgetTextBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.header;
            // findChildViewById searches the views beneath rootView but not rootView itself, so a
            // root carrying the header ID would not match.
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            // The nested header binding is created before text and img_lock are looked up, so it
            // is built even when a later lookup then fails.
            WidgetHeaderBinding binding_header = WidgetHeaderBinding.bind(header);

            id = R.id.text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            id = R.id.img_lock;
            ImageView imgLock = ViewBindings.findChildViewById(rootView, id);
            if (imgLock == null) {
                break missingId;
            }

            // The unchecked cast requires the layout root to be a LinearLayout.
            return new FragmentWidgetTextBinding((LinearLayout) rootView, binding_header, text, imgLock);
        }
        // getResourceName turns the numeric ID into its package:type/entry form for the message.
        // It throws Resources.NotFoundException if the ID is not a known resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
