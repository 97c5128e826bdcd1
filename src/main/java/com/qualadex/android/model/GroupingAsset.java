package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A named group of content: the tabs of an asset tray are the groupings under the tray's grouping,
 * each holding topics; a grouping also gathers category types for progress.
 */
@Api(path = "groupings")
public class GroupingAsset extends BaseAsset {

    @Expose
    private String name;

    @Expose
    @SerializedName("parent_id")
    private int parentId;

    public GroupingAsset() {
    }

    /**
     * Paired with writeToParcel below, and both go through the JSON helpers. Change them together
     * so a parcel reads back what was written.
     */
    public static final Creator<GroupingAsset> CREATOR = jsonCreator(GroupingAsset.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeJsonToParcel(dest, flags);
    }

    /**
     * Reads back the columns that getContentValues writes. Keep the two lists in step when adding
     * a field.
     */
    public GroupingAsset(Cursor cursor) {
        super(cursor);
        name = getString(cursor, "name");
        parentId = getInt(cursor, "parent_id", 0);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Groupings.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Adds name and parent_id to the base columns.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("parent_id", parentId);
        return values;
    }

    public String getName() {
        return name;
    }
}
