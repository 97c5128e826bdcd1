/*
 * Runs the search flow end to end: a user signs in against the server rule, opens search from the
 * dashboard's floating button, types queries, and checks the result list. The server serves the
 * start data plus one search widget. The result list reads as flat text, with each title followed
 * by its kind label, so four texts mean two results. The test then opens a found flashcard in the
 * pager, answers it, and checks through the content resolver that one answer state was stored.
 */
package com.qualadex.android.activity

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.qualadex.android.R
import com.qualadex.android.StandInServer
import com.qualadex.android.startData
import com.qualadex.android.fragment.texts
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.startProcess
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The dashboard's search button and the search screen, with the start data and a search widget.
 */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * Passes a dashboard_widgets entry with a single search widget (id 9, type "search") to
     * startData, so the home screen the test signs into carries that widget.
     */
    @get:Rule
    val server = StandInServer(startData("dashboard_widgets" to """[{"id": 9, "name": "Search", "widget_type": "search", "sort_order": 9}]"""))

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun theSearchButtonFindsAFlashcardAndATopicButNoLockedQuestionAndTheFlashcardOpensToBeAnswered() {
        startProcess(context)
        val home = signedInHome("student@example.com").get()
        home.findViewById<View>(R.id.floating_action_button).performClick()
        val search = follow(home).get()
        val query = search.findViewById<EditText>(R.id.query)
        // A lambda rather than a value, so each call re-reads the recycler's texts as they stand
        // after the latest query.
        val results = { texts(search.findViewById(R.id.recycler_view)) }

        query.setText("permanent")
        // Four texts are two results, each a title plus its kind.
        settle { results().size == 4 }
        // The topic is listed before the question.
        assertEquals(listOf("Tooth Numbering", "Topic", "How many permanent teeth does an adult have?", "Question"), results())
        query.setText("orthodontics")
        // A term that matches nothing leaves the list empty.
        settle { results().isEmpty() }
        // Both Anatomy's and Pharmacology's questions hold "which"; Pharmacology is not bought.
        query.setText("which")
        settle { results().isNotEmpty() }
        assertEquals(listOf("Which tissue attaches the tooth to the alveolar bone?", "Question"), results())

        // The query is set back so the question row is on screen again before it is tapped.
        query.setText("permanent")
        settle { results().size == 4 }
        tap(search, "How many permanent teeth does an adult have?")
        // The cast fails the test if tapping the result opened any screen other than the pager.
        val pager = follow(search).get() as ViewPagerActivity
        settle { currentPage(pager) != null }
        // "32" is the answer option tapped; the page then shows "Correct".
        tap(currentPage(pager)!!, "32")
        settle { texts(currentPage(pager)!!).contains("Correct") }
        // The single answer given leaves exactly one flashcard-state row.
        context.contentResolver.query(DatabaseContract.FlashcardStates.CONTENT_URI, arrayOf("flashcard_id"), null, null, null)!!.use {
            assertEquals(1, it.count)
        }
    }
}
