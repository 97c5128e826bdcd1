/*
 * Shows the daily questions from its view model as a row of cards. Each resume asks the view model
 * to load again. The observer swaps the adapter's items and shows the widget only while there is
 * at least one card. The adapter binds each card from its data and turns a tap into navigation to
 * that question.
 */
package com.qualadex.android.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.qualadex.android.FragmentFactory
import com.qualadex.android.Utils
import com.qualadex.android.adapter.WidgetCardAdapter
import com.qualadex.android.databinding.FragmentWidgetHorizontalCardsBinding
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.ui.StartSnapHelper
import com.qualadex.android.viewmodel.WidgetQuestionOfTheDayViewModel

/**
 * The "question_of_the_day" widget: the last seven days' questions, each with its day and date and
 * marked once answered that day; a tap opens the question to answer.
 */
class WidgetQuestionOfTheDayFragment :
    WidgetBaseFragment<FragmentWidgetHorizontalCardsBinding>(FragmentWidgetHorizontalCardsBinding::inflate) {

    companion object {
        /**
         * The destination of the navigation item a card tap builds, passed along with the
         * flashcard's id and the card's day label.
         */
        const val DESTINATION_QUESTION_OF_THE_DAY = "internal_question_of_the_day"

        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) =
            WidgetQuestionOfTheDayFragment().apply { setArguments(navigationItemAsset, dashboardWidgetAsset) }
    }

    private val questionOfTheDayViewModel: WidgetQuestionOfTheDayViewModel by viewModels(
        extrasProducer = { WidgetQuestionOfTheDayViewModel.creationExtras(WidgetQuestionOfTheDayViewModel.RepositoryImpl()) },
        factoryProducer = { WidgetQuestionOfTheDayViewModel.Factory }
    )

    /**
     * Lazy, so it is built on its first use in onViewCreated rather than when the fragment object
     * is created.
     */
    private val cardAdapter by lazy {
        WidgetCardAdapter<WidgetQuestionOfTheDayViewModel.Data.CardData>(activityContext) { card, cardData ->
            val flashcardAsset = cardData.flashcardAsset
            card.title.text = cardData.dayAndDate
            // A null question renders as empty text. trim() drops whitespace, such as trailing
            // line breaks, that the HTML conversion can leave at either end.
            card.description.text = HtmlCompat.fromHtml(flashcardAsset.question ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT).trim()
            // The check mark shows whenever the flashcard has a result, right or wrong: an
            // isCorrect of false counts as answered too.
            card.done.isVisible = flashcardAsset.isCorrect != null
            card.root.setOnClickListener {
                FragmentFactory.setFragment(
                    activityContext as Activity,
                    Utils.createNavigationItem(DESTINATION_QUESTION_OF_THE_DAY, flashcardAsset.id, cardData.dayAndDate)
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupView()
        binding.recyclerView.adapter = cardAdapter
        StartSnapHelper().attachToRecyclerView(binding.recyclerView)
        binding.root.isVisible = false
        questionOfTheDayViewModel.data.observe(viewLifecycleOwner) { data ->
            cardAdapter.items = data?.cardDataList ?: emptyList()
            binding.root.isVisible = cardAdapter.items.isNotEmpty()
        }
    }

    override fun onResume() {
        super.onResume()
        questionOfTheDayViewModel.loadData(activityContext)
    }
}
