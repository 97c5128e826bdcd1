package com.qualadex.android.model;

/**
 * The category whose subcategories a list shows; it also sums their statistics.
 */
public class ParentCategoryInfo extends CategoryInfo {

    /**
     * Built from an existing category info.
     */
    public ParentCategoryInfo(CategoryInfo categoryInfo) {
        super(categoryInfo);
    }
}
