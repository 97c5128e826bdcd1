/*
 * Models one page of the add-on catalog, loaded from the catalog pages table, from the API through
 * Gson, or from a Parcel. sectionTitle is the one field outside both the table and the API. It is
 * set with setSectionTitle and survives parceling, but it is null after a database or JSON load.
 * The Parcel constructor and writeToParcel must handle the fields in the same order, after the
 * base class's own part.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A page of the add-on catalog, selling one purchase order.
 */
@Api(path = "catalog_pages")
public class CatalogPageAsset extends BaseAsset {

    @Expose
    private String name;

    @Expose
    @SerializedName("catalog_id")
    private int catalogId;

    @Expose
    @SerializedName("purchase_order_id")
    private int purchaseOrderId;

    @Expose
    private boolean recommended;

    private String sectionTitle;

    public CatalogPageAsset() {
    }

    public CatalogPageAsset(Cursor cursor) {
        super(cursor);
        name = getString(cursor, "name");
        catalogId = getInt(cursor, "catalog_id", 0);
        purchaseOrderId = getInt(cursor, "purchase_order_id", 0);
        recommended = getBoolean(cursor, "recommended");
    }

    /**
     * Reads name, catalogId, purchaseOrderId, recommended and sectionTitle in exactly the order
     * writeToParcel writes them; a field added to one must be added to the other at the same
     * place.
     */
    protected CatalogPageAsset(Parcel parcel) {
        super(parcel);
        name = parcel.readString();
        catalogId = parcel.readInt();
        purchaseOrderId = parcel.readInt();
        // The boolean travels as an int, so any non-zero value reads as true, matching the 1 or 0
        // written below.
        recommended = parcel.readInt() != 0;
        sectionTitle = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(catalogId);
        dest.writeInt(purchaseOrderId);
        dest.writeInt(recommended ? 1 : 0);
        dest.writeString(sectionTitle);
    }

    /**
     * Lets Android rebuild a page from a Parcel through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<CatalogPageAsset> CREATOR = new Parcelable.Creator<CatalogPageAsset>() {
        @Override
        public CatalogPageAsset createFromParcel(Parcel source) {
            return new CatalogPageAsset(source);
        }

        @Override
        public CatalogPageAsset[] newArray(int size) {
            return new CatalogPageAsset[size];
        }
    };

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogPages.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("catalog_id", catalogId);
        values.put("purchase_order_id", purchaseOrderId);
        // sectionTitle is left out, so it is never stored and a page read back from the table has
        // it null.
        values.put("recommended", recommended);
        return values;
    }

    public String getName() {
        return name;
    }

    public int getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    @Override
    public String toString() {
        return "CatalogPageAsset(id: " + id + ", name: " + name + ")";
    }
}
