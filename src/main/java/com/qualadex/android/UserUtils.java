package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

/**
 * Steps on the signed-in user's session.
 */
public final class UserUtils {

    private UserUtils() {
    }

    /**
     * Starts the activity afresh (for example once new content has landed), in a new task.
     */
    public static void resetActivity(Activity activity) {
        Intent intent = new Intent(activity, activity.getClass());
        // NEW_TASK with CLEAR_TASK drops every activity of the task, so back cannot return to a
        // screen built on the old content. The finish call covers the current instance as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Deletes the user's answers from the device and says so on the given view.
     */
    public static void clearProgress(Context context, View root, UserAsset userAsset) {
        // The URI carries the user's id, so only that user's flashcard states are deleted. With a
        // null selection, every row the URI matches goes.
        context.getContentResolver().delete(DatabaseContractHelper.addOverrideUserId(
                DatabaseContract.FlashcardStates.CONTENT_URI, String.valueOf(userAsset.getId())), null, null);
        Snackbar.make(root, R.string.progress_reset, Snackbar.LENGTH_LONG).show();
    }
}
