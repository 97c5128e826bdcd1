/*
 * Lists a reviewed lesson's flashcards, one TextView row each. setFlashcards swaps in the whole
 * list and redraws every row. Each row is filled from the review_row string with four values: the
 * question's HTML rendered as text, a correct or incorrect label, and the card's time split into
 * minutes and seconds.
 */
package com.qualadex.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.R
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.NavigationItemAsset

/**
 * A reviewed lesson's flashcards: each question with the user's result and time.
 */
class ReviewAdapter(
    private val context: Context,
    private val navigationItemAsset: NavigationItemAsset
) : RecyclerView.Adapter<ReviewAdapter.RowHolder>() {

    /**
     * Starts empty, so no rows show until setFlashcards is called.
     */
    private var flashcards: List<FlashcardAsset> = emptyList()

    fun setFlashcards(flashcards: ArrayList<FlashcardAsset>) {
        this.flashcards = flashcards
        notifyDataSetChanged()
    }

    override fun getItemCount() = flashcards.size

    /**
     * The row layout's root must be a TextView; with any other root the cast throws when the first
     * row is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(context).inflate(R.layout.item_flashcard_row, parent, false) as TextView)

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val flashcard = flashcards[position]
        // A card with no recorded answer (correct is null) gets an empty result rather than either
        // label.
        val result = when (flashcard.correct) {
            true -> context.getString(R.string.flashcard_correct)
            false -> context.getString(R.string.flashcard_incorrect)
            null -> ""
        }
        // A null question becomes an empty string, and trim drops the whitespace left around the
        // rendered HTML. The time is split with integer division and remainder: 125 seconds gives
        // 125 / 60 = 2 minutes and 125 % 60 = 5 seconds.
        holder.text.text = context.getString(R.string.review_row,
            HtmlCompat.fromHtml(flashcard.question ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT).trim(), result,
            flashcard.timeInSeconds / 60, flashcard.timeInSeconds % 60)
    }

    class RowHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
