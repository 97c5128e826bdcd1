/*
 * Lists the custom quiz builder's chosen categories and flashcard statuses as two-line rows, with
 * the label above the question count. Assigning data rebuilds the flat row list and redraws every
 * row.
 */
package com.qualadex.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.R
import com.qualadex.android.model.CustomQuizBuilderItem
import com.qualadex.android.viewmodel.CustomQuizBuilderStepThreeViewModel

/**
 * The custom quiz builder's summary: a row per chosen category, then per chosen flashcard status,
 * each with its number of questions.
 */
class CustomQuizBuilderSummaryAdapter(private val context: Context) :
    RecyclerView.Adapter<CustomQuizBuilderSummaryAdapter.ItemHolder>() {

    var data = CustomQuizBuilderStepThreeViewModel.Data()
        set(value) {
            field = value
            // Categories come first, each group's list flattened in the map's order, then the
            // statuses; for example, groups of 2 and 1 categories plus 3 statuses give 6 rows.
            items = value.categoryItems.values.flatten() + value.flashcardStatusItems
            notifyDataSetChanged()
        }

    private var items: List<CustomQuizBuilderItem> = emptyList()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        holder.label.text = item.label
        // The plural form is picked by the locale's rules for totalCount, and the same number
        // fills the format argument.
        holder.count.text = context.resources.getQuantityString(R.plurals.questions_count, item.totalCount, item.totalCount)
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(android.R.id.text1)
        val count: TextView = view.findViewById(android.R.id.text2)
    }
}
