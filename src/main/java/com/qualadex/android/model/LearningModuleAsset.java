/*
 * Represents one learning module row. The server's module_sections JSON is kept as received and,
 * in the cursor constructor only, turned into ModuleSectionAsset lists of AssetAssociation items.
 * While building those lists the constructor counts every leaf item and how many have the state
 * "viewed". A grouping is expanded into its children, so the grouping itself is never counted.
 * getContentValues writes the raw JSON back, so the database keeps the server's shape. The
 * position, completion flag and featured image are not Expose fields; callers set them at runtime.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A course of sections, each a run of items (or groupings of items) that the user views in order.
 */
@Api(path = "learning_modules")
public class LearningModuleAsset extends BaseAsset {

    @Expose
    private String title;

    @Expose
    @SerializedName("featured_attachment_id")
    private int featuredAttachmentId;

    /**
     * The sections as the server sent them; a section item with asset_type "Grouping" holds items.
     */
    @Expose
    @SerializedName("module_sections")
    private JsonArray moduleSections = new JsonArray();

    /**
     * Filled only by the cursor constructor; an instance made any other way keeps this list empty
     * and both counts at 0.
     */
    private final ArrayList<ModuleSectionAsset> moduleSectionAssets = new ArrayList<>();
    /**
     * Final and one per module; callers move the position with setIndices instead of replacing the
     * object.
     */
    private final CurrentAsset currentAsset = new CurrentAsset();
    private boolean completed;
    private AttachmentAsset featuredImage;
    /**
     * Leaf items whose state is exactly "viewed"; together with totalItems this gives progress,
     * for example 3 of 8.
     */
    private int viewedItems;
    private int totalItems;

    public LearningModuleAsset() {
    }

    public static final Creator<LearningModuleAsset> CREATOR = jsonCreator(LearningModuleAsset.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeJsonToParcel(dest, flags);
    }

    public LearningModuleAsset(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "title");
        featuredAttachmentId = getInt(cursor, "featured_attachment_id", 0);
        // A null column keeps the empty default array, so the loops below run zero times and both
        // counts stay 0.
        String sections = getString(cursor, "module_sections");
        if (sections != null) {
            moduleSections = JsonParser.parseString(sections).getAsJsonArray();
        }
        for (JsonElement section : moduleSections) {
            ModuleSectionAsset moduleSectionAsset = new ModuleSectionAsset();
            // Each section object must carry a section_assets array; the items keep their server
            // order within the section.
            for (JsonElement item : section.getAsJsonObject().getAsJsonArray("section_assets")) {
                // The kind is read from the raw JSON before deserializing, so a grouping item gets
                // the subclass that keeps its child list.
                boolean grouping = isGrouping(item.getAsJsonObject());
                AssetAssociation association = GSON.fromJson(item, grouping ? GroupingAssetAssociation.class : AssetAssociation.class);
                moduleSectionAsset.getSectionAssets().add(association);
                // Example: a section with one plain item and a grouping of three children adds 4
                // to totalItems. The grouping object is still added to the section list above, but
                // it is not counted.
                if (grouping) {
                    for (AssetAssociation groupingItem : ((GroupingAssetAssociation) association).getGroupingAssetAssociations()) {
                        count(groupingItem);
                    }
                } else {
                    count(association);
                }
            }
            moduleSectionAssets.add(moduleSectionAsset);
        }
    }

    /**
     * Gives false when asset_type is absent; the match against "Grouping" is exact and
     * case-sensitive.
     */
    private static boolean isGrouping(JsonObject item) {
        return item.has("asset_type") && "Grouping".equals(item.get("asset_type").getAsString());
    }

    /**
     * Every counted item raises the total. Only the exact state "viewed" raises the viewed count;
     * a null or other state counts toward the total alone.
     */
    private void count(AssetAssociation item) {
        totalItems++;
        if ("viewed".equals(item.getState())) {
            viewedItems++;
        }
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.LearningModules.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("featured_attachment_id", featuredAttachmentId);
        // Saves the JSON array as held; moduleSectionAssets is not serialized back, so edits made
        // to those parsed objects are not stored.
        values.put("module_sections", moduleSections.toString());
        return values;
    }

    public String getTitle() {
        return title;
    }

    public int getViewedItems() {
        return viewedItems;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public ArrayList<ModuleSectionAsset> getModuleSectionAssets() {
        return moduleSectionAssets;
    }

    public CurrentAsset getCurrentAsset() {
        return currentAsset;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public int getFeaturedAttachmentId() {
        return featuredAttachmentId;
    }

    public void setFeaturedImage(AttachmentAsset featuredImage) {
        this.featuredImage = featuredImage;
    }

    /**
     * Where the user is in the module: the section, the item in it and the item in that grouping;
     * -1 for a level that has none.
     */
    public static class CurrentAsset {
        private Integer moduleSectionIndex;
        private Integer sectionAssetIndex;
        private Integer groupingAssetIndex;

        /**
         * moduleSectionIndex is a primitive int, so it is always set; the other two may be null.
         * Example: setIndices(2, 0, null) makes the getters return 2, 0 and -1.
         */
        public void setIndices(int moduleSectionIndex, Integer sectionAssetIndex, Integer groupingAssetIndex) {
            this.moduleSectionIndex = moduleSectionIndex;
            this.sectionAssetIndex = sectionAssetIndex;
            this.groupingAssetIndex = groupingAssetIndex;
        }

        /**
         * Before setIndices is first called all three indices are null, so each getter returns -1.
         */
        public int getModuleSectionIndex() {
            return moduleSectionIndex == null ? -1 : moduleSectionIndex;
        }

        public int getSectionAssetIndex() {
            return sectionAssetIndex == null ? -1 : sectionAssetIndex;
        }

        public int getGroupingAssetIndex() {
            return groupingAssetIndex == null ? -1 : groupingAssetIndex;
        }
    }
}
