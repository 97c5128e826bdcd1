/*
 * Builds and shows a confirmation dialog assembled by a fluent Builder. Each setter writes
 * straight into a single fragment instance and resolves string resources at once through the
 * builder's context; create returns that same instance. show places it on that context's support
 * fragment manager, so the context must be a FragmentActivity. onCreateDialog turns the stored
 * values into an AlertDialog, scaling a bitmap icon to the requested height, and onDismiss passes
 * the dismissal on to the optional listener.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The app's confirm dialog: an optional icon (at a given height) and title, a question, a positive,
 * a negative and a neutral button.
 */
public class CustomDialogFragment extends DialogFragment {

    /**
     * Set only by the Builder. It is used for string lookups while building and by show to reach
     * the fragment manager.
     */
    private Context context;
    /**
     * 0 means no icon, and onCreateDialog then passes a null icon.
     */
    @DrawableRes
    private int icon;
    /**
     * 0 leaves the drawable at its own size.
     */
    @DimenRes
    private int iconHeight;
    private CharSequence title;
    private CharSequence subTitle;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private CharSequence neutralText;
    private DialogInterface.OnClickListener neutralListener;
    private DialogInterface.OnDismissListener dismissListener;

    public static class Builder {
        /**
         * The builder edits this one instance directly, so setter calls after create still change
         * the returned fragment.
         */
        private final CustomDialogFragment fragment = new CustomDialogFragment();

        public Builder(Context context) {
            fragment.context = context;
        }

        public Builder setIcon(@DrawableRes int icon) {
            fragment.icon = icon;
            return this;
        }

        public Builder setIconHeight(@DimenRes int iconHeight) {
            fragment.iconHeight = iconHeight;
            return this;
        }

        public Builder setTitle(@StringRes int title) {
            fragment.title = fragment.context.getString(title);
            return this;
        }

        /**
         * Both setSubTitle overloads end here; the text becomes the dialog's message.
         */
        public Builder setSubTitle(String subTitle) {
            fragment.subTitle = subTitle;
            return this;
        }

        public Builder setSubTitle(@StringRes int subTitle) {
            return setSubTitle(fragment.context.getString(subTitle));
        }

        /**
         * Goes straight to DialogFragment's own flag, unlike the other setters, which fill fields
         * read in onCreateDialog.
         */
        public Builder setCancelable(boolean cancelable) {
            fragment.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(String text, @Nullable DialogInterface.OnClickListener listener) {
            fragment.positiveText = text;
            fragment.positiveListener = listener;
            return this;
        }

        public Builder setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
            fragment.dismissListener = listener;
            return this;
        }

        public Builder setPositiveButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            fragment.positiveText = fragment.context.getString(text);
            fragment.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            fragment.negativeText = fragment.context.getString(text);
            fragment.negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            fragment.neutralText = fragment.context.getString(text);
            fragment.neutralListener = listener;
            return this;
        }

        public CustomDialogFragment create() {
            return fragment;
        }
    }

    /**
     * Shows the dialog over the activity it was built with.
     */
    public void show() {
        // Tagged with the class's simple name. The cast throws if the builder's context is not a
        // FragmentActivity.
        show(((FragmentActivity) context).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (positiveText == null && negativeText == null) {
            // Re-created by the system without its builder's settings: nothing to ask.
            dismissAllowingStateLoss();
        }
        // Unset texts stay null, and AlertDialog hides a button whose text is empty, so only
        // buttons given to the Builder appear.
        return new AlertDialog.Builder(requireContext())
                .setIcon(icon == 0 ? null : icon(icon, iconHeight))
                .setTitle(title)
                .setMessage(subTitle)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setNeutralButton(neutralText, neutralListener)
                .create();
    }

    /**
     * Scales only a BitmapDrawable, keeping its aspect ratio: width = original width × target
     * pixels / original height. For example, a 200×100 bitmap at a 48px height becomes 96×48.
     * Other drawable types, and a height of 0, come back unscaled.
     */
    private Drawable icon(@DrawableRes int icon, @DimenRes int height) {
        Drawable drawable = ContextCompat.getDrawable(requireContext(), icon);
        if (height == 0 || !(drawable instanceof BitmapDrawable)) {
            return drawable;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Resolves the dimension resource to whole pixels for the current density.
        int pixels = getResources().getDimensionPixelSize(height);
        return new BitmapDrawable(getResources(),
                Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * pixels / bitmap.getHeight(), pixels, true));
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // super runs first, so the fragment's own dismissal is done before the caller's listener
        // hears of it.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
