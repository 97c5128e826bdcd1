/*
 * Collects the views of the fragment_additional_settings_profile layout, whose root is a
 * ScrollView, into one typed holder. inflate creates a fresh hierarchy and passes it to bind, and
 * a caller that already has the root can call bind directly. bind looks up nine child views by ID
 * in a fixed order and builds the holder only when every one is found. If one is absent, it throws
 * a NullPointerException that names the first missing ID, and no holder is created.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code fragment_additional_settings_profile.xml}.
 */
public final class FragmentAdditionalSettingsProfileBinding implements ViewBinding {

    /**
     * Root of the bound hierarchy, returned by getRoot; it is the same object that was passed to
     * bind, cast to ScrollView.
     */
    @NonNull
    private final ScrollView rootView;

    /** A reference to the view with ID: {@code up_arrow} */
    @NonNull
    public final TextView upArrow;

    /** A reference to the view with ID: {@code title} */
    @NonNull
    public final TextView title;

    /** A reference to the view with ID: {@code profile_section_theme} */
    @NonNull
    public final LinearLayout profileSectionTheme;

    /** A reference to the view with ID: {@code theme} */
    @NonNull
    public final TextView theme;

    /** A reference to the view with ID: {@code switch_haptics} */
    @NonNull
    public final SwitchMaterial switchHaptics;

    /** A reference to the view with ID: {@code profile_section_sync_progress} */
    @NonNull
    public final LinearLayout profileSectionSyncProgress;

    /** A reference to the view with ID: {@code profile_section_divider_1} */
    @NonNull
    public final View profileSectionDivider1;

    /** A reference to the view with ID: {@code profile_section_reset_progress} */
    @NonNull
    public final LinearLayout profileSectionResetProgress;

    /** A reference to the view with ID: {@code version_number} */
    @NonNull
    public final TextView versionNumber;

    /**
     * Only bind calls this, and only after every lookup succeeded, so no field of an existing
     * instance is null.
     */
    private FragmentAdditionalSettingsProfileBinding(@NonNull ScrollView rootView, @NonNull TextView upArrow, @NonNull TextView title, @NonNull LinearLayout profileSectionTheme, @NonNull TextView theme, @NonNull SwitchMaterial switchHaptics, @NonNull LinearLayout profileSectionSyncProgress, @NonNull View profileSectionDivider1, @NonNull LinearLayout profileSectionResetProgress, @NonNull TextView versionNumber) {
        this.rootView = rootView;
        this.upArrow = upArrow;
        this.title = title;
        this.profileSectionTheme = profileSectionTheme;
        this.theme = theme;
        this.switchHaptics = switchHaptics;
        this.profileSectionSyncProgress = profileSectionSyncProgress;
        this.profileSectionDivider1 = profileSectionDivider1;
        this.profileSectionResetProgress = profileSectionResetProgress;
        this.versionNumber = versionNumber;
    }

    @NonNull
    public static FragmentAdditionalSettingsProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout parameters for
        // parent without attaching the view. Attaching happens by hand below, so parent must be
        // non-null whenever attachToParent is true.
        View view = inflater.inflate(R.layout.fragment_additional_settings_profile, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        // The new hierarchy goes through the same lookups as an external root, so a layout missing
        // a view fails here too.
        return bind(view);
    }

    @NonNull
    public static FragmentAdditionalSettingsProfileBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that after a break it still holds the ID whose
        // lookup failed, for the message below.
        int id;
        // The block ends in a return, so the code after it runs only when a break signals a
        // missing view.
        missingId: {
            id = R.id.up_arrow;
            // Lookups run in this order and stop at the first miss; for example, if both title and
            // theme are absent, only title is reported.
            TextView upArrow = ViewBindings.findChildViewById(rootView, id);
            if (upArrow == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.profile_section_theme;
            LinearLayout profileSectionTheme = ViewBindings.findChildViewById(rootView, id);
            if (profileSectionTheme == null) {
                break missingId;
            }

            id = R.id.theme;
            TextView theme = ViewBindings.findChildViewById(rootView, id);
            if (theme == null) {
                break missingId;
            }

            id = R.id.switch_haptics;
            SwitchMaterial switchHaptics = ViewBindings.findChildViewById(rootView, id);
            if (switchHaptics == null) {
                break missingId;
            }

            id = R.id.profile_section_sync_progress;
            LinearLayout profileSectionSyncProgress = ViewBindings.findChildViewById(rootView, id);
            if (profileSectionSyncProgress == null) {
                break missingId;
            }

            id = R.id.profile_section_divider_1;
            View profileSectionDivider1 = ViewBindings.findChildViewById(rootView, id);
            if (profileSectionDivider1 == null) {
                break missingId;
            }

            id = R.id.profile_section_reset_progress;
            LinearLayout profileSectionResetProgress = ViewBindings.findChildViewById(rootView, id);
            if (profileSectionResetProgress == null) {
                break missingId;
            }

            id = R.id.version_number;
            TextView versionNumber = ViewBindings.findChildViewById(rootView, id);
            if (versionNumber == null) {
                break missingId;
            }

            // The cast assumes rootView is this layout's root; a root of another type throws
            // ClassCastException instead of the missing-view error.
            return new FragmentAdditionalSettingsProfileBinding((ScrollView) rootView, upArrow, title, profileSectionTheme, theme, switchHaptics, profileSectionSyncProgress, profileSectionDivider1, profileSectionResetProgress, versionNumber);
        }
        // Turns the numeric ID into its full resource name in package:type/entry form, so the
        // message reads as the layout's ID rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        // Narrows the View return type of ViewBinding to ScrollView.
        return rootView;
    }
}
