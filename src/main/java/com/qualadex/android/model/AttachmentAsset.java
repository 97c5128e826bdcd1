/*
 * Stores an attachment's title, description and URL as a database row. It parcels the whole object
 * as Gson JSON so it can be handed between screens along with its analytics source map.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.HashMap;

/**
 * A media file (image, audio, video, document) at a URL.
 */
@Api(path = "attachments")
public class AttachmentAsset extends BaseAsset implements AssetAssociable, AssetDescription {

    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    private String url;

    /**
     * Where the attachment was opened from, for the player's analytics.
     */
    private HashMap<String, String> sourceProperties = new HashMap<>();

    public AttachmentAsset() {
    }

    public static final Creator<AttachmentAsset> CREATOR = jsonCreator(AttachmentAsset.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeJsonToParcel(dest, flags);
    }

    /**
     * sourceProperties is neither read here nor written to the row, so an attachment loaded from
     * the database starts with an empty map.
     */
    public AttachmentAsset(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "title");
        description = getString(cursor, "description");
        url = getString(cursor, "url");
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Attachments.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("url", url);
        return values;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getSourceProperties() {
        // Returns the field itself, so callers fill the map in place.
        return sourceProperties;
    }
}
