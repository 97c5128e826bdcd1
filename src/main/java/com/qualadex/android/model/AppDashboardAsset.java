package com.qualadex.android.model;

/**
 * A dashboard that a purchase order unlocks (its id is the dashboard_id of the dashboard's widgets).
 * Dashboards have no table of their own: their ids come with the purchase order.
 */
public class AppDashboardAsset extends BaseAsset {

    public AppDashboardAsset(int id) {
        // Only the id is set; getDatabaseUri stays the base's null.
        this.id = id;
    }
}
