/*
 * Binds the fragment_bottom_sheet_modal layout, a LinearLayout root holding one required TextView,
 * btn_close. inflate builds the hierarchy and hands it to bind. bind looks up that one view and
 * throws, naming its resource, if it is absent.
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
 * A view binding class for the layout file: {@code fragment_bottom_sheet_modal.xml}.
 */
public final class FragmentBottomSheetModalBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code btn_close} */
    @NonNull
    public final TextView btnClose;

    private FragmentBottomSheetModalBinding(@NonNull LinearLayout rootView, @NonNull TextView btnClose) {
        this.rootView = rootView;
        this.btnClose = btnClose;
    }

    @NonNull
    public static FragmentBottomSheetModalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false, and the view is added to parent afterwards when attachToParent is
        // true, so parent must then be non-null.
        View view = inflater.inflate(R.layout.fragment_bottom_sheet_modal, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentBottomSheetModalBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.btn_close;
            // The only lookup: a null result breaks to the error path with id still set to
            // btn_close.
            TextView btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            // The cast assumes the root passed in is a LinearLayout.
            return new FragmentBottomSheetModalBinding((LinearLayout) rootView, btnClose);
        }
        // Reached only after the break above; the resource name makes the thrown message identify
        // btn_close.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
