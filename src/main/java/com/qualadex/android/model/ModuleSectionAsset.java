package com.qualadex.android.model;

import java.util.ArrayList;

/**
 * A section of a learning module: its items in order.
 */
public class ModuleSectionAsset {

    /**
     * Starts empty. LearningModuleAsset adds items to it through the getter.
     */
    private ArrayList<AssetAssociation> sectionAssets = new ArrayList<>();

    public ArrayList<AssetAssociation> getSectionAssets() {
        return sectionAssets;
    }
}
