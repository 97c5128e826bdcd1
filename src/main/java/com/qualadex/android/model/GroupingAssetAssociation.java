package com.qualadex.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A section item that is a grouping: it holds items of its own.
 */
public class GroupingAssetAssociation extends AssetAssociation {

    @SerializedName("grouping_asset_associations")
    private ArrayList<AssetAssociation> groupingAssetAssociations = new ArrayList<>();

    public ArrayList<AssetAssociation> getGroupingAssetAssociations() {
        return groupingAssetAssociations;
    }
}
