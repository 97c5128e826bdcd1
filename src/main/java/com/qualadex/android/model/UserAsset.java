/*
 * Holds a signed-in user's profile, session token and account flags, and moves them between the
 * server's sign-in JSON, the users table and callers. Gson fills the exposed fields by their
 * snake_case names. The cursor constructor reads a stored row by the same column names, and
 * getContentValues writes every field back, so the three name lists must stay in step.
 * NetworkClient reads getEmail and getAuthenticationToken to send requests as this user.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A signed-in user of this device, as the server returned it at sign-in.
 */
@Api(path = "users")
public class UserAsset extends BaseAsset {

    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    private String email;

    /**
     * Sent together with the email as request headers by NetworkClient. A 401 answer to such a
     * request makes NetworkClient broadcast a request to sign in again.
     */
    @Expose
    @SerializedName("authentication_token")
    private String authenticationToken;

    @Expose
    @SerializedName("avatar_thumb_url")
    private String avatarThumbUrl;

    @Expose
    @SerializedName("is_paid")
    private boolean paid;

    @Expose
    @SerializedName("is_tester")
    private boolean tester;

    @Expose
    @SerializedName("is_previewer")
    private boolean previewer;

    @Expose
    @SerializedName("is_banned_from_ai")
    private boolean bannedFromAi;

    public UserAsset() {
    }

    public UserAsset(Cursor cursor) {
        super(cursor);
        firstName = getString(cursor, "first_name");
        email = getString(cursor, "email");
        authenticationToken = getString(cursor, "authentication_token");
        avatarThumbUrl = getString(cursor, "avatar_thumb_url");
        // The flags live in INTEGER columns. getContentValues puts them as booleans, which SQLite
        // stores as 1 or 0, and getBoolean reads them back here.
        paid = getBoolean(cursor, "is_paid");
        tester = getBoolean(cursor, "is_tester");
        previewer = getBoolean(cursor, "is_previewer");
        bannedFromAi = getBoolean(cursor, "is_banned_from_ai");
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Users.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("first_name", firstName);
        values.put("email", email);
        values.put("authentication_token", authenticationToken);
        values.put("avatar_thumb_url", avatarThumbUrl);
        values.put("is_paid", paid);
        values.put("is_tester", tester);
        values.put("is_previewer", previewer);
        values.put("is_banned_from_ai", bannedFromAi);
        return values;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * The only setter. A changed first name stays in memory until getContentValues is written back
     * to the users table.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public String getAvatarThumbUrl() {
        return avatarThumbUrl;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isTester() {
        return tester;
    }

    public boolean isPreviewer() {
        return previewer;
    }

    public boolean isBannedFromAi() {
        return bannedFromAi;
    }
}
