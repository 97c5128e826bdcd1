package com.qualadex.android;

import android.app.Activity;
import android.content.Context;

import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.List;

/**
 * Media attachments: which ones the app can play, and playing them.
 */
public final class MediaHelper {

    public static final String DESTINATION_ATTACHMENTS = "internal_attachments";
    public static final String KEY_ATTACHMENT_IDS = "key_attachment_ids";

    private MediaHelper() {
    }

    /**
     * Attachments the app can play: those with media to load.
     */
    public static String getCategoriesSupportedAttachmentsQuerySelection() {
        // This is SQL selection text. Both a null url and an empty url leave nothing to load, so
        // both are excluded.
        return "attachments.url IS NOT NULL AND attachments.url != ''";
    }

    /**
     * Plays the attachment, then the rest of the playlist after it.
     */
    public static void startMediaAttachments(Context context, AttachmentAsset attachmentAsset, List<AttachmentAsset> playlist) {
        NavigationItemAsset navigationItemAsset = Utils.createNavigationItem(DESTINATION_ATTACHMENTS, attachmentAsset.getId(),
                attachmentAsset.getTitle());
        // The ids keep the playlist's order. The attachment to play goes in the navigation item,
        // and the whole playlist goes in the extras.
        int[] ids = new int[playlist.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = playlist.get(i).getId();
        }
        navigationItemAsset.getExtraBundle().putIntArray(KEY_ATTACHMENT_IDS, ids);
        // The cast requires an Activity context; any other context throws ClassCastException.
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }
}
