/*
 * Shows the cards of one deck inside a dashboard widget as a RecyclerView list. The constructor
 * picks the card width, image aspect ratio and image size from the widget type; for
 * "carousel_deck" it also reads the widget's JSON config and may set the deck's fallback icon URL.
 * Each holder applies those sizes once when it is created, then bind fills in the card's views and
 * wires its click. A click starts media playback for attachments or opens the card, then records
 * an analytics event. Bind also measures the card and raises the list's minimum height, using the
 * RecyclerView saved in onAttachedToRecyclerView, so attachment must come before any bind.
 */
package com.qualadex.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.MediaHelper
import com.qualadex.android.R
import com.qualadex.android.UiHelper
import com.qualadex.android.Utils
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.databinding.DashboardWidgetCardBinding
import com.qualadex.android.model.AssetDescription
import com.qualadex.android.model.AttachmentAsset
import com.qualadex.android.model.CardAsset
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.DeckAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.WidgetCarouselDeckConfig
import com.qualadex.android.viewholder.ViewHolderBinder

import kotlinx.serialization.json.Json

class CardsAdapter(
    val context: Context,
    val navigationItemAsset: NavigationItemAsset,
    val deckAsset: DeckAsset,
    val dashboardWidgetAsset: DashboardWidgetAsset
) : RecyclerView.Adapter<CardsAdapter.CardHolder>() {

    /**
     * Set in onAttachedToRecyclerView and read in bind, so a bind before attachment would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView

    private val layoutInflater = LayoutInflater.from(context)

    /**
     * ignoreUnknownKeys lets the widget config carry fields that WidgetCarouselDeckConfig does not
     * declare; prettyPrint affects only encoding, and this instance only decodes.
     */
    private val json: Json = Json {
        ignoreUnknownKeys = true
        prettyPrint = true
    }

    /**
     * Passed to displayCardPreviewImage for every card.
     */
    private val placeHolderImagePadding =
        context.resources.getDimensionPixelSize(R.dimen.global_padding_medium_small)

    /**
     * Stays 0 if the widget type matches no branch in init.
     */
    private var cardWidth = 0

    /**
     * Stays null for an unmatched widget type, which leaves the image without a dimension ratio.
     */
    private var imageAspectRatio: String? = null

    /**
     * In a ConstraintLayout, a size of 0 means match constraints, so together with dimensionRatio
     * it is derived from the other side. For example, "carousel_deck" sets width 0 and height to
     * the deck card height with a 1:1 ratio, so the width equals that height.
     */
    private var imageWidth = 0

    /**
     * For "showcase", a height of 0 with MATCH_PARENT width and a 16:9 ratio makes the height 9/16
     * of the width.
     */
    private var imageHeight = 0

    init {
        Debug.v("widgetType: %s", dashboardWidgetAsset.widgetType)
        when (dashboardWidgetAsset.widgetType) {
            "block" -> {
                cardWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                imageAspectRatio = context.getString(R.string.aspect_ratio_16_9)
                imageWidth = context.resources.getDimensionPixelSize(R.dimen.widget_card_width)
                imageHeight = context.resources.getDimensionPixelSize(R.dimen.widget_deck_card_height)
            }
            "showcase" -> {
                cardWidth = ViewGroup.LayoutParams.MATCH_PARENT
                imageAspectRatio = context.getString(R.string.aspect_ratio_16_9)
                imageWidth = ViewGroup.LayoutParams.MATCH_PARENT
                imageHeight = 0
            }
            "carousel_deck" -> {
                cardWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                imageAspectRatio = context.getString(R.string.aspect_ratio_1_1)
                imageWidth = 0
                imageHeight = context.resources.getDimensionPixelSize(R.dimen.widget_deck_card_height)
                // A null config makes the !! throw, and malformed JSON throws too; the catch turns
                // both into a null config, so the carousel defaults set above remain.
                val widgetCarouselDeckConfig: WidgetCarouselDeckConfig? = try {
                    json.decodeFromString<WidgetCarouselDeckConfig?>(dashboardWidgetAsset.config!!)
                } catch (exception: Exception) {
                    null
                }
                Debug.v("widgetCarouselDeckConfig: %s", widgetCarouselDeckConfig)
                if (widgetCarouselDeckConfig != null) {
                    // Null and blank image types are treated the same, and any value other than
                    // "square" or "landscape" keeps the 1:1 default.
                    val imageType = widgetCarouselDeckConfig.imageType.takeIf { it?.isNotBlank() == true }
                    if (imageType != null) {
                        when (imageType) {
                            "square" -> {
                                imageAspectRatio = context.getString(R.string.aspect_ratio_1_1)
                            }
                            "landscape" -> {
                                imageAspectRatio = context.getString(R.string.aspect_ratio_16_9)
                            }
                        }
                    }
                    val fallbackIconAttachmentId = widgetCarouselDeckConfig.fallbackIconAttachmentId
                    // An id of 0 or less means there is no fallback icon.
                    if (fallbackIconAttachmentId > 0) {
                        val fallbackAttachmentAsset = AssetHelper.loadAttachment(context, fallbackIconAttachmentId)
                        if (fallbackAttachmentAsset != null) {
                            // This writes to the shared deckAsset, so every holder's default icon
                            // and every preview-image call read this URL.
                            deckAsset.imageIconDefaultUrl = Utils.getImagePreviewUrl(context, fallbackAttachmentAsset, 0)
                        }
                    }
                }
            }
        }
        Debug.v("imageAspectRatio: $imageAspectRatio")
    }

    override fun getItemCount(): Int {
        return deckAsset.cards.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * The holder reads its position from bindingAdapterPosition, so position is not passed on.
     */
    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        val binding = DashboardWidgetCardBinding.inflate(layoutInflater, parent, false)
        return CardHolder(binding)
    }

    inner class CardHolder(
        val binding: DashboardWidgetCardBinding,
    ) : RecyclerView.ViewHolder(binding.root), ViewHolderBinder {

        init {
            // A holder that is not recyclable is kept out of the recycled-view pool. The width,
            // ratio and image sizes are applied only here, once per holder.
            setIsRecyclable(false)
            binding.root.layoutParams.width = cardWidth
            binding.cardImage.let {
                val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.dimensionRatio = imageAspectRatio
                layoutParams.width = imageWidth
                layoutParams.height = imageHeight
            }
            binding.imageIconDefault.let {
                // Clears any earlier Glide request on the view; if the URL is null or blank, the
                // view is left without an image.
                Glide.with(it.context).clear(it)
                val imageIconDefaultUrl = deckAsset.imageIconDefaultUrl
                if (!imageIconDefaultUrl.isNullOrBlank()) {
                    Glide.with(it.context).load(deckAsset.imageIconDefaultUrl).into(it)
                }
            }
        }

        /**
         * For an attachment, the playlist is every attachment card in the deck, with playback
         * starting at the chosen one. Any other asset is opened directly. The analytics event is
         * sent after either branch.
         */
        private fun selectedCard(cardAsset: CardAsset) {
            val asset = cardAsset.asset
            if (asset is AttachmentAsset) {
                // Adds the card id and card resource type to the attachment's source properties
                // before playback starts.
                asset.sourceProperties.put(context.getString(R.string.property_av_resource_id), cardAsset.id.toString())
                asset.sourceProperties.put(
                    context.getString(R.string.property_av_resource_type),
                    context.getString(R.string.value_card)
                )
                // The safe cast drops non-attachment cards. For example, a deck of 5 cards with 3
                // attachments gives a 3-item playlist in deck order.
                val playlist: List<AttachmentAsset> = deckAsset.cards.mapNotNull { (it.asset as? AttachmentAsset) }
                Debug.v("Playlist Size: %d", playlist.size)
                MediaHelper.startMediaAttachments(context, asset, playlist)
            } else {
                Utils.openCardAsset(context, cardAsset)
            }

            Analytics.trackEvent(
                context,
                context.getString(R.string.event_viewed_card),
                hashMapOf(
                    context.getString(R.string.property_dashboard_id) to navigationItemAsset.resourceId.toString(),
                    context.getString(R.string.property_dashboard_title) to navigationItemAsset.name,
                    context.getString(R.string.property_widget_id) to dashboardWidgetAsset.id.toString(),
                    context.getString(R.string.property_widget_type) to dashboardWidgetAsset.widgetType,
                    context.getString(R.string.property_widget_title) to dashboardWidgetAsset.name,
                    context.getString(R.string.property_deck_id) to deckAsset.id.toString(),
                    context.getString(R.string.property_deck_title) to deckAsset.title,
                    context.getString(R.string.property_deck_type) to deckAsset.deckType,
                    context.getString(R.string.property_card_id) to cardAsset.id.toString(),
                    context.getString(R.string.property_card_title) to cardAsset.title,
                    context.getString(R.string.property_card_asset_id) to cardAsset.assetId.toString(),
                    context.getString(R.string.property_card_asset_type) to cardAsset.assetType,
                )
            )
        }

        override fun bind() {
            // Uses bindingAdapterPosition, so the card always comes from deckAsset.cards at this
            // holder's current adapter position.
            val cardAsset = deckAsset.cards[bindingAdapterPosition]
            binding.apply {
                root.tag = cardAsset.id
                root.setOnClickListener { selectedCard(cardAsset) }
                // These optional sections start hidden on every bind and stay hidden unless the
                // helper calls below show them.
                progressBar.visibility = View.GONE
                statusHolder.visibility = View.GONE
                imageBookmarkHolder.visibility = View.GONE
                contentSourceHolder.visibility = View.GONE
                when (cardAsset.assetType) {
                    "Topic", "Deck", "Attachment" -> {
                        UiHelper.addContentSource(context, cardAsset.asset as AssetDescription, contentSourceHolder, contentSourceImage, contentSourceText)
                    }
                }
                UiHelper.displayCardPreviewImage(context, image, cardAsset, placeHolderImagePadding, deckAsset.imageIconDefaultUrl)
                UiHelper.addTitleAndDescription(cardAsset.title, cardAsset.description, title, description)
                UiHelper.renderMetaData(
                    context, cardAsset, root, title, progressBar, metaData, null, icon,
                    imageBookmarkHolder, statusHolder, statusIcon, statusText,
                    true, true
                )
            }
            // Grow the list's minimum height so it fits this card at the list's inner width
            recyclerView.apply {
                // Before the first layout pass the measured width is 0, and measuring against it
                // would give a useless height.
                if (measuredWidth > 0) {
                    var itemWidth = measuredWidth
                    itemWidth -= paddingStart
                    itemWidth -= paddingEnd
                    // Measures at the list's inner width with no height limit to get the card's
                    // natural height. For example, a 400px list with 16px padding on each side
                    // measures the card at 368px.
                    val widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY)
                    val heightSpec = View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED
                    )
                    binding.root.measure(widthSpec, heightSpec)
                    val measuredHeight = binding.root.measuredHeight
                    // The minimum height only ever grows, so a shorter card bound later does not
                    // shrink the list below the tallest card seen so far.
                    if (minimumHeight < measuredHeight) {
                        minimumHeight = measuredHeight
                    }
                }
            }
        }
    }
}
