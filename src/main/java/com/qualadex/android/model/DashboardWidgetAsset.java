/*
 * Models a dashboard widget as a row of the widgets table, plus an ordered list of deck ids kept
 * in a separate widget-deck join table. Gson fills every exposed field from the API, including
 * deckIds. The cursor and Parcel constructors restore only the widget's own columns, and the
 * Parcel form also omits sortOrder, so a widget rebuilt that way has sortOrder 0 and no deck ids.
 * deckIds reach the database only through createInsertDatabaseOperations, as join rows added after
 * the base class's operations.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A widget of the home screen (no dashboard) or of a dashboard; its type picks the widget view and
 * its config (JSON text) tunes it.
 */
@Api(path = "dashboard_widgets")
public class DashboardWidgetAsset extends BaseAsset {

    @Expose
    private String name;

    @Expose
    @SerializedName("widget_type")
    private String widgetType;

    @Expose
    private String config;

    @Expose
    @SerializedName("navigation_group_id")
    private int navigationGroupId;

    @Expose
    @SerializedName("dashboard_id")
    private int dashboardId;

    @Expose
    @SerializedName("sort_order")
    private int sortOrder;

    /**
     * Starts as an empty array, so a widget whose JSON lacks deck_ids produces no join rows.
     */
    @Expose
    @SerializedName("deck_ids")
    private int[] deckIds = new int[0];

    public DashboardWidgetAsset() {
    }

    public DashboardWidgetAsset(Cursor cursor) {
        super(cursor);
        name = getString(cursor, "name");
        widgetType = getString(cursor, "widget_type");
        config = getString(cursor, "config");
        navigationGroupId = getInt(cursor, "navigation_group_id", 0);
        dashboardId = getInt(cursor, "dashboard_id", 0);
        sortOrder = getInt(cursor, "sort_order", 0);
    }

    /**
     * Must stay in step with writeToParcel: name, widgetType, config, navigationGroupId and
     * dashboardId, after the base part.
     */
    protected DashboardWidgetAsset(Parcel parcel) {
        super(parcel);
        name = parcel.readString();
        widgetType = parcel.readString();
        config = parcel.readString();
        navigationGroupId = parcel.readInt();
        dashboardId = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(widgetType);
        dest.writeString(config);
        dest.writeInt(navigationGroupId);
        dest.writeInt(dashboardId);
    }

    public static final Parcelable.Creator<DashboardWidgetAsset> CREATOR = new Parcelable.Creator<DashboardWidgetAsset>() {
        @Override
        public DashboardWidgetAsset createFromParcel(Parcel source) {
            return new DashboardWidgetAsset(source);
        }

        @Override
        public DashboardWidgetAsset[] newArray(int size) {
            return new DashboardWidgetAsset[size];
        }
    };

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgets.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("widget_type", widgetType);
        values.put("config", config);
        values.put("navigation_group_id", navigationGroupId);
        values.put("dashboard_id", dashboardId);
        values.put("sort_order", sortOrder);
        return values;
    }

    /**
     * The widget row, then its deck list in order (replacing the list it had).
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = super.createInsertDatabaseOperations();
        // Deleting the widget's existing join rows before inserting keeps a repeated sync from
        // leaving decks that were removed or duplicating decks that stayed; the delete comes after
        // the base operations in the list.
        operations.add(ContentProviderOperation.newDelete(DatabaseContract.DashboardWidgetsDecks.CONTENT_URI)
                .withSelection("dashboard_widget_id=?", new String[]{String.valueOf(id)}).build());
        // Each deck's array position becomes its sort_order. For example, deckIds {7, 3} gives the
        // rows (deck 7, order 0) and (deck 3, order 1) for this widget's id.
        for (int i = 0; i < deckIds.length; i++) {
            ContentValues values = new ContentValues();
            values.put("dashboard_widget_id", id);
            values.put("deck_id", deckIds[i]);
            values.put("sort_order", i);
            operations.add(ContentProviderOperation.newInsert(DatabaseContract.DashboardWidgetsDecks.CONTENT_URI).withValues(values).build());
        }
        return operations;
    }

    public String getName() {
        return name;
    }

    public String getWidgetType() {
        return widgetType;
    }

    public String getConfig() {
        return config;
    }

    public int getNavigationGroupId() {
        return navigationGroupId;
    }
}
