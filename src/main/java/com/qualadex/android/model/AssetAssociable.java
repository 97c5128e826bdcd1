package com.qualadex.android.model;

/**
 * An asset that can be associated with a flashcard or shown in an asset tray: a topic or an
 * attachment.
 */
public interface AssetAssociable {
}
