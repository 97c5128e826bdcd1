/*
 * A RecyclerView adapter base that shows one header row followed by asset rows for decks, learning
 * modules or groupings, topics and attachments, all using one row layout. Subclasses supply the
 * header text, the assets, their type strings and the source asset through abstract methods
 * indexed by asset position. onBindViewHolder hands off to each holder's bind(), which reads its
 * own adapter position, subtracts the header row and picks a rendering and click branch by type
 * string.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

public abstract class BaseAssetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only used to tell the two row kinds apart, so the values just need to differ.
     */
    private static final int ITEM_TYPE_HEADER = 250;
    private static final int ITEM_TYPE_ASSET = 260;

    /**
     * Pixel padding read once from a dimension resource and passed to every preview image helper
     * call.
     */
    private final int mPlaceHolderImagePadding;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;

    /**
     * Topic row clicks cast this context to Activity, so an Activity context is needed whenever
     * topics can appear.
     */
    public BaseAssetListAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

        mPlaceHolderImagePadding = context.getResources().getDimensionPixelSize(R.dimen.global_padding_medium_small);
    }

    /**
     * Both holder kinds implement ViewHolderBinder, and bind() derives the position itself, so the
     * position argument is not passed on.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolderBinder) holder).bind();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the header type is checked; any other view type gets an asset row.
        if (viewType == ITEM_TYPE_HEADER) {
            View itemView = mLayoutInflater.inflate(R.layout.item_deck_list_header, parent, false);
            return new HeaderHolder(itemView);
        } else {
            View itemView = mLayoutInflater.inflate(R.layout.item_card_list, parent, false);
            return new AssetItemHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, so adapter position 3 shows the asset at index 2.
        return (position == 0) ? ITEM_TYPE_HEADER : ITEM_TYPE_ASSET;
    }

    abstract int getHeaderTextResId();

    /**
     * These take the asset index, which is the adapter position minus one; the returned type
     * string selects the branch in AssetItemHolder.bind().
     */
    abstract String getListAssetType(int position);
    /**
     * Called on every attachment click, so the list handed to the media viewer is built at click
     * time, not at bind time.
     */
    abstract ArrayList<AttachmentAsset> createAllAttachmentsList();
    /**
     * LearningModule and Grouping rows read their data here instead of casting the asset from
     * getListAsset.
     */
    abstract CardAsset getCardAsset(int position);
    abstract BaseAsset getListAsset(int position);
    /**
     * Passed to the topic and attachment bookmark helpers along with the row's own asset.
     */
    abstract BaseAsset getSourceAsset();

    class HeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final TextView mHeader;

        HeaderHolder(@NonNull View itemView) {
            super(itemView);
            // The header layout's root view must itself be a TextView for this cast to succeed.
            mHeader = (TextView) itemView;
        }

        @Override
        public void bind() {
            mHeader.setText(mContext.getString(getHeaderTextResId()));
        }
    }

    class AssetItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final ImageView mImageView;
        private final ProgressBar mProgressBar;
        private final TextView mTitle;
        private final TextView mMetaData;
        private final ImageView mIcon;
        private final TextView mIconText;

        /**
         * Hidden for deck and card rows; for topics and attachments the bookmark helpers set them
         * up.
         */
        private final View mBookmarkHolder;
        private final ImageView mBookmarkImage;

        AssetItemHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image);
            mProgressBar = itemView.findViewById(R.id.progress_bar);
            mTitle = itemView.findViewById(R.id.title);
            mMetaData = itemView.findViewById(R.id.meta_data);
            mIcon = itemView.findViewById(R.id.icon);
            mIconText = itemView.findViewById(R.id.icon_text);

            mBookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
            mBookmarkImage = itemView.findViewById(R.id.image_bookmark);
        }

        @Override
        public void bind() {
            // The first row is the header, so asset positions are shifted by one
            int position = getBindingAdapterPosition() - 1;
            // The asset is cast to the class matching assetType below, so the two abstract methods
            // must agree for a position.
            BaseAsset listAsset = getListAsset(position);
            String assetType = getListAssetType(position);

            // Calling equals on the literal keeps a null type from throwing; a type matching no
            // branch leaves the row's views and click listener unchanged.
            if ("Deck".equals(assetType)) {
                DeckAsset deckAsset = (DeckAsset) listAsset;
                UiHelper.addAssetDescription(deckAsset, mTitle, null);
                UiHelper.displayDeckPreviewImage(mContext, mImageView, deckAsset, mPlaceHolderImagePadding);
                UiHelper.renderDeckMetaData(mContext, deckAsset, mMetaData, mIcon, null, false);
                // Rows are recycled across asset types, so each branch resets the visibility of
                // views that other branches show.
                mProgressBar.setVisibility(View.GONE);
                mBookmarkHolder.setVisibility(View.GONE);
                mIconText.setVisibility(View.GONE);

                // The listener captures this binding's asset and is replaced each time the row is
                // bound.
                itemView.setOnClickListener(v -> Utils.openDeckAsset(mContext, deckAsset));
            } else if ("LearningModule".equals(assetType) || "Grouping".equals(assetType)) {
                CardAsset cardAsset = getCardAsset(position);
                UiHelper.addAssetDescription(cardAsset.getTitle(), null, mTitle, null);
                UiHelper.displayCardPreviewImage(mContext, mImageView, cardAsset, mPlaceHolderImagePadding);
                UiHelper.renderICSLMMetaData(mContext, cardAsset, mMetaData, mIcon, false);
                mProgressBar.setVisibility(View.GONE);
                mBookmarkHolder.setVisibility(View.GONE);
                mIconText.setVisibility(View.GONE);

                itemView.setOnClickListener(v -> Utils.openCardAsset(mContext, cardAsset));
            } else if ("Topic".equals(assetType)) {
                TopicAsset topicAsset = (TopicAsset) listAsset;
                UiHelper.addAssetDescription(topicAsset, mTitle, null);
                UiHelper.displayTopicPreviewImage(mContext, mImageView, topicAsset, mPlaceHolderImagePadding);
                UiHelper.renderTopicMetaData(mContext, topicAsset, mMetaData, mIcon, false);
                UiHelper.renderTopicBookmark(mContext, mBookmarkHolder, mBookmarkImage, topicAsset, getSourceAsset());
                // Bookmark visibility is left to renderTopicBookmark, so only the progress bar and
                // icon text are hidden here.
                mProgressBar.setVisibility(View.GONE);
                mIconText.setVisibility(View.GONE);

                itemView.setOnClickListener(v -> {
                    // Topic navigation builds a descriptor with destination "topic" and the topic
                    // id, and FragmentFactory swaps the fragment.
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("topic");
                    navigationItemAsset.setResourceId(topicAsset.getId());
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                });
            } else if ("Attachment".equals(assetType)) {
                AttachmentAsset attachmentAsset = (AttachmentAsset) listAsset;
                UiHelper.addAssetDescription(attachmentAsset, mTitle, null);
                UiHelper.displayAttachmentPreviewImage(mContext, mImageView, attachmentAsset, mPlaceHolderImagePadding);
                UiHelper.renderAttachmentMetaDataListUI(mContext, attachmentAsset, mProgressBar, mIconText, mIcon);
                UiHelper.renderAttachmentBookmark(mContext, mBookmarkHolder, mBookmarkImage, attachmentAsset, getSourceAsset());
                // Attachment metadata is shown through the progress bar, icon text and icon, so
                // the plain metadata text is hidden.
                mMetaData.setVisibility(View.GONE);

                itemView.setOnClickListener(v -> {
                    ArrayList<AttachmentAsset> attachmentsList = createAllAttachmentsList();
                    MediaHelper.startMediaAttachments(mContext, attachmentAsset, attachmentsList);
                });
            }
        }
    }
}
