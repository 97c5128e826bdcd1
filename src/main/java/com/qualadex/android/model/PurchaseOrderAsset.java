/*
 * Stores one purchase order from the server, kept in and read back from the database. Scalar
 * fields map one to one to columns. The two array fields, dashboard ids and feature names, are
 * saved as JSON text with Gson and parsed back in the cursor constructor. Both arrays start empty,
 * so a null column or a missing JSON key leaves a zero-length array rather than null. Getters
 * expose the banner templates, action texts and day counts to the callers that build the banners.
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
 * Something the user can buy (a subscription tier, a catalog add-on): what it unlocks, how long it
 * lasts and the banner texts shown around its expiry.
 */
@Api(path = "purchase_orders")
public class PurchaseOrderAsset extends BaseAsset {

    @Expose
    private String name;

    @Expose
    @SerializedName("purchase_order_type")
    private String purchaseOrderType;

    @Expose
    @SerializedName("show_on_upgrade_screen")
    private boolean showOnUpgradeScreen;

    @Expose
    @SerializedName("sort_order")
    private int sortOrder;

    /**
     * Starts as an empty array, so getAppDashboardIds gives a zero-length array when the JSON has
     * no such key.
     */
    @Expose
    @SerializedName("app_dashboard_ids")
    private int[] appDashboardIds = new int[0];

    @Expose
    @SerializedName("days_until_expiration")
    private int daysUntilExpiration;

    @Expose
    @SerializedName("expired_banner_text_template")
    private String expiredBannerTextTemplate;

    @Expose
    @SerializedName("expired_banner_action_text")
    private String expiredBannerActionText;

    @Expose
    @SerializedName("extend_banner_text_template")
    private String extendBannerTextTemplate;

    @Expose
    @SerializedName("extend_banner_action_text")
    private String extendBannerActionText;

    @Expose
    @SerializedName("extend_banner_show_days")
    private int extendBannerShowDays;

    /**
     * What a purchase unlocks, by name (for example "Progress" or "Custom Quizzes").
     */
    @Expose
    @SerializedName("features")
    private String[] features = new String[0];

    /**
     * No-argument constructor for Gson; the array fields keep their empty initializers unless the
     * JSON sets them.
     */
    public PurchaseOrderAsset() {
    }

    /**
     * Reads back every column that getContentValues writes, under the same names, after the base
     * class reads its own.
     */
    public PurchaseOrderAsset(Cursor cursor) {
        super(cursor);
        name = getString(cursor, "name");
        purchaseOrderType = getString(cursor, "purchase_order_type");
        showOnUpgradeScreen = getBoolean(cursor, "show_on_upgrade_screen");
        sortOrder = getInt(cursor, "sort_order", 0);
        // The column holds the JSON text written by getContentValues, and a null column keeps the
        // empty default. Unlike the guarded parse in FlashcardState, malformed text here makes
        // Gson throw out of the constructor.
        String ids = getString(cursor, "app_dashboard_ids");
        if (ids != null) {
            appDashboardIds = GSON.fromJson(ids, int[].class);
        }
        daysUntilExpiration = getInt(cursor, "days_until_expiration", 0);
        expiredBannerTextTemplate = getString(cursor, "expired_banner_text_template");
        expiredBannerActionText = getString(cursor, "expired_banner_action_text");
        extendBannerTextTemplate = getString(cursor, "extend_banner_text_template");
        extendBannerActionText = getString(cursor, "extend_banner_action_text");
        extendBannerShowDays = getInt(cursor, "extend_banner_show_days", 0);
        String featureNames = getString(cursor, "features");
        if (featureNames != null) {
            features = GSON.fromJson(featureNames, String[].class);
        }
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrders.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("purchase_order_type", purchaseOrderType);
        // Stored as a boolean value; the cursor constructor reads it back with getBoolean.
        values.put("show_on_upgrade_screen", showOnUpgradeScreen);
        values.put("sort_order", sortOrder);
        // Example: ids 3 and 7 are saved as the text [3,7], and an empty array as [].
        values.put("app_dashboard_ids", GSON.toJson(appDashboardIds));
        values.put("days_until_expiration", daysUntilExpiration);
        values.put("expired_banner_text_template", expiredBannerTextTemplate);
        values.put("expired_banner_action_text", expiredBannerActionText);
        values.put("extend_banner_text_template", extendBannerTextTemplate);
        values.put("extend_banner_action_text", extendBannerActionText);
        values.put("extend_banner_show_days", extendBannerShowDays);
        // Saved like the ids, for example ["Progress","Custom Quizzes"]; the cursor constructor
        // parses it back into a String array.
        values.put("features", GSON.toJson(features));
        return values;
    }

    public String getName() {
        return name;
    }

    public int[] getAppDashboardIds() {
        return appDashboardIds;
    }

    public int getDaysUntilExpiration() {
        return daysUntilExpiration;
    }

    public String getExpiredBannerTextTemplate() {
        return expiredBannerTextTemplate;
    }

    public String getExpiredBannerActionText() {
        return expiredBannerActionText;
    }

    public String getExtendBannerTextTemplate() {
        return extendBannerTextTemplate;
    }

    public String getExtendBannerActionText() {
        return extendBannerActionText;
    }

    public int getExtendBannerShowDays() {
        return extendBannerShowDays;
    }

    public String[] getFeatures() {
        return features;
    }

    /**
     * Shows only id, from the base class, and name; the other fields are left out.
     */
    @Override
    public String toString() {
        return "PurchaseOrderAsset(id: " + id + ", name: " + name + ")";
    }
}
