package com.qualadex.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;

/**
 * A comment in the discussion of a flashcard. Its path is its thread: "N" for the thread's first
 * comment N, "N.M" for reply M to it.
 */
@Api(path = "discussions")
public class DiscussionAsset extends BaseAsset {

    @Expose
    private String path;

    @Expose
    @SerializedName("created_at")
    private long createdAt;

    @Expose
    @SerializedName("sort_order")
    private int sortOrder;

    /**
     * Not exposed to Gson; only setParentId sets it.
     */
    private int parentId;

    public boolean isTopLevel;
    public boolean isExpanded;
    /**
     * Final: the list is added to or cleared, never replaced, so any reference to it stays
     * current.
     */
    public final ArrayList<DiscussionAsset> replies = new ArrayList<>();

    public String getPath() {
        return path;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
}
