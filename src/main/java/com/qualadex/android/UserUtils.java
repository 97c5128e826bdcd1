package com.qualadex.android;

import android.app.Activity;
import android.content.Intent;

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
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
