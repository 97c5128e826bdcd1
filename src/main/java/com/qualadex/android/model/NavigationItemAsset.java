/*
 * Models one navigation item, read from the server through its Expose fields or from a database
 * row, and stored through getContentValues. It also carries an extras Bundle and purchased and
 * total asset counts, which callers set at runtime. These three travel through the Parcel, but
 * never through the database. writeToParcel writes the base fields first and then its own in a
 * fixed order, and the Parcel constructor reads them back in that order, so the two must change
 * together. equals compares the shown fields and the counts, while hashCode uses a smaller subset.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * An entry of a navigation group (a menu, a dashboard's tiles): where it leads and to which resource.
 */
@Api(path = "navigation_items")
public class NavigationItemAsset extends BaseAsset {

    @Expose
    private String name;

    @Expose
    @SerializedName("navigation_destination")
    private String navigationDestination;

    @Expose
    @SerializedName("resource_id")
    private int resourceId;

    @Expose
    @SerializedName("navigation_group_id")
    private int navigationGroupId;

    @Expose
    @SerializedName("sort_order")
    private int sortOrder;

    /**
     * Created empty, so getExtraBundle gives a usable Bundle for a new or database-read item.
     * Callers put into the same object the getter returns.
     */
    private Bundle extraBundle = new Bundle();
    /**
     * Neither count is a column: the cursor constructor leaves both at 0 and getContentValues
     * skips them.
     */
    private int purchasedAssetsCount;
    private int totalAssetsCount;

    public NavigationItemAsset() {
    }

    /**
     * Reads the five stored columns after the base class's own. The extras stay an empty Bundle
     * and both counts start at 0.
     */
    public NavigationItemAsset(Cursor cursor) {
        super(cursor);
        name = getString(cursor, "name");
        navigationDestination = getString(cursor, "navigation_destination");
        resourceId = getInt(cursor, "resource_id", 0);
        navigationGroupId = getInt(cursor, "navigation_group_id", 0);
        sortOrder = getInt(cursor, "sort_order", 0);
    }

    /**
     * Must read in exactly the order writeToParcel writes: the base fields, the five columns, the
     * bundle, then the two counts. The bundle is read with this class's loader so Parcelable
     * values stored in it can be rebuilt.
     */
    protected NavigationItemAsset(Parcel parcel) {
        super(parcel);
        name = parcel.readString();
        navigationDestination = parcel.readString();
        resourceId = parcel.readInt();
        navigationGroupId = parcel.readInt();
        sortOrder = parcel.readInt();
        extraBundle = parcel.readBundle(getClass().getClassLoader());
        purchasedAssetsCount = parcel.readInt();
        totalAssetsCount = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, matching the super(parcel) call that starts the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(navigationDestination);
        dest.writeInt(resourceId);
        dest.writeInt(navigationGroupId);
        dest.writeInt(sortOrder);
        dest.writeBundle(extraBundle);
        dest.writeInt(purchasedAssetsCount);
        dest.writeInt(totalAssetsCount);
    }

    /**
     * Rebuilds each item through the field-by-field Parcel constructor, which also restores the
     * extras and counts.
     */
    public static final Parcelable.Creator<NavigationItemAsset> CREATOR = new Parcelable.Creator<NavigationItemAsset>() {
        @Override
        public NavigationItemAsset createFromParcel(Parcel source) {
            return new NavigationItemAsset(source);
        }

        @Override
        public NavigationItemAsset[] newArray(int size) {
            return new NavigationItemAsset[size];
        }
    };

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationItems.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("navigation_destination", navigationDestination);
        values.put("resource_id", resourceId);
        values.put("navigation_group_id", navigationGroupId);
        values.put("sort_order", sortOrder);
        return values;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNavigationDestination() {
        return navigationDestination;
    }

    public void setNavigationDestination(String navigationDestination) {
        this.navigationDestination = navigationDestination;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getNavigationGroupId() {
        return navigationGroupId;
    }

    public Bundle getExtraBundle() {
        return extraBundle;
    }

    public int getPurchasedAssetsCount() {
        return purchasedAssetsCount;
    }

    public void setPurchasedAssetsCount(int purchasedAssetsCount) {
        this.purchasedAssetsCount = purchasedAssetsCount;
    }

    public int getTotalAssetsCount() {
        return totalAssetsCount;
    }

    public void setTotalAssetsCount(int totalAssetsCount) {
        this.totalAssetsCount = totalAssetsCount;
    }

    /**
     * Equal when everything shown is equal, counts included, so a list reloaded with new counts
     * differs from the old one.
     */
    @Override
    public boolean equals(Object other) {
        // The cast below relies on super.equals having returned false for null and for objects of
        // another class. navigationGroupId and the extras are not compared.
        if (!super.equals(other)) {
            return false;
        }
        NavigationItemAsset item = (NavigationItemAsset) other;
        return Objects.equals(name, item.name)
                && Objects.equals(navigationDestination, item.navigationDestination)
                && resourceId == item.resourceId
                && sortOrder == item.sortOrder
                && purchasedAssetsCount == item.purchasedAssetsCount
                && totalAssetsCount == item.totalAssetsCount;
    }

    @Override
    public int hashCode() {
        // Hashes fewer fields than equals compares. Every hashed field is also compared, so equal
        // items still get equal hashes as long as the base class's pair agrees.
        return Objects.hash(super.hashCode(), name, navigationDestination, resourceId);
    }
}
