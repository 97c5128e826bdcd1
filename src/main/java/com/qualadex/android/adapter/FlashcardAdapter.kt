package com.qualadex.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.R
import com.qualadex.android.model.FlashcardAnswer
import com.qualadex.android.model.FlashcardAsset

/**
 * A flashcard's rows: the question, then its answers, which a tap chooses until one is chosen;
 * then whether the choice was right, and the rationale. The right answer shows green and a wrong
 * choice red; a choice whose result is not shown yet shows blue.
 */
class FlashcardAdapter(
    private val context: Context,
    private val flashcard: FlashcardAsset,
    private val onAnswer: (FlashcardAnswer) -> Unit
) : RecyclerView.Adapter<FlashcardAdapter.RowHolder>() {

    /**
     * Row 0 is the question. The answers take rows 1 to answersItemCount.
     */
    val answersItemOffset = 1
    val answersItemCount get() = flashcard.answers.size
    private var chosen: FlashcardAnswer? = null
    private var resultShown = false

    /**
     * Marks the chosen answer and, with [result], shows its result; no answer can be chosen after it.
     */
    fun showResult(answer: FlashcardAnswer, result: Boolean = true) {
        // Kept by identity for the bind. It also sets isSelected on the answer object itself.
        chosen = answer.also { it.isSelected = true }
        resultShown = result
        notifyDataSetChanged()
    }

    override fun getItemCount() =
        answersItemOffset + answersItemCount + if (!resultShown) 0 else if (flashcard.rationale.isNullOrEmpty()) 1 else 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(context).inflate(R.layout.item_flashcard_row, parent, false) as TextView)

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val row = holder.text
        // Rows are reused, so every bind resets the background, text color and click before
        // setting them.
        row.background = null
        row.setTextColor(ContextCompat.getColor(context, R.color.black))
        row.setOnClickListener(null)
        val answerIndex = position - answersItemOffset
        val chosen = chosen
        when {
            position < answersItemOffset -> row.text = html(flashcard.question)
            answerIndex < answersItemCount -> {
                val answer = flashcard.answers[answerIndex]
                row.text = html(answer.rawContent)
                if (chosen == null) {
                    // Answers take taps only until a choice is made, even if its result is not
                    // shown yet.
                    row.setOnClickListener { onAnswer(answer) }
                } else if (answer === chosen || resultShown && answer.correct) {
                    row.setBackgroundResource(if (!resultShown) R.color.mastery_blue_500
                        else if (answer.correct) R.color.mastery_green else R.color.red_dot)
                    row.setTextColor(ContextCompat.getColor(context, R.color.widget_card_background))
                }
            }
            position == answersItemOffset + answersItemCount -> {
                // This row exists only once resultShown is true, which only showResult sets, and
                // it sets chosen as well.
                row.setText(if (chosen!!.correct) R.string.flashcard_correct else R.string.flashcard_incorrect)
                row.setTextColor(ContextCompat.getColor(context, if (chosen.correct) R.color.mastery_green else R.color.red_dot))
            }
            else -> row.text = html(flashcard.rationale)
        }
    }

    /**
     * Null shows as empty. trim drops trailing whitespace, such as the newlines fromHtml leaves
     * after a paragraph.
     */
    private fun html(text: String?) = HtmlCompat.fromHtml(text ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT).trim()

    class RowHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
