package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.qualadex.android.R;
import com.qualadex.android.ui.CustomBaseLayout;
import com.qualadex.android.ui.CustomCoordinatorLayout;
import com.qualadex.android.ui.ProgressMeter;
import com.qualadex.android.ui.RateLimitBanner;
import com.qualadex.android.ui.TooltipCard;

/**
 * A view binding class for the layout file: {@code activity_viewpager.xml}.
 * <br><br>
 * This class contains references to the views defined in the layout file and provides methods
 * to inflate or bind the layout.
 */
public final class ActivityViewpagerBinding implements ViewBinding {

    /** The root view of the layout. */
    @NonNull
    private final CustomBaseLayout rootView;

    // FIELDS

    /** A reference to the view with ID: {@code bar} */
    @NonNull
    public final ProgressMeter bar;

    /** A reference to the view with ID: {@code base_layout} */
    @NonNull
    public final CustomBaseLayout baseLayout;

    /** A reference to the view with ID: {@code coordinator_layout} */
    @NonNull
    public final CustomCoordinatorLayout coordinatorLayout;

    /** A reference to the view with ID: {@code rate_limit_banner} */
    @NonNull
    public final RateLimitBanner rateLimitBanner;

    /** A reference to the view with ID: {@code tooltip_strikethrough} */
    @NonNull
    public final TooltipCard tooltipStrikethrough;

    /** A reference to the view with ID: {@code tooltip_tag} */
    @NonNull
    public final TooltipCard tooltipTag;

    /** A reference to the view with ID: {@code view_pager} */
    @NonNull
    public final ViewPager2 viewPager;

    // CONSTRUCTORS

    private ActivityViewpagerBinding(
            @NonNull CustomBaseLayout rootView,
            @NonNull ProgressMeter bar,
            @NonNull CustomBaseLayout baseLayout,
            @NonNull CustomCoordinatorLayout coordinatorLayout,
            @NonNull RateLimitBanner rateLimitBanner,
            @NonNull TooltipCard tooltipStrikethrough,
            @NonNull TooltipCard tooltipTag,
            @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.bar = bar;
        this.baseLayout = baseLayout;
        this.coordinatorLayout = coordinatorLayout;
        this.rateLimitBanner = rateLimitBanner;
        this.tooltipStrikethrough = tooltipStrikethrough;
        this.tooltipTag = tooltipTag;
        this.viewPager = viewPager;
    }

    // PUBLIC STATIC METHODS

    /**
     * Inflates the layout and returns the binding object.
     *
     * @param inflater The layout inflater used to inflate the view.
     * @return The inflated binding object.
     */
    @NonNull
    public static ActivityViewpagerBinding inflate(@NonNull LayoutInflater inflater) {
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
    public static ActivityViewpagerBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached so the returned view is the layout root, which bind expects.
        View view = inflater.inflate(R.layout.activity_viewpager, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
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
    public static ActivityViewpagerBinding bind(@NonNull View rootView) {
        int id;
        // Leaving this block early leaves id set to the view that was not found, which the code
        // after it reports.
        missingId: {
            id = R.id.bar;
            ProgressMeter bar = ViewBindings.findChildViewById(rootView, id);
            if (bar == null) {
                break missingId;
            }

            // The cast comes after the bar lookup, so a missing bar is reported before a wrong
            // root type would throw ClassCastException.
            CustomBaseLayout baseLayout = (CustomBaseLayout) rootView;

            id = R.id.coordinator_layout;
            CustomCoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
            if (coordinatorLayout == null) {
                break missingId;
            }

            id = R.id.rate_limit_banner;
            RateLimitBanner rateLimitBanner = ViewBindings.findChildViewById(rootView, id);
            if (rateLimitBanner == null) {
                break missingId;
            }

            id = R.id.tooltip_strikethrough;
            TooltipCard tooltipStrikethrough = ViewBindings.findChildViewById(rootView, id);
            if (tooltipStrikethrough == null) {
                break missingId;
            }

            id = R.id.tooltip_tag;
            TooltipCard tooltipTag = ViewBindings.findChildViewById(rootView, id);
            if (tooltipTag == null) {
                break missingId;
            }

            id = R.id.view_pager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The root doubles as baseLayout because the root view carries that id.
            return new ActivityViewpagerBinding(
                    baseLayout,
                    bar,
                    baseLayout,
                    coordinatorLayout,
                    rateLimitBanner,
                    tooltipStrikethrough,
                    tooltipTag,
                    viewPager);
        }
        // Turns the failing id into a readable resource name for the exception.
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
