package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qualadex.android.R;
import com.qualadex.android.ui.CustomBaseLayout;
import com.qualadex.android.ui.CustomCoordinatorLayout;
import com.qualadex.android.ui.RateLimitBanner;

/**
 * A view binding class for the layout file: {@code activity_home_widget.xml}.
 * <br><br>
 * This class contains references to the views defined in the layout file and provides methods
 * to inflate or bind the layout.
 */
public final class ActivityHomeWidgetBinding implements ViewBinding {

    /** The root view of the layout. */
    @NonNull
    private final CustomBaseLayout rootView;

    // FIELDS

    /** A reference to the view with ID: {@code base_layout} */
    @NonNull
    public final CustomBaseLayout baseLayout;

    /** A reference to the view with ID: {@code bottom_navigation} */
    @NonNull
    public final BottomNavigationView bottomNavigation;

    /** A reference to the view with ID: {@code coordinator_layout} */
    @NonNull
    public final CustomCoordinatorLayout coordinatorLayout;

    /** A reference to the view with ID: {@code home} */
    @NonNull
    public final LinearLayout home;

    /** A reference to the view with ID: {@code home_widget_activity} */
    @NonNull
    public final ConstraintLayout homeWidgetActivity;

    /** A reference to the view with ID: {@code rate_limit_banner} */
    @NonNull
    public final RateLimitBanner rateLimitBanner;

    // CONSTRUCTOR

    private ActivityHomeWidgetBinding(
            @NonNull CustomBaseLayout rootView,
            @NonNull CustomBaseLayout baseLayout,
            @NonNull BottomNavigationView bottomNavigation,
            @NonNull CustomCoordinatorLayout coordinatorLayout,
            @NonNull LinearLayout home,
            @NonNull ConstraintLayout homeWidgetActivity,
            @NonNull RateLimitBanner rateLimitBanner) {
        this.rootView = rootView;
        this.baseLayout = baseLayout;
        this.bottomNavigation = bottomNavigation;
        this.coordinatorLayout = coordinatorLayout;
        this.home = home;
        this.homeWidgetActivity = homeWidgetActivity;
        this.rateLimitBanner = rateLimitBanner;
    }

    // PUBLIC STATIC METHODS

    /**
     * Inflates the layout and returns the binding object.
     *
     * @param inflater The layout inflater used to inflate the view.
     * @return The inflated binding object.
     */
    @NonNull
    public static ActivityHomeWidgetBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

    /**
     * Inflates the layout and optionally attaches it to a parent view group.
     *
     * @param inflater The layout inflater used to inflate the view.
     * @param parent The parent view to which the layout will be attached.
     * @param attachToParent If {@code true}, the inflated layout will be attached to {@code parent}.
     * @return The inflated binding object.
     */
    @NonNull
    public static ActivityHomeWidgetBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attachToParent false and added by hand, so bind always receives the
        // inflated root itself.
        View view = inflater.inflate(R.layout.activity_home_widget, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true while parent is null.
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Binds the provided view to the binding object.
     *
     * @param rootView The root view of the layout.
     * @return The binding object.
     */
    @NonNull
    public static ActivityHomeWidgetBinding bind(@NonNull View rootView) {
        // The root is cast before any lookup, so a root that is not a CustomBaseLayout throws
        // ClassCastException rather than the missing-view error.
        CustomBaseLayout baseLayout = (CustomBaseLayout) rootView;
        int id;
        // Each lookup records its id first, so leaving the block early reports the first view that
        // was not found.
        missingId: {
            id = R.id.bottom_navigation;
            BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigation == null) {
                break missingId;
            }

            id = R.id.coordinator_layout;
            CustomCoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
            if (coordinatorLayout == null) {
                break missingId;
            }

            id = R.id.home;
            LinearLayout home = ViewBindings.findChildViewById(rootView, id);
            if (home == null) {
                break missingId;
            }

            id = R.id.home_widget_activity;
            ConstraintLayout homeWidgetActivity = ViewBindings.findChildViewById(rootView, id);
            if (homeWidgetActivity == null) {
                break missingId;
            }

            id = R.id.rate_limit_banner;
            RateLimitBanner rateLimitBanner = ViewBindings.findChildViewById(rootView, id);
            if (rateLimitBanner == null) {
                break missingId;
            }

            // The root is passed twice because the root view itself carries the base_layout id and
            // is not looked up as a child.
            return new ActivityHomeWidgetBinding(
                    baseLayout,
                    baseLayout,
                    bottomNavigation,
                    coordinatorLayout,
                    home,
                    homeWidgetActivity,
                    rateLimitBanner);
        }
        // Resolves the last attempted id to its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // OVERRIDDEN METHODS

    /**
     * Retrieves the root view of the binding.
     *
     * @return The root view of the layout.
     */
    @Override
    @NonNull
    public CustomBaseLayout getRoot() {
        return rootView;
    }
}
