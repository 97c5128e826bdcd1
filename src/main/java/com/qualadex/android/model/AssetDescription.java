package com.qualadex.android.model;

/**
 * An asset with a title and a description to show in lists: decks, topics and attachments.
 */
public interface AssetDescription {
    /**
     * Either value may be null, as in AttachmentAsset.
     */
    String getTitle();

    String getDescription();
}
