package com.qualadex.android;

import android.content.Context;

/**
 * Feature flags of the app's experiments, read from the server's product vars.
 */
public final class ApptimizeHelper {

    private ApptimizeHelper() {
    }

    /**
     * Whether the home screen offers lessons (product var "lessons_enabled", off by default).
     */
    public static boolean areLessonsEnabled(Context context) {
        // Any value other than "true" (in any case) or "1" turns lessons off. When the var is
        // unset, lessons stay off.
        return AssetHelper.loadProductVar(context, "lessons_enabled", false);
    }
}
