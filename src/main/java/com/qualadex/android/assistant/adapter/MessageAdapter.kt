/*
 * Shows a chat between the user and the assistant as a RecyclerView list, with one row layout per
 * message type: plain text for user, error and expandable context messages, an HTML WebView for
 * assistant replies, and a rotating placeholder while a reply loads. Each holder reports its
 * adapter position through onItemRendered after binding, and assistant rows report it again when
 * their page finishes loading. Rating, retry, suggestion and viewed events leave through the
 * constructor callbacks; the adapter itself only keeps which context messages are expanded. When a
 * message is appended after an assistant reply that had suggestions, that reply is rebound with a
 * payload so its suggestions are hidden, because only the last item shows them.
 */
package com.qualadex.android.assistant.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.assistant.Mira
import com.qualadex.android.assistant.database.model.MessageData
import com.qualadex.android.assistant.database.model.MessageRating
import com.qualadex.android.assistant.database.model.MessageStatus
import com.qualadex.android.assistant.database.model.MessageType
import com.qualadex.android.model.AiEventAsset

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jsoup.Jsoup

/**
 * Items are matched by id and compared by equals, so a message whose fields change keeps its row
 * and is rebound in place. loadAiEventAsset is a suspend function and is only called from the
 * coroutine an assistant row starts for its suggestions.
 */
class MessageAdapter(
    private val onMessageViewed: (MessageData) -> Unit,
    private val onItemRendered: (Int) -> Unit,
    private val onMessageRated: (MessageData, MessageRating?) -> Unit,
    private val onSuggestionClicked: (AiEventAsset) -> Unit,
    private val onRetryClicked: (MessageData) -> Unit,
    private val loadAiEventAsset: suspend (Int) -> AiEventAsset?
) : ListAdapter<MessageData, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    // Context messages the user expanded; the state follows the message, not the row showing it.
    private val expandedMessageIds = mutableSetOf<Long>()

    /**
     * The five view-type constants map one to one onto MessageType; getItemViewType and
     * onCreateViewHolder must agree on them.
     */
    companion object {
        private const val TYPE_USER = 0
        private const val TYPE_ASSISTANT = 1
        private const val TYPE_CONTEXT = 2
        private const val TYPE_LOADING  = 3
        private const val TYPE_ERROR    = 4

        // Used for each half of the loading text swap, fading out and then back in, so one swap
        // takes about 600 ms.
        private const val FADE_DURATION_MS = 300L
        // Delay between text swaps on the loading row, counted from each post, so a whole fade
        // fits well inside one interval.
        private const val ROTATION_INTERVAL_MS =  8000L

        // Payload marker that makes an assistant row refresh only its suggestions instead of
        // reloading its WebView.
        private const val UPDATE_SUGGESTIONS = "UPDATE_SUGGESTIONS"

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MessageData>() {
            override fun areItemsTheSame(oldItem: MessageData, newItem: MessageData) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: MessageData, newItem: MessageData) = oldItem == newItem
        }
    }

    /**
     * The when has no else branch and covers every MessageType, so adding a type fails to compile
     * here until it gets its own view type.
     */
    override fun getItemViewType(position: Int): Int {
        return when(getItem(position).type) {
            MessageType.USER -> TYPE_USER
            MessageType.ASSISTANT -> TYPE_ASSISTANT
            MessageType.CONTEXT -> TYPE_CONTEXT
            MessageType.LOADING -> TYPE_LOADING
            MessageType.ERROR -> TYPE_ERROR
        }
    }

    /**
     * Full bind. An assistant row is told whether it is the last item of the whole list, not
     * merely the last assistant reply: with 5 items, an assistant message at position 4 gets true
     * and one at position 3 gets false. Loading rows carry no content to read, so they bind
     * without the message.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AssistantViewHolder || holder is UserViewHolder || holder is ContextViewHolder || holder is ErrorViewHolder) {
            val message = getItem(position)
            when (holder) {
                is AssistantViewHolder -> {
                    val isLast = (position == itemCount - 1)
                    holder.bind(message, isLast)
                }
                is UserViewHolder -> holder.bind(message)
                is ContextViewHolder -> holder.bind(message)
                is ErrorViewHolder -> holder.bind(message)
            }
        }
        else if (holder is LoadingViewHolder) {
            holder.bind()
        }
    }

    /**
     * Each layout is inflated with attachToRoot false because RecyclerView attaches the row
     * itself. Every holder receives onItemRendered, and the assistant and error holders also
     * receive their event callbacks.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_USER -> {
                val layoutRes = R.layout.item_chat_bubble_user
                val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)

                UserViewHolder(view, onItemRendered)
            }

            TYPE_ASSISTANT -> {
                val layoutRes = R.layout.item_chat_bubble_assistant
                val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)

                AssistantViewHolder(view, onItemRendered, onMessageRated, loadAiEventAsset)
            }

            TYPE_CONTEXT -> {
                val layoutRes = R.layout.item_chat_bubble_context
                val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)

                ContextViewHolder(view, onItemRendered)
            }

            TYPE_LOADING -> {
                val layoutRes = R.layout.item_chat_bubble_loading
                val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)

                LoadingViewHolder(view, onItemRendered)
            }

            TYPE_ERROR -> {
                val layoutRes = R.layout.item_chat_bubble_error
                val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)

                ErrorViewHolder(view, onItemRendered, onRetryClicked)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Runs after ListAdapter commits a diffed list. Example: the previous list has 3 items and
     * ends with an assistant reply holding 2 suggestions; the new list has 5 items, so item 2 is
     * notified with the suggestions payload and loses its chips. A list that keeps or shrinks its
     * size leaves the old last row untouched.
     */
    override fun onCurrentListChanged(
        previousList: MutableList<MessageData?>,
        currentList: MutableList<MessageData?>
    ) {
        super.onCurrentListChanged(previousList, currentList)

        // This is null for an empty previous list, which the isNullOrEmpty check below rules out
        // before it is used.
        val old = previousList.lastOrNull()
        if (!previousList.isNullOrEmpty() && currentList.size > previousList.size) {
            if (old?.type == MessageType.ASSISTANT) {
                if (!old.suggestions.isNullOrEmpty()) {
                    notifyItemChanged(previousList.size - 1, UPDATE_SUGGESTIONS)
                }
            }
        }
    }

    /**
     * Stops the loading row's repeating text rotation, which would otherwise keep posting to the
     * main thread after the row left the screen.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)

        if (holder is LoadingViewHolder) {
            holder.unbind()
        }
    }

    /**
     * When an assistant row gets any payload, only the suggestions payload is acted on and the
     * WebView keeps its loaded page. Every other case goes to the default path, which ends in the
     * two-argument onBindViewHolder.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isNotEmpty() && holder is AssistantViewHolder) {
            val message = getItem(position)
            if (payloads.contains(UPDATE_SUGGESTIONS)) {
                // Passing false forces the suggestions to hide, since this row is no longer the
                // newest item.
                holder.updateSuggestions(message, false)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Renders an assistant reply as HTML in a WebView, with thumbs up and down rating and, on the
     * last item only, tappable follow-up suggestions.
     */
    inner class AssistantViewHolder(
        itemView: View,
        private val onItemRendered: (Int) -> Unit,
        private val onMessageRated: (MessageData, MessageRating?) -> Unit,
        private val loadAiEventAsset: suspend (Int) -> AiEventAsset?
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * The selected state of both buttons mirrors message.rating, and at most one of them is
         * selected at a time.
         */
        private val thumbsUpButton: View = itemView.findViewById(R.id.thumbs_up_button)
        private val thumbsDownButton: View = itemView.findViewById(R.id.thumbs_down_button)

        private val suggestionsContainer: ViewGroup = itemView.findViewById(R.id.suggestions_container)
        private val webView: WebView = itemView.findViewById(R.id.chat_bubble_text)
        // The load that adds the suggestions of the message bound last; a new bind cancels it.
        private var suggestionsJob: Job? = null

        /**
         * Blank or null content yields an empty page. The lazy pattern removes each bracketed
         * marker on its own: "a【1】b【2】c" becomes "abc", where a greedy match would also have
         * removed the "b" between them. The dot does not cross line breaks, so a marker spread
         * over two lines stays.
         */
        private fun buildHtml(raw: String?): String {
            if (raw.isNullOrBlank()) return ""
            // Strip 【...】 markers before rendering
            val clean = Regex("【.*?】").replace(raw, "")
            return injectCustomizations(clean)
        }

        /**
         * Jsoup.parse turns a fragment into a full document, so head() is there even when the
         * reply is bare text. The viewport meta and the chart script are added only when absent,
         * while the style block is appended on every call. Because body * sets font-size in em,
         * sizes compound with nesting: text two elements deep under body is about 1.05 × 1.05 ×
         * 1.05 ≈ 1.16 times the base size.
         */
        private fun injectCustomizations(html: String): String {
            val doc = Jsoup.parse(html)

            if (doc.select("meta[name=viewport]").isEmpty()) {
                doc.head().appendElement("meta").attr("name", "viewport").attr("content", "width=device-width, initial-scale=1.0")
            }
            if (doc.select("script[src=https://cdn.jsdelivr.net/npm/chart.js]").isEmpty()) {
                doc.head().appendElement("script").attr("src", "https://cdn.jsdelivr.net/npm/chart.js")
            }

            val css = """
                body {
                    background: transparent !important;
                    color: #181D27 !important;
                    font-size: 1.05em;
                }
                body * {
                    color: #181D27 !important;
                    font-size: 1.05em;
                }
            """.trimIndent()
            doc.head().appendElement("style").appendText(css)

            return doc.outerHtml()
        }

        /**
         * Each button toggles its own rating: tapping the selected one clears it to null and
         * tapping the other replaces it. The new value is written onto the bound MessageData
         * object before onMessageRated is called, and analytics are sent only when a rating is
         * set, not when it is cleared. Listeners capture the message of this bind and are replaced
         * on the next one.
         */
        private fun setupRatingButtons(message: MessageData) {
            val context = itemView.context

            thumbsUpButton.isSelected = message.rating == MessageRating.THUMBS_UP
            thumbsDownButton.isSelected = message.rating == MessageRating.THUMBS_DOWN

            thumbsUpButton.setOnClickListener {
                val current = message.rating
                // Example: a current THUMBS_UP becomes null, while null or THUMBS_DOWN becomes
                // THUMBS_UP.
                val newRating = if (current == MessageRating.THUMBS_UP) null else MessageRating.THUMBS_UP

                message.rating = newRating
                onMessageRated(message, newRating)

                if (newRating == MessageRating.THUMBS_UP) {
                    val props = mapOf(
                        context.getString(R.string.property_response_id) to message.response_id,
                        context.getString(R.string.property_asset_id) to message.ai_event_id?.toString(),
                        context.getString(R.string.property_asset_type) to "AiEvent",
                    )
                    Analytics.trackEvent(context, context.getString(R.string.event_mira_selected_mira_thumbs_up), props)
                }

                thumbsUpButton.isSelected = newRating == MessageRating.THUMBS_UP
                // Setting thumbs up always clears thumbs down, since a message holds a single
                // rating.
                thumbsDownButton.isSelected = false
            }

            thumbsDownButton.setOnClickListener {
                val current = message.rating
                val newRating = if (current == MessageRating.THUMBS_DOWN) null else MessageRating.THUMBS_DOWN

                message.rating = newRating
                onMessageRated(message, newRating)

                if (newRating == MessageRating.THUMBS_DOWN) {
                    val props = mapOf(
                        context.getString(R.string.property_response_id) to message.response_id,
                        context.getString(R.string.property_asset_id) to message.ai_event_id?.toString(),
                        context.getString(R.string.property_asset_type) to "AiEvent"
                    )
                    Analytics.trackEvent(context, context.getString(R.string.event_mira_selected_mira_thumbs_down), props)
                }

                thumbsDownButton.isSelected = newRating == MessageRating.THUMBS_DOWN
                thumbsUpButton.isSelected = false
            }
        }

        /**
         * Called on every bind, so clients and settings are reapplied to a recycled WebView before
         * it loads new content.
         */
        @SuppressLint("SetJavaScriptEnabled")
        private fun setupWebView(webView: WebView) {
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // The row may have been removed or not yet placed while the page loaded;
                    // NO_POSITION is skipped instead of being reported.
                    if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                        onItemRendered(bindingAdapterPosition)
                    }
                }

                // Every path below returns true, so the WebView never navigates by itself and each
                // link is either turned into in-app navigation or answered with a toast.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    val uri = request?.url ?: return true
                    val context = view!!.context
                    val activity = Utils.getActivity(context)
                    val assetInfo = Utils.getNavigationItemAssetFromUri(context, uri)

                    // The click is tracked before any check, so links that lead nowhere are
                    // counted too.
                    Analytics.trackEvent(
                        context,
                        context.getString(R.string.event_mira_clicked_on_link),
                        hashMapOf(context.getString(R.string.property_value) to uri.toString())
                    )

                    // Without a host activity or without asset info from the link, no screen can
                    // be opened and the user sees a toast instead.
                    if (activity != null && assetInfo != null) {
                        // Destination names are compared ignoring case, so "Flashcard" and
                        // "flashcard" take the same branch.
                        if ("flashcard".equals(assetInfo.navigationDestination, true)) {
                            val flashcard =
                                AssetHelper.loadFlashcard(
                                    context,
                                    assetInfo.resourceId,
                                    0,
                                    false,
                                    false,
                                    false,
                                    false
                                )
                            if (flashcard != null) {
                                FragmentFactory.setFragment(activity, assetInfo)
                            }
                            // A link to an asset that is not stored here opens nothing.
                            return true

                        } else if ("category".equals(
                                assetInfo.navigationDestination,
                                true
                            )
                        ) {
                            // The category branch reads an extra destination from the bundle; when
                            // the category cannot be loaded it stops, when the extra is
                            // "flashcards" it opens that screen, and otherwise it falls through to
                            // the generic setFragment call below.
                            val navDestination = assetInfo.extraBundle.getString(
                                "key_extra_navigation_destination"
                            )
                            val category = AssetHelper.loadCategory(context, assetInfo.resourceId, false, false) ?: return true
                            if ("flashcards" == navDestination) {
                                FragmentFactory.setFragment(activity, assetInfo)

                                return true
                            }

                        } else if ("topic".equals(assetInfo.navigationDestination, true)) {
                            // As with flashcards, the topic is loaded only to check that it exists
                            // before navigating.
                            val topic = AssetHelper.loadTopicAsset(context, assetInfo.resourceId)
                            if (topic != null) {
                                FragmentFactory.setFragment(activity, assetInfo)
                            }
                            return true

                        } else if ("home".equals(assetInfo.navigationDestination, true)) {
                            // Going home starts the home activity with an empty Intent instead of
                            // opening a fragment.
                            FragmentFactory.startHomeActivity(activity, Intent(), null, null)

                            return true
                        }

                        // Reached by destinations not named above and by a category whose extra is
                        // not "flashcards".
                        FragmentFactory.setFragment(activity, assetInfo)

                        return true

                    } else {
                        Toast.makeText(
                            context,
                            context.getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()

                        return true
                    }
                }

            }
            // A plain WebChromeClient is set so the page gets the default handling for browser UI
            // events.
            webView.webChromeClient = WebChromeClient()

            // A transparent view together with the transparent body style lets the bubble
            // background show behind the text.
            webView.setBackgroundColor(Color.TRANSPARENT)
            // JavaScript has to be on for the injected chart script to run, and DOM storage is on
            // for scripts that use it.
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            // Overview mode and wide viewport work with the injected viewport meta so the page
            // fits the bubble's width.
            webView.settings.loadWithOverviewMode = true
            webView.settings.useWideViewPort = true
        }

        /**
         * The WebView is configured before loading so its client is in place to report
         * onPageFinished for this load.
         */
        fun bind(message: MessageData, isLastAssistant: Boolean) {
            val html = buildHtml(message.content)

            setupWebView(webView = webView)
            // A null base URL loads the string as data, so links in it carry absolute URIs that
            // shouldOverrideUrlLoading resolves.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)

            if (message.status == MessageStatus.POSTED) {
                // Fires on each bind of a POSTED message, including when a row scrolls back into
                // view, so the receiver must tolerate repeats.
                onMessageViewed(message)
            }

            setupRatingButtons(message)

            updateSuggestions(message, isLastAssistant)
        }

        /**
         * The previous job is cancelled first so chips built for an earlier message never land in
         * this container. Only when the row is last and has suggestions is the container cleared,
         * shown and filled by a coroutine; otherwise it is hidden and emptied. If no
         * LifecycleOwner is found, no job starts and the container stays visible but empty.
         */
        fun updateSuggestions(message: MessageData, isLastAssistant: Boolean) {
            Debug.v()
            suggestionsJob?.cancel()
            if (isLastAssistant && !message.suggestions.isNullOrEmpty()) {
                suggestionsContainer.removeAllViews()
                suggestionsContainer.visibility = View.VISIBLE
                
                // A row is bound before it is attached, when it has no view tree owner yet.
                val lifecycleOwner = itemView.findViewTreeLifecycleOwner() ?: itemView.context as? LifecycleOwner
                suggestionsJob = lifecycleOwner?.lifecycleScope?.launch {
                    // Falls back to Mira.aiUser when the message has no ai_event_id or the load
                    // returns null.
                    val aiUser = message.ai_event_id?.let { loadAiEventAsset(it) } ?: Mira.aiUser

                    for (suggestion in message.suggestions) {
                        val suggestionView = LayoutInflater.from(itemView.context)
                            .inflate(R.layout.mira_suggestion_item, suggestionsContainer, false) as TextView

                        suggestionView.text = suggestion
                        // A tap writes the suggestion text and the event type onto the shared
                        // aiUser object before passing it on; all chips in a row share that
                        // object, so the last tapped text wins. The analytics event is sent even
                        // when aiUser is null.
                        suggestionView.setOnClickListener {
                            Debug.v()
                            aiUser?.let {
                                it.user_prompt = suggestion
                                it.event_type = "front_end_user_event"
                                onSuggestionClicked(it)
                            }

                            val context = itemView.context
                            Analytics.trackEvent(context,context.getString(R.string.event_mira_used_suggestion), hashMapOf(context.getString(R.string.property_description) to suggestion))
                        }

                        suggestionsContainer.addView(suggestionView)
                    }
                }

            } else {
                suggestionsContainer.visibility = View.GONE
                suggestionsContainer.removeAllViews()
            }
        }
    }

    /**
     * Shows a user message as plain text and reports its position as soon as the text is set.
     */
    inner class UserViewHolder(
        itemView: View,
        private val onItemRendered: (Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById(R.id.chat_bubble_text)

        fun bind(message: MessageData) {
            textView.text = message.content

            onItemRendered(bindingAdapterPosition)
        }
    }

    /**
     * Shows a context message clamped to two lines, with a toggle to expand it when the text is
     * longer.
     */
    inner class ContextViewHolder(
        itemView: View,
        private val onItemRendered: (Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById(R.id.chat_bubble_text)
        private val showMoreLessButton: TextView = itemView.findViewById(R.id.show_more_less_button)

        /**
         * Mirrors expandedMessageIds for the message bound now and is reloaded on every bind, so a
         * recycled row never keeps another message's state.
         */
        private var isExpanded = false

        private fun collapseText() {
            textView.maxLines = 2
            showMoreLessButton.text = itemView.context.getString(R.string.mira_context_message_more)
        }

        private fun expandText() {
            textView.maxLines = Int.MAX_VALUE
            showMoreLessButton.text = itemView.context.getString(R.string.mira_context_message_less)
        }

        /**
         * The line count is read inside post because it is only known after layout. Example: text
         * that wraps to 5 lines shows the toggle and starts collapsed to 2, unless its id is in
         * expandedMessageIds; text of 2 lines or fewer hides the toggle.
         */
        fun bind(message: MessageData) {
            textView.text = message.content
            isExpanded = message.id in expandedMessageIds

            textView.post {
                if (textView.lineCount > 2) {
                    showMoreLessButton.visibility = View.VISIBLE
                    showMoreLessButton.setOnClickListener {
                        isExpanded = !isExpanded
                        // The shared set is updated along with the holder flag so the choice
                        // survives scrolling and rebinding.
                        if (isExpanded) expandedMessageIds.add(message.id) else expandedMessageIds.remove(message.id)
                        if (isExpanded) {
                            expandText()
                        } else {
                            collapseText()
                        }
                    }
                    if (isExpanded) {
                        expandText()
                    } else {
                        collapseText()
                    }
                } else {
                    showMoreLessButton.visibility = View.GONE
                }
            }

            // Reported before the posted block runs, so collapsing or expanding can still change
            // the row's height afterwards.
            onItemRendered(bindingAdapterPosition)
        }
    }

    /**
     * Placeholder row that swaps its text among ten strings, one every interval, until it is
     * recycled.
     */
    inner class LoadingViewHolder(
        itemView: View,
        private val onItemRendered: (Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        private val loadingText: TextView = itemView.findViewById(R.id.loading_message)
        /**
         * Bound to the main looper so the rotation runnable can touch views directly.
         */
        private val handler = Handler(Looper.getMainLooper())

        private val messages: List<Int> = listOf(
            R.string.ai_assistant_loading_message_0,
            R.string.ai_assistant_loading_message_1,
            R.string.ai_assistant_loading_message_2,
            R.string.ai_assistant_loading_message_3,
            R.string.ai_assistant_loading_message_4,
            R.string.ai_assistant_loading_message_5,
            R.string.ai_assistant_loading_message_6,
            R.string.ai_assistant_loading_message_7,
            R.string.ai_assistant_loading_message_8,
            R.string.ai_assistant_loading_message_9,
        )
        /**
         * -1 matches no resource, so the first rotation can pick any of the ten strings; bind sets
         * a real value before the rotation starts.
         */
        private var currentMessageResId: Int = -1

        /**
         * Picks a new text, fades out, swaps the text when the fade ends, fades back in, and then
         * reposts itself, so the chain repeats until removeCallbacks stops it.
         */
        private val rotateRunnable = object : Runnable {
            override fun run() {
                // Example: while message_3 is showing, the choice comes from the other nine, so
                // the same text never appears twice in a row.
                val availableMessages = messages.filter { it != currentMessageResId }
                currentMessageResId = availableMessages.random()

                loadingText.animate()
                    .alpha(0f)
                    .setDuration(FADE_DURATION_MS)
                    .withEndAction {
                        loadingText.setText(currentMessageResId)
                        loadingText.animate()
                            .alpha(1f)
                            .setDuration(FADE_DURATION_MS)
                            .start()
                    }.start()

                handler.postDelayed(this, ROTATION_INTERVAL_MS)
            }
        }

        fun bind() {
            // Alpha is reset because a recycled holder may have stopped in the middle of a fade.
            loadingText.alpha = 1f
            currentMessageResId = messages.random()
            loadingText.setText(currentMessageResId)
            // A row bound again without being recycled drops its earlier rotation first.
            handler.removeCallbacks(rotateRunnable)
            handler.postDelayed(rotateRunnable, ROTATION_INTERVAL_MS)

            onItemRendered(bindingAdapterPosition)
        }

        fun unbind() {
            handler.removeCallbacks(rotateRunnable)
        }
    }

    /**
     * Shows an error text with a retry button that hands the message of the latest bind back to
     * the owner.
     */
    inner class ErrorViewHolder(
        itemView: View,
        private val onItemRendered: (Int) -> Unit,
        private val onRetryClicked: (MessageData) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById(R.id.error_message)
        private val retryButton: View = itemView.findViewById(R.id.retry_button)

        fun bind(message: MessageData) {
            textView.text = message.content

            retryButton.setOnClickListener {
                onRetryClicked(message)
            }

            onItemRendered(bindingAdapterPosition)
        }
    }
}
