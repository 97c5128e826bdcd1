package com.qualadex.android.fragment

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.AssetHelper
import com.qualadex.android.R
import com.qualadex.android.RateLimitHelper
import com.qualadex.android.activity.ViewPagerActivity
import com.qualadex.android.adapter.FlashcardAdapter
import com.qualadex.android.assistant.util.ScopeKeys
import com.qualadex.android.model.FlashcardAnswer
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.ui.FlashcardRecyclerViewListDivider

/**
 * A flashcard page: the question and its answers. Tapping an answer stores the user's answer and
 * the time since the page showed, then shows whether it was right and the rationale (in a test, only
 * in the test's review, its choice marked until then); an answered card takes no other answer. With
 * the daily limit reached the answer is refused. While the page shows, the assistant's scope is this
 * card.
 */
class FlashcardFragment : Fragment(R.layout.fragment_flashcard) {

    /**
     * Arguments hold only the position in the pager's asset list. The card itself is fetched from
     * the activity when the view is created.
     */
    companion object {
        private const val ARGS_POSITION = "args_position"

        @JvmStatic
        fun newInstance(position: Int) = FlashcardFragment().apply { arguments = bundleOf(ARGS_POSITION to position) }
    }

    private lateinit var flashcard: FlashcardAsset
    private lateinit var adapter: FlashcardAdapter
    private var shownAt = 0L

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws unless the host is a ViewPagerActivity and the asset at this position is a
        // FlashcardAsset.
        flashcard = (requireActivity() as ViewPagerActivity).getAsset(requireArguments().getInt(ARGS_POSITION)) as FlashcardAsset
        adapter = FlashcardAdapter(requireContext(), flashcard, ::answer)
        view.findViewById<RecyclerView>(R.id.recycler_view).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
            it.addItemDecoration(FlashcardRecyclerViewListDivider(requireContext()))
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts the answer timer each time the page resumes, so the time stored is measured
        // from the last return to the page.
        shownAt = SystemClock.elapsedRealtime()
        (activity as? ViewPagerActivity)?.updateMiraScope(ScopeKeys.getFlashcardScope(flashcard.id))
        val pager = activity as? ViewPagerActivity
        // Restores an earlier answer's display. Correctness shows outside a test and during the
        // test's review, but not while the test runs.
        flashcard.answers.firstOrNull { it.isSelected }?.let { adapter.showResult(it, pager?.isTest != true || pager.isReviewingTest) }
    }

    private fun answer(answer: FlashcardAnswer) {
        val activity = requireActivity() as ViewPagerActivity
        // With the limit on and zero questions left, nothing is saved, timed or shown.
        if (RateLimitHelper.isRateLimitEnabled(activity) && RateLimitHelper.getQuestionsLeftToday(activity) == 0) {
            activity.updateRateLimitBanner()
            activity.showMessage(R.string.rate_limit_reached)
            return
        }
        // Whole seconds, truncated: 12,800 ms since the page showed stores 12.
        val seconds = ((SystemClock.elapsedRealtime() - shownAt) / 1000).toInt()
        // The state is saved before the result is shown, so the stored answer does not depend on
        // the display.
        flashcard.flashcardState = AssetHelper.saveFlashcardState(activity, flashcard, answer.correct, seconds)
        flashcard.correct = answer.correct
        adapter.showResult(answer, !activity.isTest)
        activity.updateRateLimitBanner()
        activity.onFlashcardAnswered()
        // The test's last answer: its review has begun.
        if (activity.isReviewingTest) adapter.showResult(answer)
    }
}
