/*
 * Loads one learning module from the content resolver on a loader thread, works out where the user
 * is in it, and marks it completed when that point is the module's final item. buildAssetIndexPath
 * walks the sections, their assets and, inside grouping associations, the grouped assets,
 * recording the last one whose state is "viewed". loadInBackground then attaches the featured
 * image. The result is kept in mLearningModuleAsset, so once a module is found onStartLoading does
 * not reload it.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;

import java.util.ArrayList;

public class LearningModuleLoader extends AsyncTaskLoader<LearningModuleAsset> {
    /**
     * Null until a load returns a module; a null result leaves it null, so the next start loads
     * again.
     */
    private LearningModuleAsset mLearningModuleAsset;

    private final int mLearningModuleId;

    public LearningModuleLoader(@NonNull Context context,
                                int learningModuleId) {
        super(context);

        mLearningModuleId = learningModuleId;
    }

    /**
     * Sets the current asset's indices to the last viewed entry in traversal order, because each
     * match overwrites the one before. With nothing viewed, they stay at section 0 with no asset
     * or grouping index.
     */
    private void buildAssetIndexPath(@NonNull LearningModuleAsset learningModuleAsset) {
        Debug.v();

        LearningModuleAsset.CurrentAsset currentAsset = learningModuleAsset.getCurrentAsset();
        currentAsset.setIndices(0, null, null);

        ArrayList<ModuleSectionAsset> moduleSectionAssets = learningModuleAsset.getModuleSectionAssets();
        for (ModuleSectionAsset moduleSectionAsset : moduleSectionAssets) {
            int moduleSectionIndex = moduleSectionAssets.indexOf(moduleSectionAsset);
            ArrayList<AssetAssociation> sectionAssetAssociations = moduleSectionAsset.getSectionAssets();
            for (AssetAssociation sectionAssetAssociation : sectionAssetAssociations) {
                int sectionAssetIndex = sectionAssetAssociations.indexOf(sectionAssetAssociation);
                if (sectionAssetAssociation instanceof GroupingAssetAssociation) {
                    GroupingAssetAssociation groupingAssetAssociation = (GroupingAssetAssociation) sectionAssetAssociation;
                    ArrayList<AssetAssociation> groupingAssetAssociations = groupingAssetAssociation.getGroupingAssetAssociations();
                    for (AssetAssociation groupedAssetAssociation : groupingAssetAssociations) {
                        int groupingAssetIndex = groupingAssetAssociations.indexOf(groupedAssetAssociation);
                        // Inside a grouping, the grouped asset's index is recorded as well;
                        // outside one, that index is null.
                        if ("viewed".equals(groupedAssetAssociation.getState())) {
                            currentAsset.setIndices(moduleSectionIndex, sectionAssetIndex, groupingAssetIndex);
                        }
                    }
                } else {
                    if ("viewed".equals(sectionAssetAssociation.getState())) {
                        currentAsset.setIndices(moduleSectionIndex, sectionAssetIndex, null);
                    }
                }
            }
        }

        // The module counts as completed only when the recorded position is the last section's
        // last asset and, for a grouping, that grouping's last asset. Example: 3 sections, the
        // last holding 4 plain assets, with indices (2, 3, null) marks it completed.
        int indexOfCurrentSection = currentAsset.getModuleSectionIndex();
        // The -1 tests keep an empty list, whose size - 1 is -1, from matching an index of -1.
        if (indexOfCurrentSection == (moduleSectionAssets.size() - 1) &&
            indexOfCurrentSection != -1) {
            ModuleSectionAsset currentSectionAsset = moduleSectionAssets.get(indexOfCurrentSection);
            ArrayList<AssetAssociation> sectionAssetAssociations = currentSectionAsset.getSectionAssets();
            int indexOfCurrentSectionAsset = currentAsset.getSectionAssetIndex();
            if (indexOfCurrentSectionAsset == (sectionAssetAssociations.size() - 1) &&
                indexOfCurrentSectionAsset != -1) {
                AssetAssociation sectionAssetAssociation = sectionAssetAssociations.get(indexOfCurrentSectionAsset);
                if (sectionAssetAssociation instanceof GroupingAssetAssociation) {
                    GroupingAssetAssociation groupingAssetAssociation = (GroupingAssetAssociation) sectionAssetAssociation;
                    ArrayList<AssetAssociation> groupingAssetAssociations = groupingAssetAssociation.getGroupingAssetAssociations();
                    int indexOfSectionGroupingAsset = currentAsset.getGroupingAssetIndex();
                    if (indexOfSectionGroupingAsset == (groupingAssetAssociations.size() - 1) &&
                        indexOfSectionGroupingAsset != -1) {
                        // Completion is only ever set to true here, never cleared.
                        learningModuleAsset.setCompleted(true);
                    }
                } else {
                    learningModuleAsset.setCompleted(true);
                }
            }
        }
    }

    /**
     * Subclasses must implement this to take care of loading their data,
     * as per {@link #startLoading()}.  This is not called by clients
     * directly, but as a result of a call to {@link #startLoading()}.
     */
    @Override
    protected void onStartLoading() {
        if (mLearningModuleAsset == null) {
            forceLoad();
        }
    }

    @Override
    @Nullable
    public LearningModuleAsset loadInBackground() {
        ContentResolver contentResolver;

        Context context = getContext();
        contentResolver = context.getContentResolver();

        // Can be null when no module has this id; then neither the index path nor the image is
        // set.
        LearningModuleAsset asset = AssetHelper.loadLearningModuleAsset(contentResolver, mLearningModuleId);
        if (asset != null) {
            buildAssetIndexPath(asset);

            // The featured image is fetched separately by its attachment id and stored on the
            // module.
            int featuredAttachmentId = asset.getFeaturedAttachmentId();
            asset.setFeaturedImage(AssetHelper.loadAttachment(context, featuredAttachmentId));
        }

        mLearningModuleAsset = asset;
        return mLearningModuleAsset;
    }
}
