/*
 * Binds the fragment_widget_horizontal_cards layout: a LinearLayout root with an included header,
 * wrapped in its own WidgetHeaderBinding, and a RecyclerView. bind resolves the header include,
 * then the list, and throws naming the first of the two it cannot find; inflate inflates and
 * delegates to bind.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code fragment_widget_horizontal_cards.xml}.
 */
public final class FragmentWidgetHorizontalCardsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code header} */
    @NonNull
    public final WidgetHeaderBinding header;

    /** A reference to the view with ID: {@code recycler_view} */
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Takes the nested header binding rather than the header view; only bind calls it.
     */
    private FragmentWidgetHorizontalCardsBinding(@NonNull LinearLayout rootView, @NonNull WidgetHeaderBinding header, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.header = header;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static FragmentWidgetHorizontalCardsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only informs layout params here; attaching, if asked, happens next and needs
        // parent non-null.
        View view = inflater.inflate(R.layout.fragment_widget_horizontal_cards, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentWidgetHorizontalCardsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.header;
            // Fetched as a plain View since only WidgetHeaderBinding.bind needs it.
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            // Built before the recycler_view lookup, so if that lookup then fails this nested
            // binding is simply dropped and the error names recycler_view.
            WidgetHeaderBinding binding_header = WidgetHeaderBinding.bind(header);

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            return new FragmentWidgetHorizontalCardsBinding((LinearLayout) rootView, binding_header, recyclerView);
        }
        // The id left from the failed lookup becomes a resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
