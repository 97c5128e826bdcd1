/*
 * Turns a flashcard and the user's answer state into plain-text descriptions, and collects the web
 * image URLs found in the card's HTML along with a note on where each image came from. build walks
 * the card's parts in a fixed order and appends text to one StringBuilder, while every helper adds
 * to the same shared image list, so the images come out in the same order as the text. Asset tray
 * tabs and their topics are loaded through AssetHelper only when the card has a nonzero grouping
 * id. buildStateDescription starts with the question-type intro from aiDescriptionForType, then
 * adds a sentence for that type, then a grading sentence.
 */
package com.qualadex.android.assistant

import android.content.Context
import com.qualadex.android.AssetHelper
import com.qualadex.android.model.AssetAssociable
import com.qualadex.android.model.AttachmentAsset
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.FlashcardState
import com.qualadex.android.model.TopicAsset

/**
 * Has no fields, so calls share no state; each build call creates its own builder and image list.
 */
object FlashcardContextBuilder {

    /**
     * Pairs an image URL with a sentence that says which part of the card the image belongs to.
     */
    data class InputImage(val imageURL: String, val message: String)

    /**
     * flashcardStateDescription is empty when build gets a null state; imageUrls lists images in
     * the order they appear in the description.
     */
    data class FlashcardContextResult(
        val flashcardDescription: String,
        val flashcardStateDescription: String,
        val imageUrls: List<InputImage>
    )

    /**
     * Output order is scenario box, question, answers, rationale fields, exhibit topics,
     * associables, then asset tray topics. With includeRationale false, which is the default, all
     * rationale, exam tip and key takeaway text is left out, along with any images inside it.
     */
    fun build(
        context: Context,
        flashcard: FlashcardAsset,
        state: FlashcardState?,
        includeRationale: Boolean = false
    ): FlashcardContextResult {
        /**
         * The description always starts with a newline, even when the card adds nothing else.
         */
        val flashcardDescription = StringBuilder("\n")
        val imageUrls = mutableListOf<InputImage>()

        flashcard.scenarioBox?.let {
            flashcardDescription.append(buildTopicDescription(it, imageUrls, "scenario box")).append("\n")
        }

        /**
         * Local helper that closes over the builder and the image list. Null or blank text is
         * skipped entirely, so it adds no label line and no images. For example, question HTML
         * with one img tag whose src is an https URL adds the line "Question: <html>" and one
         * InputImage with the message "This image is part of the Question."
         */
        fun appendWithImages(label: String, text: String?) {
            text?.takeIf { it.isNotBlank() }?.let {
                flashcardDescription.append("$label: $it\n")
                imageUrls.addAll(it.extractImageUrls().map { url -> InputImage(url, "This image is part of the $label.") })
            }
        }

        appendWithImages("Question", flashcard.question)

        /**
         * When includeRationale is true, each answer's rationale comes right after that answer, so
         * choices and rationales alternate instead of being grouped.
         */
        for (answer in flashcard.answers) {
            appendWithImages("Answer Choice", answer.rawContent)

            if (includeRationale) {
                appendWithImages("Answer Choice Rationale", answer.rawRationale)
            }
        }

        /**
         * Card-level explanation fields come after all answer choices.
         */
        if (includeRationale) {
            appendWithImages("Rationale", flashcard.rationale)
            appendWithImages("Exam Tip", flashcard.examTip)
            appendWithImages("Key Takeaway", flashcard.keyTakeaway)
        }

        for (topic in flashcard.exhibitTopics) {
            flashcardDescription.append(buildTopicDescription(topic, imageUrls, "exhibit topic")).append("\n")
        }

        for (assoc in flashcard.assetAssociables) {
            flashcardDescription.append(buildAssociableDescription(assoc, imageUrls)).append("\n")
        }

        /**
         * Zero means the card has no asset tray, and then nothing is loaded. A tab name is written
         * as a bare header line above that tab's topics, and a blank name is dropped.
         */
        if (flashcard.assetTrayQuestionGroupingId != 0) {
            for (grouping in AssetHelper.loadAssetTrayTabs(context, flashcard.assetTrayQuestionGroupingId)) {
                grouping.name?.takeIf { it.isNotBlank() }?.let { flashcardDescription.append("$it\n") }
                for (topic in AssetHelper.loadTopicsForGroupingId(context, grouping.id)) {
                    flashcardDescription.append(buildTopicDescription(topic, imageUrls, "asset tray")).append("\n")
                }
            }
        }

        /**
         * A null state skips the whole state description, including the type intro and the grading
         * sentence.
         */
        val stateDescription = if (state == null) "" else buildStateDescription(flashcard, state)

        return FlashcardContextResult(
            flashcardDescription = flashcardDescription.toString(),
            flashcardStateDescription = stateDescription,
            imageUrls = imageUrls
        )
    }

    /** Collects the http(s) `src` URLs of all `<img>` tags in this HTML text. */
    fun String.extractImageUrls(): List<String> {
        // Matches img tags in any letter case, with src quoted in single or double quotes; group 1
        // holds the URL. Only absolute http or https URLs are kept. A tag like <IMG SRC="/a.png">
        // matches but is dropped because its path is relative. The Regex is compiled again on
        // every call.
        return Regex("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>", RegexOption.IGNORE_CASE)
            .findAll(this)
            .mapNotNull { matchResult ->
                val value = matchResult.groups[1]?.value
                if (value != null && (value.startsWith("http://") || value.startsWith("https://"))) value else null
            }
            .toList()
    }

    /**
     * Recursive and depth-first: the title, then the content, then each subtopic with the same
     * label, so nested images get messages such as "exhibit topic content". Each subtopic's text
     * is followed by an extra newline.
     */
    private fun buildTopicDescription(asset: TopicAsset, imageUrls: MutableList<InputImage>, label: String): String {
        val sb = StringBuilder()
        asset.title?.takeIf { it.isNotBlank() }?.let {
            sb.append("$it\n")
            imageUrls.addAll(it.extractImageUrls().map { url -> InputImage(url, "This image is part of the $label title.") })
        }
        asset.content?.takeIf { it.isNotBlank() }?.let {
            sb.append("$it\n")
            imageUrls.addAll(it.extractImageUrls().map { url -> InputImage(url, "This image is part of the $label content.") })
        }
        asset.subTopics?.forEach {
            sb.append(buildTopicDescription(it, imageUrls, label)).append("\n")
        }
        return sb.toString()
    }

    /**
     * An associable that is neither a TopicAsset nor an AttachmentAsset gives an empty string, yet
     * build still adds a newline for it. The attachment URL is written as text. It becomes an
     * image only if it ends exactly in lowercase ".png" or ".jpg", and unlike extractImageUrls,
     * its http or https prefix is not checked.
     */
    private fun buildAssociableDescription(assoc: AssetAssociable, imageUrls: MutableList<InputImage>): String {
        val topic = assoc as? TopicAsset
        val attachment = assoc as? AttachmentAsset
        val sb = StringBuilder()
        topic?.let { sb.append(buildTopicDescription(it, imageUrls, "association")) }
        attachment?.url?.takeIf { it.isNotBlank() }?.let {
            sb.append("$it\n")
            if (it.endsWith(".png") || it.endsWith(".jpg")) {
                imageUrls.add(InputImage(it, "This image is part of an attachment."))
            }
        }
        return sb.toString()
    }

    /**
     * Selection and correctness are read from the flashcard's answers (isSelected, correct). The
     * state supplies only the hotspot and numeric entry data and the overall grade.
     */
    private fun buildStateDescription(flashcard: FlashcardAsset, state: FlashcardState): String {
        val questionType = flashcard.questionType
        val answers = flashcard.answers
        val selected = answers.filter { it.isSelected }
        // Answers marked correct but with null rawContent are dropped, so correct can be empty
        // even when some answer is marked correct.
        val correct = answers.filter { it.correct }.mapNotNull { it.rawContent }

        // The type intro comes first, and every branch below appends right after it.
        val sb = StringBuilder().apply {
            append(aiDescriptionForType(questionType))
        }

        // Used by both SATA types. The sentence uses "option" or "options" depending on how many
        // were selected, and the correct answers are joined with ", ".
        fun appendMultiSelect() {
            val selectedList = selected.mapNotNull { it.rawContent }
            if (selectedList.isEmpty()) {
                sb.append("User did not select any options. For this question, more than one answer may be correct.")
            } else {
                sb.append("User selected the following option${if (selectedList.size > 1) "s" else ""} (note: more than one option may be selected and the correct response may require one or more options to be selected): ${selectedList.joinToString()}.")
            }
            if (correct.isNotEmpty()) {
                sb.append(" The correct answer(s): ${correct.joinToString()}.")
            }
        }

        fun appendSingleSelect() {
            val selectedList = selected.mapNotNull { it.rawContent }
            val selectedText = selectedList.joinToString()

            // Several selected answers are joined with ", ". No selection gives "User selected: No
            // selection."
            sb.append("User selected: ${selectedText.ifBlank { "No selection" }}.")

            if (correct.isNotEmpty()) {
                sb.append(" The correct answer: ${correct.joinToString()}.")
            }
        }

        // Matches the exact questionType strings. Any type not listed, including "Multiple
        // Choice", "Highlight" and "Date Picker", falls back to the single-select wording.
        when (questionType) {
            "Hotspot" -> {
                val hotspot = state.rawAnswerDataAsHotspotEntry
                val x = hotspot.x
                val y = hotspot.y
                // The point (0, 0) counts as no selection, so a tap at exactly the origin is
                // reported as not selected.
                if (x == 0 && y == 0) {
                    sb.append("User did not select a location on the image.")
                } else {
                    sb.append("User tapped at the location (x: $x, y: $y).")
                }
            }
            "Numeric Entry" -> {
                val numeric = state.rawAnswerDataAsNumericEntry.numeric
                // A null numeric value prints "No number entered". The correct answer still comes
                // from the answers' rawContent.
                sb.append("User entered: ${numeric ?: "No number entered"}.")
                if (correct.isNotEmpty()) {
                    sb.append(" The correct answer: ${correct.joinToString()}.")
                }
            }
            "Fractional Numeric Entry" -> {
                val entry = state.rawAnswerDataAsNumericEntry
                val numerator = entry.numerator
                val denominator = entry.denominator
                // The fraction counts as incomplete if either part is null or blank. Nothing about
                // the correct answer is added for this type.
                if (numerator.isNullOrBlank() || denominator.isNullOrBlank()) {
                    sb.append("User did not enter a complete fraction.")
                } else {
                    sb.append("User entered the fraction $numerator/$denominator.")
                }
            }
            "Matrix Grid" -> {
                // A checkbox at index i is labeled with header i+1, so header 0 is never used as
                // an option label. For example, with headers ["", "A", "B"] and a row [false,
                // true], the label is "B". If there is no header at i+1, the label is "Option
                // i+1".
                val options = flashcard.columnHeaders
                // A row is left out if its content is null, its selection list is null, or none of
                // its boxes is checked.
                val rowSummaries = answers.mapNotNull { answer ->
                    val rowText = answer.rawContent ?: return@mapNotNull null
                    val selectedPerRow = answer.matrixGridSelected ?: return@mapNotNull null
                    val selectedLabels = selectedPerRow.mapIndexedNotNull { index, isChecked ->
                        if (isChecked) options?.getOrNull(index + 1) ?: "Option ${index + 1}" else null
                    }
                    if (selectedLabels.isNotEmpty()) {
                        "For \"$rowText\": user selected ${selectedLabels.joinToString()}"
                    } else null
                }

                if (rowSummaries.isEmpty()) {
                    sb.append("User did not select any options in the grid.")
                } else {
                    sb.append(rowSummaries.joinToString("; ") + ".")
                }
            }
            "Blank Text Completion" -> {
                // Each sortOrder value is one blank, and groupBy keeps the order in which groups
                // first appear. Every answer here needs a non-null sortOrder because of the !!.
                // For example, sortOrder 0 prints as "Blank 1".
                val grouped = answers.groupBy { it.sortOrder }
                val blankDescriptions = grouped.entries.map { (sortOrder, rows) ->
                    val selectedText = rows.firstOrNull { it.isSelected }?.rawContent ?: "No response"
                    val correctText = rows.filter { it.correct }.mapNotNull { it.rawContent }
                    val correctNote = if (correctText.isNotEmpty()) " (Correct: ${correctText.joinToString()})" else ""
                    "Blank ${sortOrder!! + 1}: \"$selectedText\"$correctNote"
                }
                sb.append(if (blankDescriptions.isEmpty()) "User did not fill in any blanks." else "User filled in: ${blankDescriptions.joinToString("; ")}.")
            }
            "Cloze / Dropdown" -> {
                // Each dropDownIdentifier is one blank. Sorting is by the identifier string, so
                // "10" sorts before "2". Blank numbers come from the sorted position, not from the
                // identifier itself.
                val grouped = answers.groupBy { it.dropDownIdentifier }
                if (grouped.isEmpty()) {
                    sb.append("User did not complete the cloze.")
                } else {
                    val descriptions = grouped.entries.sortedBy { it.key }.mapIndexed { index, (_, choices) ->
                        val options = choices.mapNotNull { it.rawContent }.joinToString()
                        val userChoice = choices.firstOrNull { it.isSelected }?.rawContent ?: "(no selection)"
                        "For Blank ${index + 1}, possible choices were: $options. User selected: $userChoice."
                    }
                    // Each blank's sentence is followed by a space, so the text ends with a
                    // trailing space before the grading sentence.
                    descriptions.forEach { sb.append(it).append(" ") }
                }
            }
            "Ordered Response" -> {
                // Only selected answers are in the user's order, kept as the user arranged them.
                // The correct order is taken from every answer's sortOrder.
                val userOrder = selected.mapNotNull { it.rawContent }

                // sortedBy is stable, so answers with the same sortOrder keep their list order.
                // Answers with a null sortOrder come first.
                val correctOrder = answers.sortedBy { it.sortOrder }
                    .mapNotNull { it.rawContent }

                if (userOrder.isEmpty()) {
                    sb.append("User did not arrange any options. For this question type, the user is required to order the available options according to what they believe is correct.")
                } else {
                    sb.append("User arranged the options in this order: ${userOrder.joinToString()}. ")
                    if (correctOrder.isNotEmpty()) {
                        sb.append("The correct order for this question is: ${correctOrder.joinToString()}. ")
                    } else {
                        sb.append(" (The correct order was not available for comparison.) ")
                    }
                    sb.append("This question requires the user to place all options in the correct order based on the scenario presented.")
                }
            }
            "Drag and Drop" -> {
                // columnHeaders must not be null for this type. The first header names the source
                // column and the last names the target column, so with a single header both names
                // are the same.
                val headers = flashcard.columnHeaders!!
                val leftColumnTitle = headers.firstOrNull() ?: "Left Column"
                val rightColumnTitle = headers.lastOrNull() ?: "Right Column"

                // Every answer is in exactly one column: selected answers count as moved,
                // unselected ones as remaining.
                val unselectedLabels = answers.filter { !it.isSelected }.mapNotNull { it.rawContent }
                val dropped = selected.mapNotNull { it.rawContent }

                val movedSummary = if (dropped.isNotEmpty()) {
                    "User dragged the following item${if (dropped.size > 1) "s" else ""} from the $leftColumnTitle column to the $rightColumnTitle column: ${dropped.joinToString()}."
                } else {
                    "No items were moved to the $rightColumnTitle column."
                }

                val remainingSummary = if (unselectedLabels.isNotEmpty()) {
                    "The following item${if (unselectedLabels.size > 1) "s" else ""} remained in the $leftColumnTitle column: ${unselectedLabels.joinToString()}."
                } else {
                    "No items remained in the $leftColumnTitle column."
                }

                sb.append(movedSummary).append(" ").append(remainingSummary)
            }
            "Bowtie" -> {
                // Identifiers "1", "2" and "3" mean actions, conditions and parameters. Selected
                // answers with any other identifier do not appear in the text.
                val actions = selected.filter { it.dropDownIdentifier == "1" }.mapNotNull { it.rawContent }
                val conditions = selected.filter { it.dropDownIdentifier == "2" }.mapNotNull { it.rawContent }
                val parameters = selected.filter { it.dropDownIdentifier == "3" }.mapNotNull { it.rawContent }

                sb.append("User chose ")

                // An empty group is written as its placeholder, for example "No actions", so all
                // three parts always appear.
                sb.append("actions: ${actions.ifEmpty { listOf("No actions") }.joinToString()}; ")
                sb.append("conditions: ${conditions.ifEmpty { listOf("No conditions") }.joinToString()}; ")
                sb.append("parameters: ${parameters.ifEmpty { listOf("No parameters") }.joinToString()}. ")
            }
            "SATA", "Single Correct SATA" -> {
                // Both SATA types share the multi-select wording. They differ only in the intro
                // text.
                appendMultiSelect()
            }
            else -> {
                appendSingleSelect()
            }
        }

        // true reads as correct, false as incorrect, and null as not yet graded.
        sb.append(
            when (state.correct) {
                true -> " The response was correct."
                false -> " The response was incorrect."
                else -> " The response has not been graded."
            }
        )

        return sb.toString()
    }

    /**
     * Gives the intro sentence for a question type. Any other type string gives an empty string,
     * so the state description then starts directly with the answer sentence. Each branch returns
     * straight away from inside the when expression.
     */
    private fun aiDescriptionForType(type: String): String {
        return when (type) {
            "Multiple Choice" -> {
                return "This is a standard multiple choice question, requiring the user to select only one correct answer. "
            }
            "Single Correct SATA" -> {
                return "This is a single correct SATA (Select All That Apply) question. Only one answer is correct, but the user may select multiple options. The question does not state that only one answer is correct. No partial credit is given— the user must select the correct option and avoid selecting any incorrect options to receive credit."
            }
            "SATA" -> {
                return "This is a SATA (Select All That Apply) question. More than one answer may be correct, and the user may select multiple options. No partial credit is given— the user must select all of the correct options and none of the incorrect options to receive credit."
            }
            "Matrix Grid" -> {
                return "This is a matrix grid question. The user must review each row and select the appropriate options for each column. Each row typically represents a scenario, finding, or statement, and each column represents a possible choice or classification. Some questions may require selecting all that apply per row, while others may limit the user to a single selection per row, according to the question instructions. "
            }
            "Blank Text Completion" -> {
                return "This is a blank text completion question. For each blank, the user must select one option from a list of provided menu choices. "
            }
            "Hotspot" -> {
                return "This is a hotspot question, which requires the user to tap or click on a specific area of an image or diagram that represents their answer. "
            }
            "Numeric Entry" -> {
                return "This is a numeric entry question. The user must enter a numeric value as their answer. "
            }
            "Fractional Numeric Entry" -> {
                return "This is a fractional numeric entry question, which requires the user to enter a numerator and denominator to form a fraction. "
            }
            "Flipcard" -> {
                return "This is a flip card question. The user is presented with a term, definition, question, or image on the front side of the card. The user must flip the card over to reveal a definition, term, or image on the back side of the card that meets the criterion given on the front. The user does not select any options, the user only flips the card back and forth."
            }
            "Highlight" -> {
                return "This is a highlight question. The user is presented with a passage and must highlight (select) one or more relevant words, phrases, or sections that best answer the question or meet the given criterion. "
            }
            "Drag and Drop" -> {
                return "This is a drag and drop question. The user must move one or more items from one column to another to indicate their choices. "
            }
            "Bowtie" -> {
                return "This is a bowtie-style question, which requires the user to select one or more Actions, one Condition, and one or more Parameters to correctly address the scenario presented. Bowtie questions test the user's ability to combine appropriate actions, a relevant condition, and necessary parameters in a clinical or procedural context. "
            }
            "Ordered Response" -> {
                return "This is an ordered response question. The user is required to arrange a list of options into the correct order, based on the scenario presented. "
            }
            "Cloze / Dropdown" -> {
                return "This is a cloze (dropdown) question, where the user is presented with a sentence or passage containing one or more blanks. For each blank, the user must select the most appropriate answer from a dropdown list of options. This tests the ability to apply knowledge in context and accurately complete information based on the scenario or passage provided. "
            }
            "Date Picker" -> {
                return "This is a date picker question. The user is presented with a date field and must select a date that best answers the question or meets the given criterion. "
            }
            else -> {
                return ""
            }
        }
    }


}
