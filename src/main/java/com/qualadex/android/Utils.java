package com.qualadex.android;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.Collections;

/**
 * Small shared steps of the screens: opening content and formatting counts.
 */
public final class Utils {

    public static final String DESTINATION_DECK = "internal_deck";
    public static final String DESTINATION_CARD = "internal_card";

    private Utils() {
    }

    static NavigationItemAsset createNavigationItem(String destination, int resourceId, String name) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(destination);
        navigationItemAsset.setResourceId(resourceId);
        navigationItemAsset.setName(name);
        return navigationItemAsset;
    }

    public static void openDeckAsset(Context context, DeckAsset deckAsset) {
        FragmentFactory.setFragment((Activity) context, createNavigationItem(DESTINATION_DECK, deckAsset.getId(),
                deckAsset.getTitle()));
    }

    /**
     * Opens what a card points at: its deck, its media (played alone), or the card itself.
     */
    public static void openCardAsset(Context context, CardAsset cardAsset) {
        if (cardAsset.getAsset() instanceof DeckAsset) {
            openDeckAsset(context, (DeckAsset) cardAsset.getAsset());
        } else if (cardAsset.getAsset() instanceof AttachmentAsset) {
            AttachmentAsset attachmentAsset = (AttachmentAsset) cardAsset.getAsset();
            MediaHelper.startMediaAttachments(context, attachmentAsset, Collections.singletonList(attachmentAsset));
        } else {
            FragmentFactory.setFragment((Activity) context, createNavigationItem(DESTINATION_CARD, cardAsset.getId(),
                    cardAsset.getTitle()));
        }
    }

    /**
     * "3 of 10 items": what the user owns out of the total, with the noun for the total.
     */
    public static CharSequence getStatusText(Context context, String singular, String plural, int purchased, int total) {
        return context.getString(R.string.status_x_of_y, purchased, total, total == 1 ? singular : plural);
    }

    /**
     * The image to show for an attachment: its own URL (the width is what the image will be shown at,
     * 0 for any).
     */
    @Nullable
    public static String getImagePreviewUrl(Context context, AttachmentAsset attachmentAsset, int width) {
        return attachmentAsset.getUrl();
    }
}
