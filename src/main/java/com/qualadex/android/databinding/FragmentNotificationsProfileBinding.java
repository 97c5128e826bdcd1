/*
 * Gives typed, final references to the views of the fragment_notifications_profile layout, whose
 * root is a ScrollView holding text views, row containers and three material switches. Instances
 * come only from bind, which inflate also reaches after building the view tree. bind looks each
 * required id up beneath the root in field order and throws on the first one it cannot find, so a
 * returned binding never carries a null view. getRoot then hands the root back for the caller to
 * place.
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
 * A view binding class for the layout file: {@code fragment_notifications_profile.xml}.
 */
public final class FragmentNotificationsProfileBinding implements ViewBinding {

    /**
     * Kept private and exposed through getRoot; its type matches the cast in bind, so the layout's
     * top-level element must be a ScrollView.
     */
    @NonNull
    private final ScrollView rootView;

    /** A reference to the view with ID: {@code up_arrow} */
    @NonNull
    public final TextView upArrow;

    /** A reference to the view with ID: {@code title} */
    @NonNull
    public final TextView title;

    /** A reference to the view with ID: {@code profile_section_notification_all} */
    @NonNull
    public final LinearLayout profileSectionNotificationAll;

    /** A reference to the view with ID: {@code switch_notification_all} */
    @NonNull
    public final SwitchMaterial switchNotificationAll;

    /** A reference to the view with ID: {@code profile_section_notification_qotd} */
    @NonNull
    public final LinearLayout profileSectionNotificationQotd;

    /** A reference to the view with ID: {@code switch_notification_qotd} */
    @NonNull
    public final SwitchMaterial switchNotificationQotd;

    /** A reference to the view with ID: {@code notification_section_study_reminder} */
    @NonNull
    public final LinearLayout notificationSectionStudyReminder;

    /** A reference to the view with ID: {@code profile_section_notification_study_reminder} */
    @NonNull
    public final LinearLayout profileSectionNotificationStudyReminder;

    /** A reference to the view with ID: {@code switch_notification_study_reminder} */
    @NonNull
    public final SwitchMaterial switchNotificationStudyReminder;

    /** A reference to the view with ID: {@code profile_section_time} */
    @NonNull
    public final LinearLayout profileSectionTime;

    /** A reference to the view with ID: {@code value_time} */
    @NonNull
    public final TextView valueTime;

    /**
     * Private, so bind is the only caller; it stores views already checked for null and looks
     * nothing up itself. Argument order must match the call in bind, since several parameters
     * share a type and a swap would still compile.
     */
    private FragmentNotificationsProfileBinding(@NonNull ScrollView rootView, @NonNull TextView upArrow, @NonNull TextView title, @NonNull LinearLayout profileSectionNotificationAll, @NonNull SwitchMaterial switchNotificationAll, @NonNull LinearLayout profileSectionNotificationQotd, @NonNull SwitchMaterial switchNotificationQotd, @NonNull LinearLayout notificationSectionStudyReminder, @NonNull LinearLayout profileSectionNotificationStudyReminder, @NonNull SwitchMaterial switchNotificationStudyReminder, @NonNull LinearLayout profileSectionTime, @NonNull TextView valueTime) {
        this.rootView = rootView;
        this.upArrow = upArrow;
        this.title = title;
        this.profileSectionNotificationAll = profileSectionNotificationAll;
        this.switchNotificationAll = switchNotificationAll;
        this.profileSectionNotificationQotd = profileSectionNotificationQotd;
        this.switchNotificationQotd = switchNotificationQotd;
        this.notificationSectionStudyReminder = notificationSectionStudyReminder;
        this.profileSectionNotificationStudyReminder = profileSectionNotificationStudyReminder;
        this.switchNotificationStudyReminder = switchNotificationStudyReminder;
        this.profileSectionTime = profileSectionTime;
        this.valueTime = valueTime;
    }

    /**
     * Passing parent with attachToRoot false lets the inflater build layout params suited to the
     * parent without adding the view, so the returned value is the inflated tree itself and
     * attaching stays a separate, optional step.
     */
    @NonNull
    public static FragmentNotificationsProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View view = inflater.inflate(R.layout.fragment_notifications_profile, parent, false);
        // A true attachToParent needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentNotificationsProfileBinding bind(@NonNull View rootView) {
        // Updated before every lookup, so after a break it still names the view that failed.
        int id;
        // Every failed lookup breaks out of this labeled block to the error path; the block's end
        // is never reached normally because it closes with a return.
        missingId: {
            id = R.id.up_arrow;
            // findChildViewById searches the descendants of rootView and gives null when no view
            // has the id, which the check below turns into a break.
            TextView upArrow = ViewBindings.findChildViewById(rootView, id);
            if (upArrow == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.profile_section_notification_all;
            LinearLayout profileSectionNotificationAll = ViewBindings.findChildViewById(rootView, id);
            if (profileSectionNotificationAll == null) {
                break missingId;
            }

            id = R.id.switch_notification_all;
            SwitchMaterial switchNotificationAll = ViewBindings.findChildViewById(rootView, id);
            if (switchNotificationAll == null) {
                break missingId;
            }

            id = R.id.profile_section_notification_qotd;
            LinearLayout profileSectionNotificationQotd = ViewBindings.findChildViewById(rootView, id);
            if (profileSectionNotificationQotd == null) {
                break missingId;
            }

            id = R.id.switch_notification_qotd;
            SwitchMaterial switchNotificationQotd = ViewBindings.findChildViewById(rootView, id);
            if (switchNotificationQotd == null) {
                break missingId;
            }

            id = R.id.notification_section_study_reminder;
            LinearLayout notificationSectionStudyReminder = ViewBindings.findChildViewById(rootView, id);
            if (notificationSectionStudyReminder == null) {
                break missingId;
            }

            id = R.id.profile_section_notification_study_reminder;
            LinearLayout profileSectionNotificationStudyReminder = ViewBindings.findChildViewById(rootView, id);
            if (profileSectionNotificationStudyReminder == null) {
                break missingId;
            }

            id = R.id.switch_notification_study_reminder;
            SwitchMaterial switchNotificationStudyReminder = ViewBindings.findChildViewById(rootView, id);
            if (switchNotificationStudyReminder == null) {
                break missingId;
            }

            id = R.id.profile_section_time;
            LinearLayout profileSectionTime = ViewBindings.findChildViewById(rootView, id);
            if (profileSectionTime == null) {
                break missingId;
            }

            id = R.id.value_time;
            TextView valueTime = ViewBindings.findChildViewById(rootView, id);
            if (valueTime == null) {
                break missingId;
            }

            // Reached only when all eleven lookups succeeded; the cast throws ClassCastException
            // if the root passed in is not a ScrollView.
            return new FragmentNotificationsProfileBinding((ScrollView) rootView, upArrow, title, profileSectionNotificationAll, switchNotificationAll, profileSectionNotificationQotd, switchNotificationQotd, notificationSectionStudyReminder, profileSectionNotificationStudyReminder, switchNotificationStudyReminder, profileSectionTime, valueTime);
        }
        // getResourceName turns the integer left in id into its resource name, so if value_time
        // were the first view absent, the message would name value_time rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Narrows ViewBinding's View return type to ScrollView so callers need no cast.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }
}
