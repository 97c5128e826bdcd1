/*
 * Binds fragment_messages, whose whole layout is one RecyclerView with ID recycler_view serving as
 * the root. With no children to look up, bind only casts the root, so it never throws for a
 * missing view. A root of another type fails the cast instead.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code fragment_messages.xml}.
 */
public final class FragmentMessagesBinding implements ViewBinding {

    @NonNull
    private final RecyclerView rootView;

    /** A reference to the view with ID: {@code recycler_view} (the root) */
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * rootView and recyclerView are set to the same object, so either field reaches the list.
     */
    private FragmentMessagesBinding(@NonNull RecyclerView rootView) {
        this.rootView = rootView;
        this.recyclerView = rootView;
    }

    @NonNull
    public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Not attached by the inflater; when attachToParent is true it is added to parent below,
        // which must then be non-null.
        View view = inflater.inflate(R.layout.fragment_messages, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentMessagesBinding bind(@NonNull View rootView) {
        // The only check is the cast.
        return new FragmentMessagesBinding((RecyclerView) rootView);
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return rootView;
    }
}
