package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code dashboard_widget_card.xml}.
 */
public final class DashboardWidgetCardBinding implements ViewBinding {

    /**
     * All sixteen views are required; bind fails if any one is absent from the layout.
     */
    @NonNull
    private final LinearLayout rootView;

    /** A reference to the view with ID: {@code card_image} */
    @NonNull
    public final FrameLayout cardImage;

    /** A reference to the view with ID: {@code image_icon_default} */
    @NonNull
    public final ImageView imageIconDefault;

    /** A reference to the view with ID: {@code image} */
    @NonNull
    public final ImageView image;

    /** A reference to the view with ID: {@code image_bookmark_holder} */
    @NonNull
    public final FrameLayout imageBookmarkHolder;

    /** A reference to the view with ID: {@code content_source_holder} */
    @NonNull
    public final LinearLayout contentSourceHolder;

    /** A reference to the view with ID: {@code content_source_image} */
    @NonNull
    public final ImageView contentSourceImage;

    /** A reference to the view with ID: {@code content_source_text} */
    @NonNull
    public final TextView contentSourceText;

    /** A reference to the view with ID: {@code title} */
    @NonNull
    public final TextView title;

    /** A reference to the view with ID: {@code description} */
    @NonNull
    public final TextView description;

    /** A reference to the view with ID: {@code icon} */
    @NonNull
    public final ImageView icon;

    /** A reference to the view with ID: {@code meta_data} */
    @NonNull
    public final TextView metaData;

    /** A reference to the view with ID: {@code progress_bar} */
    @NonNull
    public final ProgressBar progressBar;

    /** A reference to the view with ID: {@code status_holder} */
    @NonNull
    public final LinearLayout statusHolder;

    /** A reference to the view with ID: {@code status_icon} */
    @NonNull
    public final ImageView statusIcon;

    /** A reference to the view with ID: {@code status_text} */
    @NonNull
    public final TextView statusText;

    /**
     * Only bind() calls this, once every view has been found; the parameter order must match the
     * call in bind.
     */
    private DashboardWidgetCardBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout cardImage, @NonNull ImageView imageIconDefault, @NonNull ImageView image, @NonNull FrameLayout imageBookmarkHolder, @NonNull LinearLayout contentSourceHolder, @NonNull ImageView contentSourceImage, @NonNull TextView contentSourceText, @NonNull TextView title, @NonNull TextView description, @NonNull ImageView icon, @NonNull TextView metaData, @NonNull ProgressBar progressBar, @NonNull LinearLayout statusHolder, @NonNull ImageView statusIcon, @NonNull TextView statusText) {
        this.rootView = rootView;
        this.cardImage = cardImage;
        this.imageIconDefault = imageIconDefault;
        this.image = image;
        this.imageBookmarkHolder = imageBookmarkHolder;
        this.contentSourceHolder = contentSourceHolder;
        this.contentSourceImage = contentSourceImage;
        this.contentSourceText = contentSourceText;
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.metaData = metaData;
        this.progressBar = progressBar;
        this.statusHolder = statusHolder;
        this.statusIcon = statusIcon;
        this.statusText = statusText;
    }

    @NonNull
    public static DashboardWidgetCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The view is inflated unattached so that bind sees the layout root; it is added to parent
        // only when attachToParent is true.
        View view = inflater.inflate(R.layout.dashboard_widget_card, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static DashboardWidgetCardBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup assigns id first, so a break leaves id naming the view that was missing.
        // Later lookups are then skipped.
        missingId: {
            id = R.id.card_image;
            // The generic lookup casts to the declared type, so a view of a different class under
            // this id throws ClassCastException.
            FrameLayout cardImage = ViewBindings.findChildViewById(rootView, id);
            if (cardImage == null) {
                break missingId;
            }

            id = R.id.image_icon_default;
            ImageView imageIconDefault = ViewBindings.findChildViewById(rootView, id);
            if (imageIconDefault == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.image_bookmark_holder;
            FrameLayout imageBookmarkHolder = ViewBindings.findChildViewById(rootView, id);
            if (imageBookmarkHolder == null) {
                break missingId;
            }

            id = R.id.content_source_holder;
            LinearLayout contentSourceHolder = ViewBindings.findChildViewById(rootView, id);
            if (contentSourceHolder == null) {
                break missingId;
            }

            id = R.id.content_source_image;
            ImageView contentSourceImage = ViewBindings.findChildViewById(rootView, id);
            if (contentSourceImage == null) {
                break missingId;
            }

            id = R.id.content_source_text;
            TextView contentSourceText = ViewBindings.findChildViewById(rootView, id);
            if (contentSourceText == null) {
                break missingId;
            }

            // The ids title, description, icon and image are shared across the app, but the search
            // stays under rootView, so same-named views in other layouts are not picked up.
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.meta_data;
            TextView metaData = ViewBindings.findChildViewById(rootView, id);
            if (metaData == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.status_holder;
            LinearLayout statusHolder = ViewBindings.findChildViewById(rootView, id);
            if (statusHolder == null) {
                break missingId;
            }

            id = R.id.status_icon;
            ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
            if (statusIcon == null) {
                break missingId;
            }

            id = R.id.status_text;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout root is not a LinearLayout.
            return new DashboardWidgetCardBinding((LinearLayout) rootView, cardImage, imageIconDefault, image, imageBookmarkHolder, contentSourceHolder, contentSourceImage, contentSourceText, title, description, icon, metaData, progressBar, statusHolder, statusIcon, statusText);
        }
        // Only the first missing view in lookup order is reported, in package:type/name form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // This narrows the View of ViewBinding to LinearLayout, so callers need no cast.
        return rootView;
    }
}
