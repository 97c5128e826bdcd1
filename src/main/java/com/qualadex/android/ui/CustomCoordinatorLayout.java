/*
 * A CoordinatorLayout that creates a single floating action button the first time setupMenu is
 * called, anchored at the bottom end with a medium margin. Later setupMenu calls reuse that
 * button, replace its click listener and show it again. Taps go to the ViewActions passed most
 * recently. setFabIcon only styles a button that already exists, so callers need setupMenu first.
 * showAnnotationOverlay puts the given text in a long snackbar on this layout.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.R;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.List;

/**
 * A screen's coordinator layout with its floating action button, whose taps go to the screen's
 * {@link ViewActions}.
 */
public class CustomCoordinatorLayout extends CoordinatorLayout {

    /**
     * Callbacks the screen implements; of these, this class itself calls only
     * onButtonPrimaryClick.
     */
    public interface ViewActions {
        void onButtonPrimaryClick();

        void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable);

        void onButtonAssetTrayClick();

        void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset);

        void sendMenuAnalytics(int eventName);
    }

    /**
     * Null until the first setupMenu call, then kept for the life of the layout.
     */
    private FloatingActionButton floatingActionButton;

    public CustomCoordinatorLayout(@NonNull Context context) {
        super(context);
    }

    public CustomCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the floating button. Menu type 1, the one the screens use, is the primary button alone;
     * menu items come with the menu types that have them.
     */
    public void setupMenu(int menuType, @Nullable List<NavigationItemAsset> menuItems, @NonNull ViewActions viewActions) {
        // This guard stops a repeated setupMenu from adding a second button to the layout.
        if (floatingActionButton == null) {
            floatingActionButton = new FloatingActionButton(getContext());
            floatingActionButton.setId(R.id.floating_action_button);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
            int margin = getResources().getDimensionPixelSize(R.dimen.global_padding_medium);
            layoutParams.setMargins(margin, margin, margin, margin);
            // As a direct child of this CoordinatorLayout, the button gets its default behaviour
            // of moving up while a snackbar, such as the one from showAnnotationOverlay, is
            // showing.
            addView(floatingActionButton, layoutParams);
        }
        // Replaced on every call, so only the latest viewActions receives taps; menuType and
        // menuItems are not read here.
        floatingActionButton.setOnClickListener(v -> viewActions.onButtonPrimaryClick());
        // Makes the button visible again if it was hidden, for example after a previous screen
        // state.
        floatingActionButton.show();
    }

    public void setFabIcon(@DrawableRes int icon, @ColorInt int color) {
        // Before setupMenu has run the button is null, so the icon and colour are dropped and not
        // kept for later.
        if (floatingActionButton != null) {
            floatingActionButton.setImageResource(icon);
            floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }

    /**
     * Shows the passage an annotation is about over the screen's bottom.
     */
    public void showAnnotationOverlay(@NonNull AnnotationAsset annotationAsset, @Nullable String text) {
        // annotationAsset is not read; a null text shows an empty snackbar.
        Snackbar.make(this, text == null ? "" : text, Snackbar.LENGTH_LONG).show();
    }
}
