package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;

/**
 * The root of a screen, with the upgrade button that shows while there is something to buy.
 */
public class CustomBaseLayout extends FrameLayout {

    private ExtendedFloatingActionButton upgradeButton;

    public CustomBaseLayout(@NonNull Context context) {
        super(context);
    }

    public CustomBaseLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the button on the first call where there is something to buy; later calls only
     * toggle it and the padding. Needs a child with id coordinator_layout.
     */
    public void checkUpgradeFAB(Context context) {
        boolean show = PurchaseOrderHelper.getInstance(context).getUpgradesLeftToBuy() > 0;
        int margin = getResources().getDimensionPixelSize(R.dimen.global_padding_medium);
        if (show && upgradeButton == null) {
            upgradeButton = new ExtendedFloatingActionButton(context);
            upgradeButton.setId(R.id.upgrade_button);
            upgradeButton.setText(R.string.upgrade);
            upgradeButton.setOnClickListener(v -> FragmentFactory.showUpgradeScreen(context));
            // In the screen's coordinator layout: above the rate limit banner, and moved up by the
            // screen's messages (snackbars), so both stay readable.
            CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.START;
            layoutParams.setMargins(margin, margin, margin, margin);
            ((ViewGroup) findViewById(R.id.coordinator_layout)).addView(upgradeButton, layoutParams);
        }
        if (upgradeButton != null) {
            upgradeButton.setVisibility(show ? VISIBLE : GONE);
            // The screen's content ends above the button, so its own controls stay whole and reachable.
            upgradeButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            // The coordinator's first child is taken as the content; the button is added after it.
            View content = ((ViewGroup) findViewById(R.id.coordinator_layout)).getChildAt(0);
            // For example a 48px button with 16px margins gives 80px; hiding sets the bottom
            // padding to 0.
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(),
                    show ? upgradeButton.getMeasuredHeight() + 2 * margin : 0);
        }
    }
}
