/*
 * Models a deck as a row of the decks table and as an API record, whose title and description
 * serve the AssetDescription interface. It crosses a Parcel as JSON through the base class helpers
 * jsonCreator and writeJsonToParcel, which CREATOR and writeToParcel must keep using together. The
 * card list and the icon URL are not stored in the table; they are filled through setCards and
 * setImageIconDefaultUrl after loading.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A deck of cards shown by the deck widgets.
 */
@Api(path = "decks")
public class DeckAsset extends BaseAsset implements AssetDescription {

    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    @SerializedName("deck_type")
    private String deckType;

    /**
     * Starts empty, so getCards returns null only if setCards was given null.
     */
    private ArrayList<CardAsset> cards = new ArrayList<>();
    private String imageIconDefaultUrl;

    public DeckAsset() {
    }

    public static final Creator<DeckAsset> CREATOR = jsonCreator(DeckAsset.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the deck as JSON for CREATOR, built with jsonCreator, to read back; replacing one
        // without the other breaks parceling.
        writeJsonToParcel(dest, flags);
    }

    /**
     * Reads only the three table columns, so cards stay empty and imageIconDefaultUrl stays null
     * until they are set.
     */
    public DeckAsset(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "title");
        description = getString(cursor, "description");
        deckType = getString(cursor, "deck_type");
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Decks.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("deck_type", deckType);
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

    public String getDeckType() {
        return deckType;
    }

    public ArrayList<CardAsset> getCards() {
        return cards;
    }

    public void setCards(ArrayList<CardAsset> cards) {
        this.cards = cards;
    }

    public String getImageIconDefaultUrl() {
        return imageIconDefaultUrl;
    }

    public void setImageIconDefaultUrl(String imageIconDefaultUrl) {
        this.imageIconDefaultUrl = imageIconDefaultUrl;
    }
}
