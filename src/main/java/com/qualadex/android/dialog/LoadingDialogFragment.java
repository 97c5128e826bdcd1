/*
 * Shows a dialog with a title and an optional subtitle, taken from its arguments and set on the
 * loading layout. newInstance stores both texts in the argument bundle, so they survive the
 * fragment being re-created. show adds it under the class's simple name, and cancel removes it
 * even after state has been saved.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.databinding.DialogLoadingViewBinding;

/**
 * A dialog that shows a message with a progress spinner until it is cancelled; the user can't
 * dismiss it.
 */
public class LoadingDialogFragment extends DialogFragment {

    private static final String ARGS_TITLE = "args_title";
    private static final String ARGS_SUBTITLE = "args_subtitle";

    public static LoadingDialogFragment newInstance(String title) {
        return newInstance(title, null);
    }

    public static LoadingDialogFragment newInstance(String title, @Nullable String subtitle) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGS_TITLE, title);
        arguments.putString(ARGS_SUBTITLE, subtitle);
        fragment.setArguments(arguments);
        // Turns off back-press and outside-touch dismissal, so the dialog stays until cancel or
        // another dismiss call.
        fragment.setCancelable(false);
        return fragment;
    }

    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), LoadingDialogFragment.class.getSimpleName());
    }

    public void cancel() {
        dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        DialogLoadingViewBinding binding = DialogLoadingViewBinding.inflate(getLayoutInflater());
        binding.title.setText(requireArguments().getString(ARGS_TITLE));
        // A null subtitle, as the one-argument newInstance stores, sets empty text, and the view
        // stays in place.
        binding.subtitle.setText(requireArguments().getString(ARGS_SUBTITLE));
        return new AlertDialog.Builder(requireContext()).setView(binding.getRoot()).create();
    }
}
