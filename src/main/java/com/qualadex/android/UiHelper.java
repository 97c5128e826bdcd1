package com.qualadex.android;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Fills the shared parts of list items and cards.
 */
public final class UiHelper {

    private UiHelper() {
    }

    /**
     * Shows which asset a card's content comes from.
     */
    public static void addContentSource(Context context, AssetDescription assetDescription, View holder, ImageView image,
                                        TextView text) {
        text.setText(assetDescription.getTitle());
        // The icon is always the placeholder; only the text varies.
        image.setImageResource(R.drawable.ic_card_placeholder);
        // The whole holder hides when there is no title.
        holder.setVisibility(TextUtils.isEmpty(assetDescription.getTitle()) ? View.GONE : View.VISIBLE);
    }

    /**
     * The card's image: its media's preview, else the fallback, else the placeholder icon inset by
     * padding.
     */
    public static void displayCardPreviewImage(Context context, ImageView imageView, CardAsset cardAsset, int padding,
                                               @Nullable String fallbackUrl) {
        // Only attachment assets give a preview url. getWidth is 0 until the view is laid out.
        String url = cardAsset.getAsset() instanceof AttachmentAsset
                ? Utils.getImagePreviewUrl(context, (AttachmentAsset) cardAsset.getAsset(), imageView.getWidth()) : null;
        // An empty url falls back just as a null one does.
        displayPreviewImage(context, imageView, TextUtils.isEmpty(url) ? fallbackUrl : url, padding);
    }

    /**
     * An attachment's preview image, else the placeholder icon inset by padding.
     */
    public static void displayAttachmentPreviewImage(Context context, ImageView imageView, AttachmentAsset attachmentAsset,
                                                     int padding) {
        displayPreviewImage(context, imageView, Utils.getImagePreviewUrl(context, attachmentAsset, imageView.getWidth()), padding);
    }

    private static void displayPreviewImage(Context context, ImageView imageView, @Nullable String url, int padding) {
        // Any pending load for a recycled view is cleared first, so a late image from an earlier
        // bind cannot overwrite this one.
        Glide.with(context).clear(imageView);
        if (TextUtils.isEmpty(url)) {
            // The padding insets the placeholder icon only.
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setImageResource(R.drawable.ic_card_placeholder);
        } else {
            // Padding is reset because a recycled view may still carry the placeholder's padding.
            imageView.setPadding(0, 0, 0, 0);
            Glide.with(context).load(url).into(imageView);
        }
    }

    /**
     * Shows an asset's title, and its description where a view for it is given.
     */
    public static void addAssetDescription(AssetDescription assetDescription, TextView titleView,
                                           @Nullable TextView descriptionView) {
        if (descriptionView == null) {
            titleView.setText(assetDescription.getTitle());
        } else {
            addTitleAndDescription(assetDescription.getTitle(), assetDescription.getDescription(), titleView, descriptionView);
        }
    }

    /**
     * An attachment row's meta data. The app keeps neither a media's length nor how far it was
     * played, so the length, the progress and the play mark stay hidden (also on a recycled row).
     */
    public static void renderAttachmentMetaDataListUI(Context context, AttachmentAsset attachmentAsset, ProgressBar progressBar,
                                                      TextView mediaLength, ImageView mediaPlay) {
        progressBar.setVisibility(View.GONE);
        mediaLength.setVisibility(View.GONE);
        mediaPlay.setVisibility(View.GONE);
    }

    /**
     * Attachments have no bookmarks (only answers to questions do), so the mark stays hidden.
     */
    public static void renderAttachmentBookmark(Context context, View bookmarkHolder, ImageView bookmarkImage,
                                                AttachmentAsset attachmentAsset, NavigationItemAsset navigationItemAsset) {
        bookmarkHolder.setVisibility(View.GONE);
    }

    /**
     * Sets both texts; an empty description is hidden.
     */
    public static void addTitleAndDescription(@Nullable String title, @Nullable String description, TextView titleView,
                                              TextView descriptionView) {
        titleView.setText(title);
        descriptionView.setText(description);
        // A null description is hidden as well.
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
    }

    /**
     * The card's meta data: the kind of content it opens, with its icon.
     */
    public static void renderMetaData(Context context, CardAsset cardAsset, View root, TextView title, ProgressBar progressBar,
                                      TextView metaData, @Nullable TextView iconText, ImageView icon, View bookmarkHolder,
                                      View statusHolder, ImageView statusIcon, TextView statusText, boolean showIcon,
                                      boolean showMetaData) {
        int label;
        // Switching on a null String throws NullPointerException, so null maps to "" and falls to
        // the card label.
        switch (cardAsset.getAssetType() == null ? "" : cardAsset.getAssetType()) {
            case "Topic":
                label = R.string.meta_topic;
                break;
            case "Deck":
                label = R.string.meta_deck;
                break;
            case "Attachment":
                label = R.string.meta_attachment;
                break;
            case "LearningModule":
                label = R.string.meta_learning_module;
                break;
            default:
                // Any type not matched exactly, including a different case, is labelled a card.
                label = R.string.meta_card;
        }
        metaData.setText(label);
        metaData.setVisibility(showMetaData ? View.VISIBLE : View.GONE);
        icon.setImageResource(R.drawable.ic_card_placeholder);
        icon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
    }

    /**
     * Sorts in place: by name, or in the categories' own order (then by name).
     */
    public static void sortCategoryInfos(Context context, ArrayList<CategoryInfo> categoryInfos, boolean byName) {
        // Null names sort as empty, so they come first. Ordering is case-sensitive, so uppercase
        // letters come before lowercase.
        Comparator<CategoryInfo> name = Comparator.comparing(info -> info.name == null ? "" : info.name);
        // List.sort is stable, so entries equal on every key keep their current order.
        categoryInfos.sort(byName ? name : Comparator.<CategoryInfo>comparingInt(info -> info.sortOrder).thenComparing(name));
    }
}
