package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.qualadex.android.R;

/**
 * A view binding class for the layout file: {@code carousel_card_view.xml}.
 * <br><br>
 * This class contains references to the views defined in the layout file and provides methods
 * to inflate or bind the layout.
 */
public final class CarouselCardViewBinding implements ViewBinding {

    /** The root view of the layout. */
    @NonNull
    private final FrameLayout rootView;

    // FIELDS

    /** A reference to the view with ID: {@code card_color} */
    @NonNull
    public final FrameLayout cardColor;

    /** A reference to the view with ID: {@code card_view} */
    @NonNull
    public final MaterialCardView cardView;

    /** A reference to the view with ID: {@code img_lock} */
    @NonNull
    public final ImageView imgLock;

    /** A reference to the view with ID: {@code subtitle} */
    @NonNull
    public final TextView subtitle;

    /** A reference to the view with ID: {@code title_holder} */
    @NonNull
    public final FrameLayout titleHolder;

    // CONSTRUCTOR

    private CarouselCardViewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout cardColor,
            @NonNull MaterialCardView cardView, @NonNull ImageView imgLock,
            @NonNull TextView subtitle, @NonNull FrameLayout titleHolder) {
        this.rootView = rootView;
        this.cardColor = cardColor;
        this.cardView = cardView;
        this.imgLock = imgLock;
        this.subtitle = subtitle;
        this.titleHolder = titleHolder;
    }

    // PUBLIC STATIC METHODS

    /**
     * Inflates the layout and returns the binding object.
     *
     * @param inflater The layout inflater used to inflate the view.
     * @return The inflated binding object.
     */
    @NonNull
    public static CarouselCardViewBinding inflate(@NonNull LayoutInflater inflater) {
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
    public static CarouselCardViewBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached so bind receives the card's own root rather than the parent.
        View view = inflater.inflate(R.layout.carousel_card_view, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true and parent is null.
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
    public static CarouselCardViewBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in field order; the first missing view ends the block with id still naming
        // it.
        missingId: {
            id = R.id.card_color;
            FrameLayout cardColor = ViewBindings.findChildViewById(rootView, id);
            if (cardColor == null) {
                break missingId;
            }

            id = R.id.card_view;
            MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.img_lock;
            ImageView imgLock = ViewBindings.findChildViewById(rootView, id);
            if (imgLock == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.title_holder;
            FrameLayout titleHolder = ViewBindings.findChildViewById(rootView, id);
            if (titleHolder == null) {
                break missingId;
            }

            // The root must be a FrameLayout, otherwise this cast throws ClassCastException after
            // all children were found.
            return new CarouselCardViewBinding((FrameLayout) rootView, cardColor, cardView, imgLock,
                    subtitle, titleHolder);
        }
        // Reports the resource name of the view that was missing.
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
    public FrameLayout getRoot() {
        return rootView;
    }
}
