/*
 * Shows a list of attachment holders in a RecyclerView, either as media cells or as a section
 * header. A holder with an attachment asset becomes a media cell, and one without becomes a header
 * that always reads the subscription string. updateData swaps in a new list and rebinds every row.
 * Tapping an owned cell starts playback with a playlist of every owned attachment. Tapping a
 * locked cell opens the upgrade screen with that holder's purchase order.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

public class AttachmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final NavigationItemAsset mNavigationItemAsset;

    /**
     * updateData stores the caller's list object itself, and every lookup by position reads this
     * field.
     */
    private ArrayList<AttachmentHolder> mAttachmentHolders = new ArrayList<>();

    /**
     * A null attachmentAsset marks a section header. The owned flag, false by default, chooses
     * playback or the upgrade screen, and purchaseOrderAsset is only read for the upgrade screen.
     */
    public static class AttachmentHolder {
        public boolean owned;
        public AttachmentAsset attachmentAsset;
        public PurchaseOrderAsset purchaseOrderAsset;
    }

    public AttachmentsAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mAttachmentHolders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes only from whether an asset is present. For example, holders [header,
        // item, item] give types 1, 0, 0.
        return mAttachmentHolders.get(position).attachmentAsset != null ? TYPE_ITEM : TYPE_SECTION;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AttachmentHolder attachmentHolder = mAttachmentHolders.get(position);

        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                // Title and description.
                UiHelper.addAssetDescription(attachmentHolder.attachmentAsset, itemViewHolder.mediaTitle,null);

                // Display the preview image.
                UiHelper.displayAttachmentPreviewImage(mContext, itemViewHolder.mediaThumbnail, attachmentHolder.attachmentAsset, 0);

                // Set media length.
                UiHelper.renderAttachmentMetaDataListUI(mContext, attachmentHolder.attachmentAsset, itemViewHolder.progressBar, itemViewHolder.mediaLength, itemViewHolder.mediaPlay);

                // Bookmark rendering.
                UiHelper.renderAttachmentBookmark(mContext, itemViewHolder.bookmarkHolder, itemViewHolder.bookmarkImage, attachmentHolder.attachmentAsset, mNavigationItemAsset);

                // Set listener.
                itemViewHolder.itemView.setOnClickListener(view -> {
                    Debug.v();

                    // A cell whose attachment has a null URL ignores taps, whether it is owned or
                    // locked.
                    if (attachmentHolder.attachmentAsset.getUrl() != null) {
                        if (attachmentHolder.owned) {
                            ArrayList<AttachmentAsset> playlist = new ArrayList<>();
                            // The playlist keeps list order and skips holders that are not owned.
                            // For example, owned A, locked B and owned C give [A, C], whichever of
                            // A or C was tapped.
                            for (AttachmentHolder attachmentHolderTemp : mAttachmentHolders) {
                                if (attachmentHolderTemp.owned) {
                                    playlist.add(attachmentHolderTemp.attachmentAsset);
                                }
                            }

                            // Attachment playback.
                            MediaHelper.startMediaAttachments(mContext, attachmentHolder.attachmentAsset, playlist);
                        } else {
                            // Show upgrade screen.
                            FragmentFactory.showUpgradeScreen(mContext, attachmentHolder.purchaseOrderAsset, mContext.getString(R.string.property_upgrade_screen_source_locked_attachment),
                                                              String.valueOf(attachmentHolder.attachmentAsset.getId()), null);
                        }
                    }
                });

                // Locked state.
                if (!attachmentHolder.owned) {
                    // Override what the display image is.
                    itemViewHolder.mediaPlay.setVisibility(View.VISIBLE);
                    itemViewHolder.mediaPlay.setImageResource(R.drawable.icon_lock_library);
                    itemViewHolder.mediaPlay.setContentDescription("icon_lock");
                }

                break;
            case TYPE_SECTION:
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The header text does not depend on the holder's contents.
                headerViewHolder.textView.setText(R.string.subscription);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TYPE_ITEM:
                return new ItemViewHolder(mLayoutInflater.inflate(R.layout.media_library_cell, viewGroup, false));
            case TYPE_SECTION:
                return new HeaderViewHolder(mLayoutInflater.inflate(R.layout.category_row_section, viewGroup, false));
            default:
                // getItemViewType only returns the two known types, so this branch is a fallback
                // that keeps the method from returning null.
                return new RecyclerView.ViewHolder(new View(mContext)) {};
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.section);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mediaTitle;
        ImageView mediaThumbnail;
        ImageView mediaPlay;
        TextView mediaLength;
        ImageView arrow;
        ProgressBar progressBar;
        View bookmarkHolder;
        ImageView bookmarkImage;

        ItemViewHolder(View itemView) {
            super(itemView);

            mediaTitle = itemView.findViewById(R.id.media_title);
            mediaThumbnail = itemView.findViewById(R.id.media_thumbnail);
            progressBar = itemView.findViewById(R.id.progress_bar);
            mediaPlay = itemView.findViewById(R.id.media_play);
            // The play and length views start hidden, and the locked branch in onBindViewHolder
            // shows the play view again with the lock icon.
            mediaPlay.setVisibility(View.GONE);
            mediaLength = itemView.findViewById(R.id.media_length);
            mediaLength.setVisibility(View.GONE);

            arrow = itemView.findViewById(R.id.arrow);
            // The arrow is hidden here, and nothing else in this adapter makes it visible.
            arrow.setVisibility(View.GONE);

            bookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
            bookmarkImage = itemView.findViewById(R.id.image_bookmark);
        }
    }

    /**
     * Every row is rebound because there is no diffing against the old list, so even a one-item
     * change redraws the whole list.
     */
    public void updateData(@NonNull ArrayList<AttachmentHolder> attachmentHolders) {
        Debug.v("size: %d", attachmentHolders.size());

        mAttachmentHolders = attachmentHolders;
        notifyDataSetChanged();
    }
}
