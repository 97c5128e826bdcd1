package com.qualadex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The app's confirm dialog: a question with a positive and a negative button.
 */
public class CustomDialogFragment extends DialogFragment {

    private Context context;
    private CharSequence subTitle;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public static class Builder {
        private final CustomDialogFragment fragment = new CustomDialogFragment();

        public Builder(Context context) {
            fragment.context = context;
        }

        public Builder setSubTitle(String subTitle) {
            fragment.subTitle = subTitle;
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

        public CustomDialogFragment create() {
            return fragment;
        }
    }

    /**
     * Shows the dialog over the activity it was built with.
     */
    public void show() {
        show(((FragmentActivity) context).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (positiveText == null) {
            // Re-created by the system without its builder's settings: nothing to ask.
            dismissAllowingStateLoss();
        }
        return new AlertDialog.Builder(requireContext())
                .setMessage(subTitle)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }
}
