/*
 * Shows a review of a lesson's flashcards and performance, then either starts the next lesson or
 * closes the screen. newInstance packs a NavigationItemAsset and a
 * LessonReviewViewModel.RepositoryImpl into the arguments. onCreate reads the repository back,
 * asks the view model to load data and observes the result, and each value then flows through
 * updateData into the adapter, the stats animation and an analytics event. A flag from the asset's
 * extra bundle picks the button label, whether the next lesson is prefetched, and what a tap does.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import com.qualadex.android.LessonHelper
import com.qualadex.android.R
import com.qualadex.android.adapter.ReviewAdapter
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.databinding.FragmentReviewLessonBinding
import com.qualadex.android.dialog.LoadingDialogFragment
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.ui.RecyclerViewListDivider
import com.qualadex.android.viewmodel.LessonReviewViewModel
import kotlin.properties.Delegates
import kotlin.random.Random

class LessonReviewFragment :
    BaseBindingFragment<FragmentReviewLessonBinding>(FragmentReviewLessonBinding::inflate) {

    companion object {
        private const val ARGS_REPOSITORY = "args_lessons_review_repository"

        /**
         * Bounds in milliseconds for the pause before the next lesson opens; Random.nextLong
         * excludes the upper bound, so the wait falls between 2000 and 3999 ms.
         */
        private const val NEXT_LESSON_DELAY_MIN = 2000L
        private const val NEXT_LESSON_DELAY_MAX = 4000L

        @JvmOverloads
        @JvmStatic
        fun newInstance(
            navigationItemAsset: NavigationItemAsset,
            repository: LessonReviewViewModel.RepositoryImpl =
                LessonReviewViewModel.RepositoryImpl(),
        ) = LessonReviewFragment().apply {
            arguments = bundleOf(
                "key_navigation_item_asset" to navigationItemAsset,
                ARGS_REPOSITORY to repository,
            )
        }
    }

    private lateinit var reviewAdapter: ReviewAdapter
    /**
     * The view model is created on first access, and its extras read repository, so nothing may
     * touch it before onCreate assigns repository; the first access is the observe call that comes
     * after that assignment.
     */
    private val lessonReviewViewModel: LessonReviewViewModel by viewModels(
        extrasProducer = { LessonReviewViewModel.creationExtras(repository) },
        factoryProducer = { LessonReviewViewModel.Factory }
    )
    private lateinit var repository: LessonReviewViewModel.RepositoryImpl
    /**
     * Reading this before onCreate sets it throws IllegalStateException, so the view setup depends
     * on onCreate having run first.
     */
    private var hasJustCompletedLesson: Boolean by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fresh RepositoryImpl is passed as the third argument for when the arguments hold none.
        repository = getParcelable(arguments, ARGS_REPOSITORY, LessonReviewViewModel.RepositoryImpl())

        hasJustCompletedLesson = navigationItemAsset.extraBundle
            .getBoolean("key_lesson_review_source_completed_lesson")

        reviewAdapter = ReviewAdapter(activityContext, navigationItemAsset)

        // The observer is registered before loadData so the loaded result reaches updateData, and
        // it is tied to the fragment's lifecycle rather than the view's.
        lessonReviewViewModel.data.observe(this) { data ->
            updateData(data)
        }

        lessonReviewViewModel.loadData(activityContext, navigationItemAsset.resourceId, hasJustCompletedLesson)

        // The next lesson is prefetched only after a lesson was finished, since only then can the
        // button start another one.
        if (hasJustCompletedLesson) {
            LessonHelper.fetchNextLessonAsync(activityContext)
        }
    }

    override fun onResume() {
        super.onResume()

        setToolbarTitle(navigationItemAsset.name)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.apply {
            performanceStats.setLongestStreakVisible(false)

            recyclerView.apply {
                adapter = reviewAdapter

                addItemDecoration(
                    RecyclerViewListDivider(activityContext).apply {
                        setFirstChildHasTopDivider(true)
                    }
                )
            }

            continueButtonHolder.apply {
                continueText.setText(
                    if (hasJustCompletedLesson) {
                        R.string.next_lesson
                    } else {
                        R.string.done
                    }
                )

                continueButton.apply {
                    // The button starts disabled until the view model holds data; updateData
                    // repeats this check on every emission.
                    setContinueEnabled()

                    setOnClickListener {
                        if (hasJustCompletedLesson) {
                            // One tap starts the next lesson; the button takes no second one.
                            isEnabled = false
                            activityContext.apply {
                                val loadingDialog = LoadingDialogFragment.newInstance(
                                    getString(R.string.generating_lesson),
                                    getString(R.string.analyzing_performance),
                                )
                                loadingDialog.show(this as FragmentActivity)
                                // Start the next lesson after a short random delay
                                postDelayed(
                                    {
                                        loadingDialog.cancel()
                                        // If data or its nextLessonAsset is null, no lesson
                                        // starts, yet the activity still finishes below.
                                        lessonReviewViewModel.data.value?.nextLessonAsset?.let {
                                            LessonHelper.startLesson(
                                                this,
                                                it,
                                                0
                                            )
                                        }

                                        activity?.finish()
                                    },
                                    Random.nextLong(
                                        NEXT_LESSON_DELAY_MIN,
                                        NEXT_LESSON_DELAY_MAX
                                    )
                                )
                            }
                        } else {
                            // Without a just-completed lesson, a tap simply closes the screen.
                            activity?.finish()
                        }
                    }
                }
            }
        }
    }

    private fun setContinueEnabled() {
        // The button is enabled exactly when a data value exists, whatever its contents.
        binding.continueButtonHolder.continueButton.isEnabled =
            lessonReviewViewModel.data.value != null
    }

    private fun updateData(data: LessonReviewViewModel.Data?) {
        // This runs before the null check so that a null emission disables the button.
        setContinueEnabled()

        data?.apply {
            currentLessonAsset?.apply {
                reviewAdapter.setFlashcards(flashcardAssets)

                // For example, 7 correct answers out of 10 flashcards passes 7, 10, 0 and the
                // average time.
                binding.performanceStats.startPerformanceSectionAnimations(
                    correctCount,
                    flashcardAssets.size,
                    0,
                    averageTime
                )

                val eventStringResId = if (hasJustCompletedLesson) {
                    R.string.event_completed_lesson
                } else {
                    R.string.event_reviewed_lesson
                }

                // An event is sent on every emission that carries a current lesson, with the
                // lesson's sortOrder as a string property.
                Analytics.trackEvent(
                    activityContext,
                    activityContext.getString(eventStringResId),
                    mapOf(
                        activityContext.getString(R.string.property_value) to sortOrder.toString()
                    )
                )
            }
        }
    }
}
