package com.qualadex.android.assistant.fragment

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.activity.BaseActivity
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.assistant.adapter.ThreadAdapter
import com.qualadex.android.assistant.database.MiraRepository
import com.qualadex.android.assistant.ui.model.ThreadUiModel
import com.qualadex.android.assistant.viewmodel.MiraSharedViewModel
import com.qualadex.android.assistant.viewmodel.MiraViewModelFactory
import com.qualadex.android.assistant.viewmodel.SortOrder
import com.qualadex.android.assistant.viewmodel.ThreadViewModel
import com.qualadex.android.databinding.FragmentMiraHistoryBinding
import com.qualadex.android.fragment.BaseBindingFragment
import com.qualadex.android.model.NavigationItemAsset
import kotlinx.coroutines.launch

/**
 * Fragment for displaying and managing Mira chat history.
 * Shows a list of chat threads with options to create new threads, select existing ones,
 * switch between sort orders (Newest/Oldest), and delete threads.
 */
class MiraHistoryFragment :
    BaseBindingFragment<FragmentMiraHistoryBinding>(FragmentMiraHistoryBinding::inflate) {

    companion object {
        private const val ARG_SCOPE = "arg_scope"
        // Result keys sent to the parent when history is closed
        const val HISTORY_REQUEST_KEY = "history_request_key"
        const val HISTORY_CLOSED = "history_closed"

        /**
         * Creates a new instance of MiraHistoryFragment.
         *
         * @param navigationItemAsset Navigation asset passed on in the arguments
         * @param scope The thread scope
         * @return A new instance of MiraHistoryFragment with arguments
         */
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, scope: String): Fragment {
            Debug.v()
            val fragment = MiraHistoryFragment()
            val arguments = Bundle()
            // This argument uses a literal key rather than a constant declared here, so any reader
            // of it must use the same string.
            arguments.putParcelable("key_navigation_item_asset", navigationItemAsset)
            arguments.putString(ARG_SCOPE, scope)
            fragment.setArguments(arguments)
            return fragment
        }
    }

    /**
     * The shared view model is scoped to the activity, so the active thread chosen here is the one
     * the chat screen sees. The thread list view model belongs to this fragment alone.
     */
    private val sharedViewModel: MiraSharedViewModel by activityViewModels {
        MiraViewModelFactory(requireActivity().application)
    }
    private val threadViewModel: ThreadViewModel by viewModels()
    private lateinit var threadAdapter: ThreadAdapter
    private lateinit var repository: MiraRepository
    
    /** The scope of threads being shown, "default" if none was given */
    private lateinit var currentScope: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Debug.v()
        // The repository is built in onCreate, so it exists before any view listener that calls it
        // can fire.
        repository = MiraRepository(activityContext)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Debug.v()

        // Get scope from the fragment arguments
        // If no scope was given, threads are shown and created in the "default" scope.
        currentScope = requireArguments().getString(ARG_SCOPE, "default")

        setupHeader()
        setupRecyclerView()
        setupBottomButton()
        setupSortToggle()
        // This must run after setupRecyclerView, because the observer uses threadAdapter, which is
        // lateinit and is assigned there.
        observeViewModel()
    }

    /**
     * Sets up the header with back button and close button.
     *
     * - Back button: Returns to chat and closes history
     * - History icon: Hidden in this fragment since we're already here
     * - Close button: Closes history and Mira
     */
    private fun setupHeader() {
        Debug.v()

        // Back button - return to chat and close history
        val onCloseHistory = {
            // Send result to parent to close history
            setFragmentResult(HISTORY_REQUEST_KEY, bundleOf(HISTORY_CLOSED to true))
            (activityContext as? BaseActivity)?.closeMiraHistoryFragment()
        }

        // The back button only closes history and leaves Mira open.
        binding.header.actionBack.setOnClickListener {
            // Close history
            onCloseHistory()
        }

        // Close Button - close history and close Mira
        binding.header.actionClose.setOnClickListener {
            // History is closed and its result is sent before Mira itself is closed.
            onCloseHistory()
            (activityContext as? BaseActivity)?.closeMira()
        }

        // Hide history button in History screen since we're already here
        binding.header.actionHistory.visibility = View.GONE
    }

    /**
     * Sets up the RecyclerView for displaying thread list.
     * Handles two actions: selecting a thread and deleting a thread
     */
    private fun setupRecyclerView() {
        Debug.v()
        threadAdapter = ThreadAdapter(
            onThreadClick = { thread ->
                // Select existing thread and close history
                sharedViewModel.selectThread(thread)
                setFragmentResult(HISTORY_REQUEST_KEY, bundleOf(HISTORY_CLOSED to true))
                (activityContext as? BaseActivity)?.closeMiraHistoryFragment()

                Analytics.trackEvent(
                    activityContext,
                    getString(R.string.event_mira_opened_old_chat),
                    hashMapOf(
                        getString(R.string.property_title) to thread.name
                    )
                )
            },
            onThreadDelete = { threadToDelete ->
                // If deleting the active thread, clear it first
                val currentActiveThread = sharedViewModel.activeThread.value
                if (currentActiveThread?.id == threadToDelete.id) {
                    // The active thread is cleared before the delete is requested, so the shared
                    // state never points at a thread that is being removed.
                    sharedViewModel.setActiveThread(null)
                }
                threadViewModel.deleteThread(threadToDelete)
            }
        )

        val recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = threadAdapter

        // Add divider between thread items
        val dividerItemDecoration = DividerItemDecoration(
            recyclerView.context,
            DividerItemDecoration.VERTICAL
        )
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        ContextCompat.getDrawable(activityContext, R.drawable.recycler_view_divider)?.let {
            dividerItemDecoration.setDrawable(it)
        }
        recyclerView.addItemDecoration(dividerItemDecoration)
    }

    /**
     * Sets up the "New thread" button at the bottom.
     * Allows users to explicitly create a new thread
     */
    private fun setupBottomButton() {
        Debug.v()
        
        val newThreadClickListener = View.OnClickListener {
            // createNewThread runs in the fragment's lifecycle scope. The thread is selected first
            // and only then is history closed, so the parent sees the new thread as active once it
            // gets the result.
            lifecycleScope.launch {
                val newThread = repository.createNewThread(currentScope)
                sharedViewModel.selectThread(newThread)

                // Send result to parent to close history
                setFragmentResult(HISTORY_REQUEST_KEY, bundleOf(HISTORY_CLOSED to true))
                (activityContext as? BaseActivity)?.closeMiraHistoryFragment()
            }
        }

        binding.newThreadButton.setOnClickListener(newThreadClickListener)

        // Both the bottom button and the empty-state button share one listener, so they create
        // threads in the same scope and behave the same.
        binding.emptyStateNewThreadButton.setOnClickListener(newThreadClickListener)
    }

    /**
     * Sets up the sort toggle button.
     * Toggling flips between NEWEST ↔ OLDEST sort orders.
     * The label updates via LiveData observation
     */
    private fun setupSortToggle() {
        Debug.v()
        binding.sortToggle.setOnClickListener {
            threadViewModel.toggleSortOrder()
        }
    }

    /**
     * Observes thread list and merges with active thread state for selection.
     * Merges two LiveData sources (threads + activeThread) into a single list of
     * ThreadUiModel items, where isSelected is set based on matching activeThread.id.
     * Also observes sort order changes and updates the toggle label with the current order.
     */
    private fun observeViewModel() {
        Debug.v()

        val threadsLiveData = threadViewModel.threads
        val activeThreadLiveData = sharedViewModel.activeThread

        // Merger - combine threads and activeThread into ThreadUiModel list
        val mergedLiveData = MediatorLiveData<List<ThreadUiModel>>()

        // Nothing is emitted until the thread list has loaded once. Before that, the empty state
        // and the sort toggle stay as laid out instead of flashing "no threads".
        val mergeData: () -> Unit = {
            val threads = threadsLiveData.value
            if (threads != null) {
                val activeThreadId = activeThreadLiveData.value?.id
                val uiModels = threads.map { threadWithUnread ->
                    ThreadUiModel(
                        thread = threadWithUnread.thread,
                        hasUnreadMessages = threadWithUnread.hasUnreadMessages,
                        isSelected = activeThreadId != null && threadWithUnread.thread.id == activeThreadId
                    )
                }
                // postValue hands the list to the main thread asynchronously, so several quick
                // changes from either source may reach the observer as only the last list.
                mergedLiveData.postValue(uiModels)
            }
        }

        // Either source changing rebuilds the whole list. A new thread list and a new active
        // thread both refresh the selection highlight.
        mergedLiveData.addSource(threadsLiveData) { mergeData() }
        mergedLiveData.addSource(activeThreadLiveData) { mergeData() }

        // Observe merged list and update adapter
        mergedLiveData.observe(viewLifecycleOwner) { threads ->
            Debug.v("threads: %s", threads)
            threadAdapter.submitList(threads)

            // Show/hide empty state and sort toggle based on thread list
            val isEmpty = threads.isEmpty()
            binding.emptyState.visibility = if (isEmpty) View.VISIBLE else View.GONE
            // The sort toggle and the top divider are shown exactly when the empty state is
            // hidden.
            binding.sortToggle.visibility = if (!isEmpty) View.VISIBLE else View.GONE
            binding.topDivider.visibility = if (!isEmpty) View.VISIBLE else View.GONE
        }
        
        // Observe sort order changes to update toggle label
        threadViewModel.sortOrder.observe(viewLifecycleOwner) { sortOrder ->
            Debug.v("sortOrder: %s", sortOrder)
            // The when covers every SortOrder value with no else branch, so a new sort order will
            // not compile until it gets a label here.
            binding.sortToggle.text = when (sortOrder) {
                SortOrder.NEWEST -> {
                    getString(R.string.mira_sort_by_newest)
                }
                SortOrder.OLDEST -> {
                    getString(R.string.mira_sort_by_oldest)
                }
            }
        }
    }
}
