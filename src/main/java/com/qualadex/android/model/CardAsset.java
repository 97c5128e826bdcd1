/*
 * Models a deck's card as a row of the cards table and as an API record. The cursor constructor
 * reads the stored columns, getContentValues writes the same columns on top of the base values,
 * and Gson fills the exposed fields from the API. The referenced asset object is kept only in
 * memory: code that loads it by assetId and assetType must call setAsset first, or getAsset
 * returns null.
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
 * A card of a deck. It points at an asset (a topic, deck, attachment, learning module or grouping)
 * by id and type; the loaded asset is kept in {@link #getAsset()}.
 */
@Api(path = "cards")
public class CardAsset extends BaseAsset {

    @Expose
    @SerializedName("deck_id")
    private int deckId;

    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    @SerializedName("asset_id")
    private int assetId;

    @Expose
    @SerializedName("asset_type")
    private String assetType;

    @Expose
    @SerializedName("sort_order")
    private int sortOrder;

    private BaseAsset asset;

    public CardAsset() {
    }

    /**
     * Column names here must match those in getContentValues so that a row written and read back
     * keeps every field; the numeric columns pass 0 to getInt as their fallback.
     */
    public CardAsset(Cursor cursor) {
        super(cursor);
        deckId = getInt(cursor, "deck_id", 0);
        title = getString(cursor, "title");
        description = getString(cursor, "description");
        assetId = getInt(cursor, "asset_id", 0);
        assetType = getString(cursor, "asset_type");
        sortOrder = getInt(cursor, "sort_order", 0);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Cards.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // The card's columns are added to the base class's values; the in-memory asset is not
        // written.
        ContentValues values = super.getContentValues();
        values.put("deck_id", deckId);
        values.put("title", title);
        values.put("description", description);
        values.put("asset_id", assetId);
        values.put("asset_type", assetType);
        values.put("sort_order", sortOrder);
        return values;
    }

    public int getDeckId() {
        return deckId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getAssetId() {
        return assetId;
    }

    public String getAssetType() {
        return assetType;
    }

    public BaseAsset getAsset() {
        return asset;
    }

    public void setAsset(BaseAsset asset) {
        this.asset = asset;
    }
}
