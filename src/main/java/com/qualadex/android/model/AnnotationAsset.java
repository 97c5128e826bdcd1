package com.qualadex.android.model;

/**
 * A note the content attaches to a passage of text; tapping the passage shows it.
 */
public class AnnotationAsset extends BaseAsset {
}
