package com.qualadex.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;

import java.util.HashMap;

/**
 * The catalog of add-ons: its pages, their texts and starting the access a receipt holds.
 */
public final class CatalogHelper {

    public static final String DESTINATION_CATALOG_UPGRADE = "internal_catalog_upgrade";
    public static final String KEY_CATALOG_SOURCE = "key_catalog_source";

    public interface Callback {
        void onResult(Boolean success);
    }

    private CatalogHelper() {
    }

    /**
     * Fills a catalog text template: "{{name}}" becomes the page's name and "{{value}}" the value.
     */
    public static String getCatalogSubstitutedString(CatalogPageAsset catalogPageAsset, String template, String value) {
        // String.replace throws on a null replacement, so a page with no name fills "{{name}}"
        // with nothing.
        String name = catalogPageAsset.getName() == null ? "" : catalogPageAsset.getName();
        // The name goes in first, so a "{{value}}" inside the name is filled too. With name
        // "Biology" and value "7 days", "Get {{name}} for {{value}}" becomes "Get Biology for 7
        // days".
        return template.replace("{{name}}", name).replace("{{value}}", value);
    }

    /**
     * Opens the upgrade screen of a catalog page (what its purchase order sells) and returns the
     * navigation item it opened.
     *
     * @param source where the user came from (for analytics)
     */
    public static NavigationItemAsset openCatalogUpgradeScreen(Context context, CatalogPageAsset catalogPageAsset, int source) {
        NavigationItemAsset navigationItemAsset = Utils.createNavigationItem(DESTINATION_CATALOG_UPGRADE,
                catalogPageAsset.getId(), catalogPageAsset.getName());
        // The upgrade screen reads where the user came from under KEY_CATALOG_SOURCE in the item's
        // extras.
        navigationItemAsset.getExtraBundle().putInt(KEY_CATALOG_SOURCE, source);
        // context must be an Activity; any other Context throws ClassCastException here.
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
        return navigationItemAsset;
    }

    /**
     * Opens an app dashboard, titled with the name of the navigation item that opens it.
     */
    public static void openDashboard(Activity activity, int dashboardId) {
        String name = null;
        for (NavigationItemAsset item : AssetHelper.loadNavigationItems(activity, "dashboard", "home")) {
            // The first matching item with a name titles the dashboard; with no match the title
            // stays null.
            if (item.getResourceId() == dashboardId && name == null) {
                name = item.getName();
            }
        }
        FragmentFactory.setFragment(activity, Utils.createNavigationItem("dashboard", dashboardId, name));
    }

    /**
     * Asks the user to start the access that an unrealized receipt holds; on yes, the server starts
     * it and the receipt it returns is stored. The callback hears whether the access started (never
     * when the user says no).
     */
    public static void displayActivatePurchaseReceiptDialog(Context context, PurchaseReceiptAsset purchaseReceiptAsset,
                                                            HashMap<String, String> analyticsProperties, Callback callback) {
        new CustomDialogFragment.Builder(context)
                .setSubTitle(context.getString(R.string.catalog_start_your_access_now))
                .setPositiveButton(R.string.catalog_im_ready, (dialog, button) ->
                        activatePurchaseReceipt(context, purchaseReceiptAsset, analyticsProperties, callback))
                .setNegativeButton(R.string.not_right_now, null)
                .create().show();
    }

    private static void activatePurchaseReceipt(Context context, PurchaseReceiptAsset purchaseReceiptAsset,
                                                HashMap<String, String> analyticsProperties, Callback callback) {
        new NetworkClient.Builder(context)
                .method(NetworkClient.Method.POST)
                .url("https://backend.example/api/v3/purchase_receipts/" + purchaseReceiptAsset.getId() + "/realize")
                .userAsset(AssetHelper.loadUser(context, UserHelper.getActiveUser(context)))
                .postExecuteTask(new NetworkClient.PostExecuteTask() {
                    @Override
                    public void success(Response response) {
                        // The first receipt in "purchase_receipts" is taken as this receipt's new
                        // state, so the response needs at least one.
                        JsonObject receipt = JsonParser.parseString(response.content).getAsJsonObject()
                                .getAsJsonArray("purchase_receipts").get(0).getAsJsonObject();
                        ContentValues values = new ContentValues();
                        values.put("unrealized", receipt.get("unrealized").getAsBoolean());
                        values.put("expires_at", receipt.get("expires_at").getAsLong());
                        // Only the unrealized flag and the expiry are rewritten, in the stored row
                        // with this receipt's id; its other columns keep their values.
                        context.getContentResolver().update(DatabaseContract.PurchaseReceipts.CONTENT_URI, values, "id=?",
                                new String[]{String.valueOf(purchaseReceiptAsset.getId())});
                        Analytics.trackEvent(context, context.getString(R.string.event_started_add_on_access), analyticsProperties);
                        // The row is updated and the event tracked before the callback runs, so a
                        // caller that reloads on true sees the new expiry.
                        callback.onResult(true);
                    }

                    @Override
                    public void failed(Response response) {
                        // A failed request stores nothing and tracks no event.
                        callback.onResult(false);
                    }
                })
                .buildAndExecute();
    }
}
