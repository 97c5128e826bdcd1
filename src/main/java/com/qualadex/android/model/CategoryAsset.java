/*
 * Models a content category as a row of the categories table and as an API record, with the same
 * columns read by the cursor constructor and written by getContentValues. Two fields sit outside
 * that round trip. purchased is read from the cursor but never written. categoryState is only set
 * through setCategoryState by code that loads the user's progress. CategoryInfo copies these
 * values into the form the screens use.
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
 * A category of content (questions, topics, attachments, learning modules) of a category type,
 * nested under its parent (0 at the top) and sold by a purchase order (0 when free).
 */
@Api(path = "categories")
public class CategoryAsset extends BaseAsset {

    @Expose
    private String name;

    @Expose
    @SerializedName("parent_id")
    private int parentId;

    @Expose
    @SerializedName("category_type_id")
    private int categoryTypeId;

    @Expose
    private boolean published;

    @Expose
    @SerializedName("sort_order")
    private int sortOrder;

    @Expose
    @SerializedName("purchase_order_id")
    private int purchaseOrderId;

    /**
     * Whether the active user holds a receipt for the purchase order (a computed column).
     */
    private boolean purchased;

    private CategoryState categoryState;

    public CategoryAsset() {
    }

    public CategoryAsset(Cursor cursor) {
        super(cursor);
        name = getString(cursor, "name");
        parentId = getInt(cursor, "parent_id", 0);
        categoryTypeId = getInt(cursor, "category_type_id", 0);
        published = getBoolean(cursor, "published");
        sortOrder = getInt(cursor, "sort_order", 0);
        purchaseOrderId = getInt(cursor, "purchase_order_id", 0);
        // Only a query that selects this computed column supplies it; it is not among the columns
        // written back in getContentValues.
        purchased = getBoolean(cursor, "purchased");
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Categories.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("parent_id", parentId);
        values.put("category_type_id", categoryTypeId);
        values.put("published", published);
        values.put("sort_order", sortOrder);
        values.put("purchase_order_id", purchaseOrderId);
        // purchased is left out because it depends on the active user and is not a stored column.
        return values;
    }

    public String getName() {
        return name;
    }

    public int getCategoryTypeId() {
        return categoryTypeId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public CategoryState getCategoryState() {
        return categoryState;
    }

    public void setCategoryState(CategoryState categoryState) {
        this.categoryState = categoryState;
    }
}
