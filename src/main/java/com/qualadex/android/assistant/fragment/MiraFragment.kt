/*
 * Runs the chat screen for the assistant: it loads the active thread's messages into a list, sends
 * typed text, shortcuts and suggestions as questions, and offers retry and cancel. The
 * activity-scoped shared view model holds the active thread, and each change to it makes the
 * fragment-scoped message view model load or clear messages. Each message list emission then
 * updates the adapter, the empty state, the shortcut row and the awaiting flag. After an emission,
 * scrolling waits until every attached row has reported that it rendered. The input's end icon
 * switches between send and cancel depending on whether a loading row is in the list.
 */
package com.qualadex.android.assistant.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.UserHelper
import com.qualadex.android.activity.BaseActivity
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.assistant.Mira
import com.qualadex.android.assistant.adapter.MessageAdapter
import com.qualadex.android.assistant.database.MiraRepository
import com.qualadex.android.assistant.database.model.MessageData
import com.qualadex.android.assistant.database.model.MessageStatus
import com.qualadex.android.assistant.database.model.MessageType
import com.qualadex.android.assistant.database.model.ThreadData
import com.qualadex.android.assistant.util.ScopeKeys
import com.qualadex.android.assistant.viewmodel.MessageViewModel
import com.qualadex.android.assistant.viewmodel.MiraSharedViewModel
import com.qualadex.android.assistant.viewmodel.MiraViewModelFactory
import com.qualadex.android.databinding.FragmentMiraBinding
import com.qualadex.android.fragment.BaseBindingFragment
import com.qualadex.android.model.AiEventAsset
import com.qualadex.android.model.Asset
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.NavigationItemAsset
import kotlinx.coroutines.launch
import org.jsoup.Jsoup

class MiraFragment : BaseBindingFragment<FragmentMiraBinding>(FragmentMiraBinding::inflate) {

    /**
     * Created lazily on first access, so it belongs to this fragment alone and is rebuilt along
     * with it.
     */
    private val messageViewModel: MessageViewModel by viewModels {
        MiraViewModelFactory(requireActivity().application)
    }

    /**
     * Scoped to the activity, so the active thread, the scope and the pending selections outlive
     * this fragment and are shared with anything else in the activity that asks for it.
     */
    private val sharedViewModel: MiraSharedViewModel by activityViewModels {
        MiraViewModelFactory(requireActivity().application)
    }

    /**
     * Assigned in setupRecyclerView during onViewCreated, and repository in onCreate; reading
     * either earlier throws.
     */
    private lateinit var messageAdapter: MessageAdapter
    private lateinit var repository: MiraRepository

    /**
     * The host activity implements this to give the asset shown behind the chat, which feeds the
     * shortcut context, the flashcard context message and each submitted question.
     */
    interface BackdropListener {
        val contextAsset: Asset?
    }
    /**
     * Null when the host does not implement the interface, or after detach; every read uses a safe
     * call, so in that case no context asset is used.
     */
    private var backdropListener: BackdropListener? = null
    /**
     * Picks the thread through getOrCreateThreadForScope; only updateScope changes it.
     */
    private var currentScope: String = "home"

    // Positions of attached and rendered items, used to scroll reliably to unread messages
    private val boundViewHolderPositions = mutableSetOf<Int>()
    /**
     * Scrolling waits until this set holds every position in boundViewHolderPositions, so the
     * target is measured against rows that have finished rendering.
     */
    private val renderedViewHolderPositions = mutableSetOf<Int>()
    // Set by each list emission and cleared once its scroll is posted, so rows rendered later by
    // the user's own scrolling do not scroll the list again.
    private var isScrollPending = false

    /**
     * Mirrors whether the latest message list holds a LOADING row; while true, submitText and
     * retryRequest do nothing and the end icon cancels instead of sending.
     */
    private var isAwaitingResponse = false
    private var isOpened = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host implementing BackdropListener is kept.
        if (context is BackdropListener) {
            backdropListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        backdropListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before observeViewModels, whose list observer calls messageAdapter.submitList
        // on the lateinit adapter.
        setupRecyclerView()
        setupHeader()
        setupInput()
        setupEmptyState()
        observeViewModels()
        setupFragmentResultListener()
    }

    override fun onDestroyView() {
        // Removing the adapter recycles the rows, which stops the loading row's rotation.
        binding.recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Debug.v()
        // Created here, before any view exists, because coroutines launched from the view
        // callbacks use it.
        repository = MiraRepository(activityContext)
    }

    override fun onResume() {
        super.onResume()
        Debug.v()

        // Runs on each resume, so a thread picked in history or a scope set while paused takes
        // effect on return.
        refreshActiveThread()
    }

    fun submitShortcut(shortcut: AiEventAsset) {
        Debug.v()
        submitText(shortcut)
        // The 300 ms delay gives the list time to take the submitted question's rows before
        // scrolling to the last one.
        binding.recyclerView.postDelayed({ scrollToBottom() }, 300)
    }

    fun updateScope(newScope: String) {
        Debug.v("updateScope called with newScope: %s", newScope)

        // An unchanged scope does nothing, so repeated calls do not fetch or create threads again.
        if (currentScope != newScope) {
            Debug.v("Current scope '%s' is different from new scope '%s'. Updating.", currentScope, newScope)
            currentScope = newScope

            // Update the shared view model scope
            sharedViewModel.updateScope(newScope)

            refreshActiveThread()
        } else {
            Debug.v("Current scope '%s' is the same as new scope '%s'. No update needed.", currentScope, newScope)
        }
    }

    private fun setupHeader() {
        val headerBinding = binding.header

        // Hide the back button
        headerBinding.actionBack.visibility = GONE

        headerBinding.actionHistory.setOnClickListener {
            val activity = activityContext as? BaseActivity
            // Passes the scope current at click time, not at setup time.
            activity?.openHistoryFragment(MiraHistoryFragment.newInstance(navigationItemAsset, currentScope))
        }

        headerBinding.actionClose.setOnClickListener {
            val activity = activityContext as? BaseActivity
            activity?.closeMira()
        }
    }

    private fun setupInput() {
        binding.chatInputText.setOnClickListener {
            Analytics.trackEvent(activityContext, getString(R.string.event_mira_opened_chat))
        }

        // Every edit updates the send icon; while awaiting a response updateSendButtonState leaves
        // the cancel icon in place.
        binding.chatInputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSendButtonState(!s.isNullOrEmpty())
            }
        })

        // Clear any tint so the end icon drawables keep their own colors.
        binding.chatInputLayout.setEndIconTintList(null)

        // One button with two roles: while awaiting it only cancels the request; otherwise it
        // sends the trimmed text, and text that is empty or only whitespace sends nothing and
        // stays in the field.
        binding.chatInputLayout.setEndIconOnClickListener {
            if (isAwaitingResponse) {
                messageViewModel.cancelCurrentRequest()
                return@setEndIconOnClickListener
            }

            val text = binding.chatInputText.text.toString().trim()
            if (text.isNotEmpty()) {
                hideKeyboard()
                binding.chatInputText.setText("")
                Mira.aiUser?.let {
                    // The same aiUser event object is reused for each send, so its prompt is
                    // overwritten each time.
                    it.user_prompt = text
                    submitText(it)
                }
                Analytics.trackEvent(activityContext, getString(R.string.event_mira_sent_chat), hashMapOf(getString(R.string.property_description) to text))
            }
        }

        binding.chatInputText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                hideKeyboard()
            }
        }

        // Starts with the inactive send icon, since the field starts empty.
        updateSendButtonState(false)
    }

    private fun observeViewModels() {
        Debug.v()
        sharedViewModel.activeThread.observe(viewLifecycleOwner) { thread ->
            if (thread != null) {
                // A non-null thread loads its messages and null clears the list; either way the
                // messages observer below redraws.
                messageViewModel.loadMessagesForThread(thread.id)
            } else {
                messageViewModel.clearMessages()
            }
        }

        sharedViewModel.messageFromNotification.observe(viewLifecycleOwner) { messageId ->
            if (messageId != null) {
                // Resolves the message, then its thread, and activates that thread; if either
                // lookup finds nothing, nothing changes. The id stays set until
                // checkAndScrollIfReady finds the message in the list.
                lifecycleScope.launch {
                    val message = repository.messageDao.getMessageById(messageId) ?: return@launch
                    val thread = repository.getThreadById(message.thread_id) ?: return@launch
                    sharedViewModel.setActiveThread(thread)
                }
            }
        }

        messageViewModel.messages.observe(viewLifecycleOwner) { messages ->
            Debug.v()
            // Positions from the previous list may not match the new one, so both sets restart and
            // the new list must report its rows again before it scrolls.
            boundViewHolderPositions.clear()
            renderedViewHolderPositions.clear()
            isScrollPending = true
            val isLoading = messages.any { it.type == MessageType.LOADING }
            // Read before setAwaitingResponseState updates the flag, so the callback scrolls to
            // the bottom only when a loading row first appears: false before and a LOADING row now
            // means a new question was just sent.
            val wasAwaiting = isAwaitingResponse

            // The callback runs once the adapter has committed the new list, so
            // checkAndScrollIfReady reads the new currentList.
            messageAdapter.submitList(messages) {
                checkAndScrollIfReady()
                if (!wasAwaiting && isLoading) {
                    scrollToBottom()
                }
            }
            binding.emptyState.visibility = if (messages.isNotEmpty()) GONE else VISIBLE

            addShortcuts()

            setAwaitingResponseState(isLoading)
        }
    }

    private fun addShortcuts() {
        Debug.v()

        // Any USER or ASSISTANT message means the conversation has started, so the shortcuts are
        // removed and none are added.
        val messages = messageViewModel.messages.value
        if ((messages != null) && messages.isNotEmpty()) {
            for (message in messages) {
                if (message.type == MessageType.USER || message.type == MessageType.ASSISTANT) {
                    // Remove all shortcuts after a user message or a response.
                    binding.shortcuts.shortcutsContainer.removeAllViews()
                    return
                }
            }
        }

        val contextAsset = backdropListener?.contextAsset

        Debug.v("contextAsset: %s", contextAsset)
        // A FlashcardAsset whose flashcardState has no correct value gives "question", one with a
        // value gives "rationale", and any other asset or none gives "home".
        val contextKey: String = if ((contextAsset != null) && (contextAsset is FlashcardAsset)) {
            if (contextAsset.flashcardState?.correct == null) {
                "question"
            } else {
                "rationale"
            }
        } else {
            "home"
        }

        Debug.v("Context key: %s", contextKey)

        // Cleared before adding, so repeated calls such as onBackdropOpened followed by a list
        // emission do not duplicate shortcuts.
        binding.shortcuts.shortcutsContainer.removeAllViews()

        val shortcuts = getShortcutsForContext(contextKey)
        Debug.v("Shortcuts: %s", shortcuts)

        // Add a shortcut item for each matching shortcut
        for (shortcut in shortcuts) {
            // Inflated with the container as parent but not attached, so layout params resolve and
            // addView below attaches it once; the cast needs the layout's root to be a TextView.
            val shortcutView = layoutInflater.inflate(
                R.layout.mira_shortcut_item,
                binding.shortcuts.shortcutsContainer,
                false
            ) as TextView

            shortcutView.text = shortcut.event_name

            shortcutView.setOnClickListener { _ ->
                submitShortcut(shortcut)
                Analytics.trackEvent(activityContext, getString(R.string.event_mira_used_shortcut), hashMapOf(
                    getString(R.string.property_title) to shortcut.event_name,
                ))
            }

            binding.shortcuts.shortcutsContainer.addView(shortcutView)
        }
    }

    // Removes all existing shortcuts
    private fun removeShortcuts() {
        Debug.v()
        binding.shortcuts.shortcutsContainer.removeAllViews()
    }

    /**
     * Called after each list commit and after each row renders. It scrolls at most once per
     * emission, choosing the notification's message first, then the first unread assistant
     * message, then the last row.
     */
    private fun checkAndScrollIfReady() {
        Debug.v()
        val currentList = messageAdapter.currentList
        // Returns while any attached row has not rendered yet; the last row to render calls this
        // again and passes.
        if (!isScrollPending || currentList.isEmpty() || boundViewHolderPositions.isEmpty() || !renderedViewHolderPositions.containsAll(boundViewHolderPositions)) {
            return
        }

        var targetPosition = -1

        // 1. Check for a specific message from notification
        val specificMessageId = sharedViewModel.messageFromNotification.value
        if (specificMessageId != null) {
            // If the notification's message is not in this list, no scroll happens and the pending
            // flag stays set, so later renders or emissions try again; onMessageOpened is called
            // only once the message is found.
            targetPosition = currentList.indexOfFirst { it.id == specificMessageId }
            if (targetPosition != -1) {
                sharedViewModel.onMessageOpened()
            }
        } else {
            // 2. If no specific message, scroll to first unread message
            val firstUnreadIndex = currentList.indexOfFirst { it.type == MessageType.ASSISTANT && it.status == MessageStatus.POSTED }
            if (firstUnreadIndex != -1) {
                targetPosition = firstUnreadIndex
                lifecycleScope.launch {
                    // Works on the captured list: every POSTED assistant message from the first
                    // unread one onward is marked VIEWED. Analytics is tracked only for messages
                    // whose ai_event_id matches an entry in aiEvents or, failing that,
                    // aiNotifications.
                    currentList.subList(firstUnreadIndex, currentList.size).forEach { msg ->
                        if (msg.type == MessageType.ASSISTANT && msg.status == MessageStatus.POSTED) {
                            messageViewModel.updateMessageStatus(msg.id, MessageStatus.VIEWED)

                            val aiEventId = msg.ai_event_id
                            if (aiEventId != null) {
                                // Find the event details
                                var aiEvent = Mira.aiEvents?.find { it.id == aiEventId }
                                if (aiEvent == null) {
                                    // If not found in general events, check special notifications
                                    aiEvent = Mira.aiNotifications?.find { it.id == aiEventId }
                                }

                                if (aiEvent != null) {
                                    Analytics.trackEvent(activityContext, getString(R.string.event_mira_opened_unread_message), hashMapOf(getString(R.string.property_title) to msg.title))
                                }
                            }
                        }
                    }
                }
            } else {
                // 3. If no unread messages, scroll to the last message
                targetPosition = currentList.size - 1
            }
        }

        if (targetPosition != -1) {
            // Cleared before posting, so rows rendered later by the user's own scrolling do not
            // start another scroll.
            isScrollPending = false
            binding.recyclerView.post {
                // Create our custom, more precise scroller
                val smoothScroller = object : LinearSmoothScroller(binding.recyclerView.context) {
                    // SNAP_TO_START brings the target row's top to the top of the list, so a long
                    // unread message shows from its first line instead of only scrolling until it
                    // is partly visible.
                    override fun getVerticalSnapPreference(): Int = LinearSmoothScroller.SNAP_TO_START
                }.apply {
                    // Set the target position to scroll to
                    this.targetPosition = targetPosition
                }
                // Start the smooth scroll with our custom scroller
                binding.recyclerView.layoutManager?.startSmoothScroll(smoothScroller)
            }
        }
    }

    private fun refreshActiveThread() {
        Debug.v()
        // Captured before launching, so after the suspend call the code can tell whether the scope
        // changed meanwhile.
        val scope = currentScope
        lifecycleScope.launch {
            val selectedThread = sharedViewModel.threadSelectedFromHistory.value
            val threadToActivate: ThreadData

            // A thread picked in history wins over the scope's thread and is consumed with
            // onThreadSelected, so it applies only once.
            if (selectedThread != null) {
                threadToActivate = selectedThread
                sharedViewModel.onThreadSelected()
            } else {
                threadToActivate = repository.getOrCreateThreadForScope(scope)
                // A scope set meanwhile has its own refresh; this one would activate and keep the
                // old scope's thread, and clean up the new one's.
                if (scope != currentScope) return@launch
            }

            sharedViewModel.setActiveThread(threadToActivate)
            addContextMessageIfNeeded(threadToActivate)
            // Runs after activation and passes the active thread's id.
            repository.cleanupStaleEmptyThreads(threadToActivate.id)
        }
    }

    private fun addContextMessageIfNeeded(thread: ThreadData) {
        Debug.v()
        // Only add context for flashcard conversations
        if (!ScopeKeys.isFlashcardScope(currentScope)) return

        lifecycleScope.launch {
            // Avoid adding context twice
            if (repository.messageDao.getMessageCountForThread(thread.id) > 0) return@launch

            val currentAsset = backdropListener?.contextAsset
            if (currentAsset is FlashcardAsset) {
                val questionText = currentAsset.question
                if (!questionText.isNullOrBlank()) {
                    val contextMessage = MessageData(
                        thread_id = thread.id,
                        type = MessageType.CONTEXT,
                        content = Jsoup.parse(questionText).text(),
                        title = thread.name // Set title to match thread name for UI
                    )
                    // A null result means the thread was deleted before the insert.
                    if (messageViewModel.insert(contextMessage) == null) {
                        Debug.v("Failed to insert context message because thread %s was deleted.", thread.id)
                    }
                }
            }
        }
    }

    private fun setupEmptyState() {
        binding.emptyState.visibility = GONE

        val user = AssetHelper.loadUser(activityContext, UserHelper.getActiveUser(activityContext))
        // A blank first name counts as none: takeIf rejects it, greeting stays null, and the first
        // line is hidden.
        val userName = user?.firstName?.takeIf { it.isNotBlank() }
        val greeting = userName?.let { getString(R.string.mira_hi_x, it) }

        binding.emptyStateMessageLine1.apply {
            visibility = if (greeting.isNullOrBlank()) GONE else VISIBLE
            text = greeting.orEmpty()
        }
    }

    /**
     * Lint is suppressed because the touch listener never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupRecyclerView() {
        messageAdapter = MessageAdapter(
            onMessageViewed = { message ->
                if (message.type == MessageType.ASSISTANT && message.status == MessageStatus.POSTED) {
                    messageViewModel.updateMessageStatus(message.id, MessageStatus.VIEWED)
                }
            },
            onItemRendered = { position ->
                renderedViewHolderPositions.add(position)
                checkAndScrollIfReady()
            },
            onMessageRated = { message, rating ->
                messageViewModel.updateMessageRating(message.id, rating)
            },
            onSuggestionClicked = { relatedAsset ->
                submitText(relatedAsset)
                binding.recyclerView.postDelayed({ scrollToBottom() }, 300)
            },
            onRetryClicked = { errorMessage ->
                retryRequest(errorMessage)
            },
            loadAiEventAsset = { aiEventId ->
                messageViewModel.loadAiEventAsset(aiEventId)
            }
        )
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(activityContext)
            adapter = messageAdapter

            // Add touch listener to hide keyboard when chat is touched.
            setOnTouchListener { _, _ ->
                binding.chatInputText.clearFocus()
                // Returning false lets the list still handle the touch and scroll; clearing focus
                // triggers the focus listener, which hides the keyboard.
                false
            }

            addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                override fun onChildViewAttachedToWindow(view: View) {
                    val position = getChildAdapterPosition(view)
                    // Rows being removed report NO_POSITION and are not tracked.
                    if (position != RecyclerView.NO_POSITION) {
                        boundViewHolderPositions.add(position)
                    }
                }
                override fun onChildViewDetachedFromWindow(view: View) {
                    val position = getChildAdapterPosition(view)
                    if (position != RecyclerView.NO_POSITION) {
                        boundViewHolderPositions.remove(position)
                        // A row scrolled off screen no longer holds back the ready check.
                        renderedViewHolderPositions.remove(position) // Also remove from rendered set
                    }
                }
            })
        }
    }

    private fun retryRequest(errorMessage: MessageData) {
        Debug.v("Retrying request for error message: ${errorMessage.id}")
        // Does nothing while a response is pending.
        if (isAwaitingResponse) return

        lifecycleScope.launch {
            // Retry needs both the original user message id and its event id; without either, the
            // error row stays.
            val originalUserMessageId = errorMessage.original_user_message_id ?: return@launch
            val originalEventId = errorMessage.ai_event_id ?: return@launch

            val originalUserMessage = repository.getMessageById(originalUserMessageId)
            // When the original user message no longer exists, only the error row is removed and
            // nothing is resent.
            if (originalUserMessage == null) {
                messageViewModel.deleteMessage(errorMessage)
                return@launch
            }

            val eventToRetry = messageViewModel.loadAiEventAsset(originalEventId) ?: return@launch

            // For "front_end_user_event" events the typed prompt is restored from the original
            // user message's content before resubmitting.
            if (eventToRetry.event_type == "front_end_user_event") {
                eventToRetry.user_prompt = originalUserMessage.content
            }

            // Both rows are deleted before resubmitting, so the thread does not keep the failed
            // exchange next to the retry.
            messageViewModel.deleteMessage(errorMessage)
            messageViewModel.deleteMessage(originalUserMessage)

            submitText(eventToRetry)
        }
    }

    private fun setAwaitingResponseState(isAwaiting: Boolean) {
        // Set first, so the guard in updateSendButtonState sees the new value when leaving the
        // awaiting state.
        isAwaitingResponse = isAwaiting
        if (isAwaiting) {
            // Show the cancel icon while awaiting a response.
            binding.chatInputLayout.endIconDrawable = ContextCompat.getDrawable(activityContext, R.drawable.ic_mira_cancel)
        } else {
            // When not awaiting, update the button to reflect the current text input state.
            val hasText = !binding.chatInputText.text.isNullOrEmpty()
            updateSendButtonState(hasText)
        }
    }

    private fun setupFragmentResultListener() {
        // Set up a listener on the FragmentManager to listen for results from the history fragment.
        setFragmentResultListener("history_request_key") { _, bundle ->
            // When the history fragment closes, refresh the active thread.
            if (bundle.getBoolean("history_closed")) {
                refreshActiveThread()
            }
        }
    }

    internal fun submitText(aiEventAsset: AiEventAsset) {
        Debug.v()
        // Without an active thread, or while a response is pending, the request is dropped without
        // any message.
        val currentThread = sharedViewModel.activeThread.value ?: return
        if (isAwaitingResponse) return
        Analytics.incrementCustomDimension(activityContext, 18)

        val currentAsset = backdropListener?.contextAsset

        messageViewModel.submitQuestion(
            aiEventAsset = aiEventAsset,
            contextAsset = currentAsset,
            thread = currentThread
        ) {
            // The response result is not used here.
        }
    }

    private fun updateSendButtonState(hasText: Boolean) {
        // While awaiting, the cancel icon from setAwaitingResponseState stays.
        if (isAwaitingResponse) return // Don't change state while awaiting response

        val drawableRes = if (hasText) {
            R.drawable.ic_mira_send_active
        } else {
            R.drawable.ic_mira_send_inactive
        }
        binding.chatInputLayout.endIconDrawable = ContextCompat.getDrawable(activityContext, drawableRes)
    }

    private fun hideKeyboard() {
        val inputMethodManager = activityContext.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        // Uses the input's window token, so it has effect only while the input is attached to a
        // window.
        inputMethodManager.hideSoftInputFromWindow(binding.chatInputText.windowToken, 0)
        binding.chatInputText.clearFocus()
    }

    private fun scrollToBottom() {
        // Posted, and the item count is read when the post runs, so rows added meanwhile are
        // included; an empty list does not scroll.
        binding.recyclerView.post {
            if (messageAdapter.itemCount > 0) {
                binding.recyclerView.smoothScrollToPosition(messageAdapter.itemCount - 1)
            }
        }
    }

    fun onBackdropOpened() {
        Debug.v()
        isOpened = true
        // Shortcuts are rebuilt on each open, because the context asset behind the chat may have
        // changed while closed.
        addShortcuts()
        scrollToBottom()
    }

    fun onBackdropClosed() {
        Debug.v()
        isOpened = false
        // Remove all shortcuts when chat is closed
        removeShortcuts()
    }

    fun getShortcutsForContext(key: String): List<AiEventAsset> {
        Debug.v("key: %s", key)
        val shortcuts = mutableListOf<AiEventAsset>()

        // Get all shortcuts from the main list
        for (shortcut in Mira.aiShortcuts.orEmpty()) {
            // Matches each shortcut's context to the key ignoring case, so "Home" matches "home";
            // a null shortcut list gives an empty result, and order follows aiShortcuts.
            if (shortcut.context.equals(key, ignoreCase = true)) {
                shortcuts.add(shortcut)
            }
        }

        return shortcuts
    }

    companion object {
        const val MIRA_EXPANDED_WIDTH = 0.94 // 94% width

        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset): Fragment {
            Debug.v()
            val fragment = MiraFragment()
            val args = Bundle()
            // The navigation item is stored under "key_navigation_item_asset" in the arguments.
            args.putParcelable("key_navigation_item_asset", navigationItemAsset)
            fragment.setArguments(args)
            return fragment
        }
    }
}
