package com.qualadex.android.provider;

import android.net.Uri;

/**
 * Query parameters that the database provider reads.
 */
public final class DatabaseContractHelper {

    /**
     * The user whose rows a user table returns, instead of the active user.
     */
    public static final String QUERY_PARAMETER_OVERRIDE_USER_ID = "override_user_id";

    private DatabaseContractHelper() {
    }

    /**
     * The provider then uses this id instead of the active user's, both for user tables and for
     * the user condition inside joins.
     */
    public static Uri addOverrideUserId(Uri uri, String userId) {
        return uri.buildUpon().appendQueryParameter(QUERY_PARAMETER_OVERRIDE_USER_ID, userId).build();
    }
}
