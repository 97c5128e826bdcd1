/*
 * Carries a topic between server JSON, a database cursor and the topics table. Gson fills the
 * exposed fields, including the nested sub_topics list. The cursor constructor and
 * getContentValues turn that list to and from a JSON string in the sub_topics TEXT column.
 * Parceling goes through the JSON helpers as well: the creator is built by jsonCreator and
 * writeToParcel calls writeJsonToParcel.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A page of reading content (HTML), possibly with sub-topics; topics of a grouping form the tabs of
 * an asset tray.
 */
@Api(path = "topics")
public class TopicAsset extends BaseAsset implements AssetAssociable, AssetDescription {

    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    private String content;

    @Expose
    @SerializedName("grouping_id")
    private int groupingId;

    /**
     * Each sub-topic is itself a TopicAsset, so the list can nest to any depth. It stays null when
     * the response or row held none.
     */
    @Expose
    @SerializedName("sub_topics")
    private ArrayList<TopicAsset> subTopics;

    public TopicAsset() {
    }

    /**
     * Paired with writeToParcel below, which writes through the same JSON path. Changing one
     * without the other leaves the parcel unreadable by the other side.
     */
    public static final Creator<TopicAsset> CREATOR = jsonCreator(TopicAsset.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeJsonToParcel(dest, flags);
    }

    public TopicAsset(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "title");
        description = getString(cursor, "description");
        content = getString(cursor, "content");
        groupingId = getInt(cursor, "grouping_id", 0);
        // A null column leaves subTopics null rather than an empty list. getContentValues writes
        // null back in that case, so the null survives a round trip through the database.
        String json = getString(cursor, "sub_topics");
        if (json != null) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // TopicAsset elements rather than untyped maps.
            subTopics = GSON.fromJson(json, new TypeToken<ArrayList<TopicAsset>>() { }.getType());
        }
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Topics.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("content", content);
        values.put("grouping_id", groupingId);
        values.put("sub_topics", subTopics == null ? null : GSON.toJson(subTopics));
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

    public String getContent() {
        return content;
    }

    public ArrayList<TopicAsset> getSubTopics() {
        return subTopics;
    }
}
