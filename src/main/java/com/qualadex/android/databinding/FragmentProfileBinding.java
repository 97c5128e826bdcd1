/*
 * Wraps the fragment_profile layout in an object whose final fields point at its views: a
 * LinearLayout root holding header text, profile picture views, a name, a start_premium text and
 * three row text views. inflate builds the tree and passes it to bind. bind resolves the ten ids
 * one by one below the root and either returns a fully populated binding or throws, naming the
 * first id it could not resolve.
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
 * A view binding class for the layout file: {@code fragment_profile.xml}.
 */
public final class FragmentProfileBinding implements ViewBinding {

    /**
     * Private root of the bound tree; bind casts the given view to LinearLayout before storing it
     * here.
     */
    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code up_arrow} */
    @NonNull
    public final TextView upArrow;

    /** A reference to the view with ID: {@code title} */
    @NonNull
    public final TextView title;

    /** A reference to the view with ID: {@code profile_picture} */
    @NonNull
    public final ImageView profilePicture;

    /** A reference to the view with ID: {@code profile_picture_letter} */
    @NonNull
    public final TextView profilePictureLetter;

    /** A reference to the view with ID: {@code profile_picture_default_image} */
    @NonNull
    public final ImageView profilePictureDefaultImage;

    /** A reference to the view with ID: {@code name} */
    @NonNull
    public final TextView name;

    /** A reference to the view with ID: {@code start_premium} */
    @NonNull
    public final TextView startPremium;

    /** A reference to the view with ID: {@code name_row} */
    @NonNull
    public final TextView nameRow;

    /** A reference to the view with ID: {@code notifications_row} */
    @NonNull
    public final TextView notificationsRow;

    /** A reference to the view with ID: {@code additional_settings_row} */
    @NonNull
    public final TextView additionalSettingsRow;

    /**
     * Only bind constructs instances, after confirming every argument is non-null; eight of the
     * ten view parameters are TextViews, so their order here and in the call must agree.
     */
    private FragmentProfileBinding(@NonNull LinearLayout rootView, @NonNull TextView upArrow, @NonNull TextView title, @NonNull ImageView profilePicture, @NonNull TextView profilePictureLetter, @NonNull ImageView profilePictureDefaultImage, @NonNull TextView name, @NonNull TextView startPremium, @NonNull TextView nameRow, @NonNull TextView notificationsRow, @NonNull TextView additionalSettingsRow) {
        this.rootView = rootView;
        this.upArrow = upArrow;
        this.title = title;
        this.profilePicture = profilePicture;
        this.profilePictureLetter = profilePictureLetter;
        this.profilePictureDefaultImage = profilePictureDefaultImage;
        this.name = name;
        this.startPremium = startPremium;
        this.nameRow = nameRow;
        this.notificationsRow = notificationsRow;
        this.additionalSettingsRow = additionalSettingsRow;
    }

    @NonNull
    public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching so that bind receives the new layout's root, not the parent;
        // a parent given here only supplies layout params.
        View view = inflater.inflate(R.layout.fragment_profile, parent, false);
        // Attaching happens only on request and requires parent to be non-null.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentProfileBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so the error path after the labeled block knows
        // which view was absent.
        int id;
        missingId: {
            id = R.id.up_arrow;
            TextView upArrow = ViewBindings.findChildViewById(rootView, id);
            if (upArrow == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.profile_picture;
            // The generic lookup result is cast to ImageView at this assignment, so a view with
            // this id of an incompatible type throws ClassCastException instead of giving null.
            ImageView profilePicture = ViewBindings.findChildViewById(rootView, id);
            if (profilePicture == null) {
                break missingId;
            }

            id = R.id.profile_picture_letter;
            TextView profilePictureLetter = ViewBindings.findChildViewById(rootView, id);
            if (profilePictureLetter == null) {
                break missingId;
            }

            id = R.id.profile_picture_default_image;
            ImageView profilePictureDefaultImage = ViewBindings.findChildViewById(rootView, id);
            if (profilePictureDefaultImage == null) {
                break missingId;
            }

            // Order matters for reporting: if name and start_premium were both missing, the break
            // happens here and only name is reported.
            id = R.id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = R.id.start_premium;
            TextView startPremium = ViewBindings.findChildViewById(rootView, id);
            if (startPremium == null) {
                break missingId;
            }

            id = R.id.name_row;
            TextView nameRow = ViewBindings.findChildViewById(rootView, id);
            if (nameRow == null) {
                break missingId;
            }

            id = R.id.notifications_row;
            TextView notificationsRow = ViewBindings.findChildViewById(rootView, id);
            if (notificationsRow == null) {
                break missingId;
            }

            id = R.id.additional_settings_row;
            TextView additionalSettingsRow = ViewBindings.findChildViewById(rootView, id);
            if (additionalSettingsRow == null) {
                break missingId;
            }

            // Every lookup succeeded here; rootView must itself be a LinearLayout or the cast
            // throws.
            return new FragmentProfileBinding((LinearLayout) rootView, upArrow, title, profilePicture, profilePictureLetter, profilePictureDefaultImage, name, startPremium, nameRow, notificationsRow, additionalSettingsRow);
        }
        // Only reachable by a break, and getResourceName converts the failing id into its resource
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Covariant override returning the LinearLayout root rather than a plain View.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
