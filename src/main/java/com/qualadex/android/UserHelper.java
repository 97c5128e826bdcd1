/*
 * Remembers the signed-in user's id in the default shared preferences and signs users in over the
 * network. signIn runs a blocking request, so it belongs off the main thread. It then saves the
 * first returned user to the content database and records that user's id as the active one.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Which user is signed in on this device (0 for none).
 */
public final class UserHelper {

    private static final String KEY_ACTIVE_USER = "key_active_user_id";

    private UserHelper() {
    }

    public static int getActiveUser(Context context) {
        // Returns 0 until setActiveUser has stored an id.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_ACTIVE_USER, 0);
    }

    public static void setActiveUser(Context context, int userId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_ACTIVE_USER, userId).apply();
    }

    /**
     * Signs the user in with the server and keeps the returned user as the active one.
     *
     * @return the signed-in user, or null when the server refused or could not be reached
     */
    @Nullable
    @WorkerThread
    public static UserAsset signIn(Context context, String email, String password) {
        // Builds the body {"user": {"email": ..., "password": ...}} that the sign-in endpoint
        // receives.
        JsonObject credentials = new JsonObject();
        credentials.addProperty("email", email);
        credentials.addProperty("password", password);
        JsonObject body = new JsonObject();
        body.add("user", credentials);
        Response response = new NetworkClient.Builder(context)
                .method(NetworkClient.Method.POST)
                .url("https://api.example/api/v3/users/sign_in")
                .requestBody(body.toString())
                .buildAndRunSynchronously();
        // A failed response skips parsing, so users is null, and a successful one with no users
        // leaves the list empty; both cases end in the null return below.
        ResponseData<UserAsset> users = response.successful
                ? AssetFactory.createAssetsFromResponse(UserAsset.class, response.content) : null;
        if (users == null || users.assets.isEmpty()) {
            Debug.v("Sign-in failed: %s", response);
            return null;
        }
        UserAsset user = users.assets.get(0);
        try {
            // The database write comes before setActiveUser, so a failed batch returns null and
            // leaves the earlier active user in place.
            context.getContentResolver().applyBatch(DatabaseContract.CONTENT_AUTHORITY, user.createInsertDatabaseOperations());
        } catch (OperationApplicationException | RemoteException e) {
            Debug.e(e);
            return null;
        }
        setActiveUser(context, user.getId());
        return user;
    }
}
