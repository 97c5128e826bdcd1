package com.qualadex.android.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.FragmentFactory
import com.qualadex.android.LessonHelper
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.databinding.WidgetCardItemBinding
import com.qualadex.android.model.LessonAsset
import com.qualadex.android.model.WidgetLessonConfig
import com.qualadex.android.viewmodel.WidgetLessonsViewModel

/**
 * The lesson widget's lessons, each with how much of it the user has answered and marked done once
 * all; a tap starts the lesson where the user left it, or reviews a lesson that is done.
 */
class WidgetLessonsAdapter(
    private val context: Context,
    private val widgetLessonConfig: WidgetLessonConfig?
) : RecyclerView.Adapter<WidgetLessonsAdapter.LessonHolder>() {

    /**
     * Read-only access to the current data. Replace it through setData so the list redraws.
     */
    val data: WidgetLessonsViewModel.Data
        get() = lessonsData

    private var lessonsData = WidgetLessonsViewModel.Data()

    fun setData(data: WidgetLessonsViewModel.Data) {
        lessonsData = data
        notifyDataSetChanged()
    }

    override fun getItemCount() = lessonsData.lessons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LessonHolder(WidgetCardItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: LessonHolder, position: Int) {
        val lessonAsset = lessonsData.lessons[position]
        holder.binding.apply {
            title.text = lessonAsset.name
            description.text = context.getString(R.string.progress_x_of_y_answered, lessonAsset.answeredCount, lessonAsset.totalCount)
            done.isVisible = isCompleted(lessonAsset)
            // Set on every bind, since a reused holder would otherwise start the lesson it showed
            // before.
            root.setOnClickListener { start(lessonAsset) }
        }
    }

    /**
     * A lesson with no cards never counts as done, even with nothing left to answer.
     */
    private fun isCompleted(lessonAsset: LessonAsset) = lessonAsset.totalCount > 0 && lessonAsset.answeredCount >= lessonAsset.totalCount

    /**
     * Studies the lesson from its next card to answer; a lesson answered to the end opens its review.
     */
    private fun start(lessonAsset: LessonAsset) {
        // Checked first, so a finished lesson opens its review without loading its cards.
        if (isCompleted(lessonAsset)) {
            FragmentFactory.setFragment(context as Activity,
                Utils.createNavigationItem(FragmentFactory.DESTINATION_LESSON_REVIEW, lessonAsset.id, lessonAsset.name))
            return
        }
        // Cards load on the first tap only and stay on the lesson asset for later taps. The start
        // index is clamped to the last card, and to 0 when no cards load. With 3 of 5 answered it
        // starts at card 3; with 7 answered of 5 loaded, at card 4.
        if (lessonAsset.flashcardAssets.isEmpty()) {
            lessonAsset.flashcardAssets = LessonHelper.loadLessonFlashcards(context, lessonAsset.id)
        }
        // Answered cards come first, so the next card to answer is at the answered count.
        LessonHelper.startLesson(context, lessonAsset, minOf(lessonAsset.answeredCount, lessonAsset.flashcardAssets.size - 1).coerceAtLeast(0))
    }

    class LessonHolder(val binding: WidgetCardItemBinding) : RecyclerView.ViewHolder(binding.root)
}
