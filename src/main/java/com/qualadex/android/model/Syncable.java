package com.qualadex.android.model;

/**
 * An asset the server knows by id and type (for example an annotated flashcard).
 */
public interface Syncable {
    /**
     * Together with getType, this names the asset to the server.
     */
    int getId();

    String getType();
}
