/*
 * Shows a progress screen with question-count metrics, an overall performance panel and a list of
 * categories. onCreate restores the parent category and two repositories from the arguments, then
 * builds view models from those repositories, observes their data and starts both loads. Each
 * load's result arrives through updateCategories or updateStats, which store it and push it into
 * the views; onViewCreated replays whatever is already stored, because a load can finish before
 * the view exists. On resume, a non-cancelable subscribe dialog is shown unless the feature is
 * purchased or the item is unlocked, and dismissing that dialog navigates back.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.qualadex.android.FragmentFactory
import com.qualadex.android.PurchaseOrderHelper
import com.qualadex.android.R
import com.qualadex.android.adapter.ProgressAdapter
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.databinding.FragmentProgressBinding
import com.qualadex.android.dialog.CustomDialogFragment
import com.qualadex.android.model.CategoryInfo
import com.qualadex.android.model.CategoryInfoHolder
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.ui.RecyclerViewListDivider
import com.qualadex.android.viewmodel.CategoriesViewModel
import com.qualadex.android.viewmodel.UserMetricsViewModel

class ProgressFragment : BaseBindingFragment<FragmentProgressBinding>(FragmentProgressBinding::inflate) {

    companion object {

        private const val ARGS_PARENT_CATEGORY_INFO = "args_parent_category_info"
        private const val ARGS_CATEGORIES_REPOSITORY = "args_categories_repository"
        private const val ARGS_USER_METRICS_REPOSITORY = "args_user_metrics_repository"

        @JvmStatic
        @JvmOverloads
        fun newInstance(navigationItemAsset: NavigationItemAsset,
                        parentCategoryInfo: CategoryInfo? = null,
                        categoriesRepository: CategoriesViewModel.RepositoryImpl = CategoriesViewModel.RepositoryImpl(),
                        userMetricsRepository: UserMetricsViewModel.RepositoryImpl = UserMetricsViewModel.RepositoryImpl()) =
                ProgressFragment().apply {
                    // The repositories travel in the arguments so onCreate can read them again
                    // after the fragment is recreated; with the defaults and JvmOverloads, Java
                    // callers can pass only the asset.
                    arguments = bundleOf(
                            "key_navigation_item_asset" to navigationItemAsset,
                            ARGS_PARENT_CATEGORY_INFO to parentCategoryInfo,
                            ARGS_CATEGORIES_REPOSITORY to categoriesRepository,
                            ARGS_USER_METRICS_REPOSITORY to userMetricsRepository
                    )
                }
    }

    private lateinit var progressAdapter: ProgressAdapter
    /**
     * The lazy delegate reads categoriesRepository when the view model is first used, so that use
     * must come after onCreate assigns the lateinit field; any earlier use throws
     * UninitializedPropertyAccessException.
     */
    private val categoriesViewModel: CategoriesViewModel by viewModels(
            extrasProducer = { CategoriesViewModel.creationExtras(categoriesRepository) },
            factoryProducer = { CategoriesViewModel.Factory }
    )
    private val userMetricsViewModel: UserMetricsViewModel by viewModels(
            extrasProducer = { UserMetricsViewModel.creationExtras(userMetricsRepository) },
            factoryProducer = { UserMetricsViewModel.Factory }
    )

    private lateinit var categoriesRepository: CategoriesViewModel.RepositoryImpl
    private lateinit var userMetricsRepository: UserMetricsViewModel.RepositoryImpl
    private var parentCategoryInfo: CategoryInfo? = null
    private var categoryInfoHolder: CategoryInfoHolder? = null
    /**
     * Starts as an empty Data so onViewCreated has stats to show even when no load has finished
     * yet.
     */
    private var data: UserMetricsViewModel.Data = UserMetricsViewModel.Data()
    /**
     * Non-null exactly while this fragment holds a dialog it created; onResume checks it so a
     * second dialog is not stacked on the first.
     */
    private var subscribeDialogFragment: CustomDialogFragment? = null

    /**
     * Observer for the categories view model; the holder is kept so onViewCreated can re-apply it,
     * and a null holder gives the adapter an empty list.
     */
    fun updateCategories(categoryInfoHolder: CategoryInfoHolder?) {
        this.categoryInfoHolder = categoryInfoHolder
        binding.performanceStats.setData(
                navigationItemAsset, categoryInfoHolder, parentCategoryInfo,
                true, true
        )
        progressAdapter.updateData(
                categoryInfoHolder?.categoryInfoList ?: ArrayList(),
                true
        )
    }

    fun updateStats(data: UserMetricsViewModel.Data?) {
        // A null result is replaced by an empty Data, so this.data is never null when
        // questionCounts is read.
        this.data = data ?: UserMetricsViewModel.Data()
        binding.progressMetrics.questionCounts = this.data.questionCounts
    }

    /**
     * Restore all member variables and [ViewModel]s.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each repository falls back to a new default instance when its argument is missing, so
        // both lateinit fields are set before the view models are first touched below.
        parentCategoryInfo = getParcelable(arguments, ARGS_PARENT_CATEGORY_INFO, CategoryInfo::class.java)
        categoriesRepository = getParcelable(
                arguments,
                ARGS_CATEGORIES_REPOSITORY,
                CategoriesViewModel.RepositoryImpl()
        )
        userMetricsRepository = getParcelable(
                arguments,
                ARGS_USER_METRICS_REPOSITORY,
                UserMetricsViewModel.RepositoryImpl()
        )

        progressAdapter = ProgressAdapter(activityContext, navigationItemAsset, parentFragmentManager)

        // The fragment, not the view, is the lifecycle owner, so values are delivered only once it
        // is started, which happens after onViewCreated has created the binding.
        categoriesViewModel.data.observe(this, ::updateCategories)
        categoriesViewModel.loadData(
                activityContext,
                navigationItemAsset,
                "flashcard_categories",
                "flashcards",
                "flashcard_quickstart"
        )

        userMetricsViewModel.data.observe(this, ::updateStats)
        userMetricsViewModel.loadData(activityContext)

        Analytics.trackEvent(activityContext, getString(R.string.event_viewed_my_progress))
    }

    override fun onPause() {
        super.onPause()

        // Clearing the field lets the next onResume build a fresh dialog if the screen is still
        // locked.
        subscribeDialogFragment?.dismiss()
        subscribeDialogFragment = null
    }

    override fun onResume() {
        super.onResume()
        /*
         * Only show the subscribe dialog if none is showing yet, the "Progress" feature was not purchased and the
         * item was not unlocked.
         */
        if (subscribeDialogFragment == null
                && !PurchaseOrderHelper.getInstance(activityContext).purchaseData.purchasedFeatures.contains("Progress")
                && !navigationItemAsset.extraBundle.getBoolean("key_extra_item_unlocked")
        ) {
            // Shown only when all three hold: no dialog is open, "Progress" is not among the
            // purchased features, and the asset's extra bundle does not mark the item unlocked.
            subscribeDialogFragment = CustomDialogFragment.Builder(activityContext)
                    .setIcon(R.drawable.ic_daily_progress) // The icon of the dialog.
                    .setIconHeight(R.dimen.dialog_ic_daily_progress_height)
                    .setTitle(R.string.ready_for_your_exam) // The title of the dialog.
                    .setSubTitle(R.string.subscribe_to_unlock_performance) // The subtitle of the dialog.
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.upgrade_now)) { _, _ -> // Set the positive button and define the onClick listener.
                        FragmentFactory.showUpgradeScreen(
                                activityContext,
                                getString(R.string.property_upgrade_screen_source_locked_progress_modal),
                                navigationItemAsset.id.toString()
                        )
                    }
                    .setNegativeButton(R.string.not_right_now, null)
                    .setOnDismissListener {
                        // Every dismissal of the dialog, including through "not right now", backs
                        // out of this screen, so the locked progress content is not left on
                        // screen.
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                        Analytics.trackEvent(activityContext, getString(R.string.event_dismissed_locked_progress_modal))
                    }
                    .create()
                    .apply {
                        show()
                    }

            Analytics.trackEvent(activityContext, getString(R.string.event_viewed_locked_progress_modal))
        }

        // Nested screens take their parent category's name as the title; the top-level screen uses
        // the generic "my progress" string.
        val title = parentCategoryInfo?.name ?: getString(R.string.my_progress)

        setToolbarTitle(title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.run {
            /*
             * Only display the metrics on the top-level progress screen, unless it is a progress grouping.
             */
            if (parentCategoryInfo == null && navigationItemAsset.navigationDestination != "progress_grouping") {
                progressMetricsUpperDivider.visibility = View.VISIBLE // Display the first divider.
                progressMetricsLowerDivider.visibility = View.VISIBLE // Display the second divider.
                progressMetrics.visibility = View.VISIBLE // Display the progress metrics.

                progressMetrics.setTitle(getString(R.string.questions_answered))

                // Replays stats stored before the view existed; if the stats load has not finished
                // yet, this shows the empty default.
                updateStats(data)
            }

            // The last argument is true only while no categories have been stored yet, whereas
            // updateCategories always passes true.
            performanceStats.setData(
                    navigationItemAsset, categoryInfoHolder, parentCategoryInfo,
                    true, categoryInfoHolder == null
            )
            // The lambda runs the method that opens the performance information screen.
            performanceStats.setTitle(getString(R.string.overall_performance)) {
                displayPerformanceInformation()
            }
            /*
             * Categories may already have been loaded before the view was created. Leave this between the
             * "updateCategories" and "RecyclerView" init.
             */
            categoryInfoHolder?.run {
                progressAdapter.updateData(categoryInfoList, false)
            }

            recyclerView.run {
                addItemDecoration(RecyclerViewListDivider(activityContext))

                isNestedScrollingEnabled = false

                adapter = progressAdapter
            }
        }
    }

    private fun displayPerformanceInformation() {
        // A fresh asset is built rather than reusing this screen's, carrying only the toolbar
        // title and body text that the information fragment reads from its extra bundle.
        val navigationItemAsset = NavigationItemAsset()

        navigationItemAsset.extraBundle.putString(
                "key_toolbar_title",
                getString(R.string.performance)
        )
        navigationItemAsset.extraBundle.putString(
                "key_content",
                getString(R.string.performance_info_dialog)
        )

        val fragment = InformationFragment.newInstance(navigationItemAsset)

        // Committed through the parent fragment manager, the same manager the adapter was given,
        // so the information screen is handled alongside this fragment.
        FragmentFactory.commitFragment(parentFragmentManager, fragment)

        Analytics.trackEvent(activityContext, getString(R.string.event_viewed_informational_progress_modal))
    }
}
