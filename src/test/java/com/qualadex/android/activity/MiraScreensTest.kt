/*
 * Exercises the assistant panel on the home screen: asking, suggestions, ratings, retries,
 * cancelling, thread history, in-app messages, the flashcard context and actionable messages. The
 * server rule serves ASSISTANT_CONTENT with extra entries added ahead of users: a Home item, two
 * widgets, a question of the day dated today on flashcard 21, and a Quiz me shortcut event.
 * openPanel signs in, syncs, reaches HomeActivity through the splash screen and opens the panel
 * before every test, so each test starts with the welcome thread on screen. The row helpers read
 * the panel's RecyclerView children as they are laid out at the moment of the call.
 */
package com.qualadex.android.activity

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.textfield.TextInputLayout
import com.qualadex.android.R
import com.qualadex.android.StandInServer
import com.qualadex.android.UserHelper
import com.qualadex.android.Utils
import com.qualadex.android.assistant.ASSISTANT_CONTENT
import com.qualadex.android.assistant.adapter.MessageAdapter
import com.qualadex.android.assistant.adapter.ThreadAdapter
import com.qualadex.android.fragment.texts
import com.qualadex.android.network.NetworkClient
import com.qualadex.android.startProcess
import com.qualadex.android.sync.SyncUtils
import com.qualadex.android.assistant.database.MiraRepository
import com.qualadex.android.assistant.database.model.MessageData
import com.qualadex.android.assistant.database.model.MessageStatus
import com.qualadex.android.assistant.database.model.MessageType
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The assistant's panel as the user reaches it: from the home screen after sign-in, with the stand-in
 * answering.
 */
@RunWith(RobolectricTestRunner::class)
class MiraScreensTest {

    /**
     * The start of today in ISO 8601, computed the way the question of the day is, so the served
     * question_of_the_days entry falls on the current day.
     */
    private val today = Utils.formatCalendarAsISO8601(
        Utils.getQuestionOfTheDayCalendar(true).also { Utils.setQuestionOfTheDayCalendarToStartOfDay(it) }, true, true)

    @get:Rule
    val server = StandInServer(ASSISTANT_CONTENT.replace("\"users\":", """"navigation_items": [{"id": 1, "name": "Home",
        "navigation_destination": "home", "navigation_group_id": 1}],
        "dashboard_widgets": [{"id": 1, "name": "Welcome", "widget_type": "social_proof", "config": "{\"text\": \"Study on\"}"},
          {"id": 2, "name": "Daily", "widget_type": "question_of_the_day"}],
        "flashcards": [{"id": 21, "question": "What covers the crown?", "answers": [{"raw_content": "Enamel", "correct": true}]}],
        "question_of_the_days": [{"id": 1, "flashcard_id": 21, "date": "$today"}],
        "ai_events": [{"id": 1, "event_type": "front_end_user_event", "enabled": true, "visible": true, "free_user": true, "paid_user": true},
          {"id": 5, "event_type": "shortcut_event", "event_name": "Quiz me", "context": "home", "enabled": true, "visible": true,
           "free_user": true, "paid_user": true, "user_prompt": "Quiz me on molars"}],
        "users":"""))

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var controller: ActivityController<HomeActivity>
    /**
     * A getter, so each use reads the controller; it throws if read before openPanel sets it.
     */
    private val home get() = controller.get()

    private fun panel(): View = home.findViewById(R.id.mira_container)

    private fun messages(): RecyclerView = panel().findViewById(R.id.recycler_view)

    /**
     * Types into the input and clicks the text field's end icon, which sends the question. The
     * cancelling test clicks the same icon to cancel.
     */
    private fun ask(question: String) {
        panel().findViewById<TextView>(R.id.chat_input_text).text = question
        panel().findViewById<TextInputLayout>(R.id.chat_input_layout)
            .findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
    }

    /** The suggestion chips of the answers on screen. */
    private fun suggestions(): List<TextView> = (0 until messages().childCount).flatMap { row ->
        val chips = messages().getChildAt(row).findViewById<ViewGroup>(R.id.suggestions_container)
        (0 until (chips?.childCount ?: 0)).map { chips.getChildAt(it) as TextView }.filter { it.isShown }
    }

    @Before
    fun openPanel() {
        startProcess(context)
        UserHelper.signIn(context, "ana@example.com", "secret")
        // Content is synced before the splash screen starts.
        SyncUtils.sync(context)
        controller = homeController(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        home.findViewById<View>(R.id.dashboard_icon_mira).performClick()
        // The panel counts as ready once it is visible and its list holds at least one item, the
        // welcome message.
        settle { home.findViewById<View>(R.id.mira_holder).visibility == View.VISIBLE && (messages().adapter?.itemCount ?: 0) > 0 }
    }

    @Test
    fun aQuestionGetsTheStandInsAnswerWithSuggestionsThatCanBeAskedAndRated() {
        val welcome = messages().adapter!!.itemCount
        // An empty question is not sent, so the item count stays as it was.
        ask("")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(welcome, messages().adapter!!.itemCount)
        ask("What is a molar?")
        settle { texts(messages()).any { it.startsWith("What is a molar") } }
        settle { suggestions().isNotEmpty() }
        // The question and its answer add two items.
        assertEquals(welcome + 2, messages().adapter!!.itemCount)
        val suggestion = suggestions().first().text.toString()
        // Going by the pattern the history test asserts, suggestions read Explain <question> in
        // more detail. A suggestion's own reply therefore offers chips starting Explain Explain.
        suggestions().first().performClick()
        // The reply to it has suggestions of its own, so no request outlives the test.
        settle { texts(messages()).contains(suggestion) && suggestions().any { it.text.startsWith("Explain Explain") } }

        fun thumbsUp() = lastRow().findViewById<View>(R.id.thumbs_up_button)
        thumbsUp().performClick()
        settle { thumbsUp().isSelected }
        // A second click clears the rating. The sleep lets any work from the click finish before
        // the check.
        thumbsUp().performClick()
        Thread.sleep(200)
        settle()
        assertEquals(false, thumbsUp().isSelected)
    }

    /**
     * Answer rows are recognised by a thumbs-up button or, after a failure, a retry button; the
     * last such row on screen is the newest reply.
     */
    private fun lastRow(): View = (0 until messages().childCount).map { messages().getChildAt(it) }
        .last { it.findViewById<View>(R.id.thumbs_up_button) != null || it.findViewById<View>(R.id.retry_button) != null }

    @Test
    fun aLongThreadStaysWhereTheUserScrollsIt() {
        // The welcome message's thread, so the 30 questions land in the thread on screen.
        val thread = (messages().adapter as MessageAdapter).currentList.first().thread_id
        runBlocking {
            repeat(30) { MiraRepository(context).insertMessageAndUpdateThread(MessageData(thread_id = thread, type = MessageType.USER, content = "Question $it")) }
        }
        val rows = messages().layoutManager as LinearLayoutManager
        settle { texts(messages()).contains("Question 29") }
        // Rows of the user's questions report rendering when bound, as the list scrolls up.
        messages().scrollToPosition(5)
        Thread.sleep(200)
        settle()
        // The list must stay at position 5 rather than jump when the rows bind.
        assertEquals(5, rows.findFirstVisibleItemPosition())
    }

    @Test
    fun aFailedQuestionCanBeRetriedOnceTheServerIsBack() {
        // With the server down, the question fails and its row offers retry.
        server.stop()
        ask("What is enamel?")
        settle { lastRow().findViewById<View>(R.id.retry_button)?.isShown == true }
        server.start()
        lastRow().findViewById<View>(R.id.retry_button).performClick()
        settle { suggestions().isNotEmpty() }
        // After the retry succeeds, no row still shows the error text.
        assertTrue(texts(messages()).none { it == home.getString(R.string.something_went_wrong) })
    }

    @Test
    fun cancellingWhileLoadingRemovesTheQuestionAndItsLoadingRow() {
        val welcome = messages().adapter!!.itemCount
        // A server that takes the request and never answers keeps the question loading.
        ServerSocket(0).use { silent ->
            System.setProperty(NetworkClient.SERVER_PROPERTY, "http://127.0.0.1:${silent.localPort}")
            ask("What is dentin?")
            // Two rows are added: the question and its loading row.
            settle { messages().adapter!!.itemCount == welcome + 2 }
            panel().findViewById<TextInputLayout>(R.id.chat_input_layout)
                .findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
            // Cancelling removes both rows, leaving the count where it started.
            settle { messages().adapter!!.itemCount == welcome }
        }
    }

    @Test
    fun historyStartsSortsSelectsAndDeletesThreadsAndNewThreadsOfferShortcuts() {
        // A posted, unviewed assistant reply in a second thread gives the history two threads, one
        // of them unread.
        val unread = runBlocking { postedMessage("Your weekly summary") }
        panel().findViewById<View>(R.id.action_history).performClick()
        val history = home.findViewById<View>(R.id.mira_history_container)
        fun threads(): RecyclerView? = history.findViewById(R.id.recycler_view)
        fun listed() = (threads()?.adapter as? ThreadAdapter)?.currentList.orEmpty()
        fun row(id: Long): View {
            // A frame passes first, so the rows are bound for the list as it now stands. The row is
            // found by the name it shows, as a row's position lags behind the list while it moves.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            val name = listed().first { it.thread.id == id }.thread.name
            return (0 until threads()!!.childCount).map { threads()!!.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.title).text == name }
        }
        // The two threads are the welcome thread and event_2.
        settle { history.isShown && threads()?.childCount == 2 }
        // Only the thread with a reply not yet viewed has its dot.
        val welcome = listed().first { it.thread.id != unread }.thread.id
        assertEquals(listOf(true, false), listOf(unread, welcome).map { row(it).findViewById<View>(R.id.unread_dot).isShown })
        history.findViewById<View>(R.id.new_thread_button).performClick()
        // New thread closes the history and offers only the home-context shortcut, Quiz me, from
        // event 5.
        settle { !history.isShown && texts(panel().findViewById(R.id.shortcuts_container)) == listOf("Quiz me") }

        // Tapping the shortcut asks its event's user_prompt.
        panel().findViewById<ViewGroup>(R.id.shortcuts_container).getChildAt(0).performClick()
        // The answer is to the event's question, which the stand-in quotes.
        settle { suggestions().any { it.text == "Explain Quiz me on molars in more detail" } }

        panel().findViewById<View>(R.id.action_history).performClick()
        // There are now three threads, and only the open one is marked selected.
        settle { history.isShown && threads()?.childCount == 3 && listed().count { it.isSelected } == 1 }
        val newestFirst = listed().map { it.thread.id }
        history.findViewById<View>(R.id.sort_toggle).performClick()
        // The sort toggle reverses the order read just before.
        settle { listed().map { it.thread.id } == newestFirst.reversed() && threads()?.childCount == 3 }

        // Selecting a thread that is not open shows it; deleting one leaves the others.
        row(welcome).performClick()
        settle { !history.isShown }
        // The welcome thread is back on screen, with none of the new thread's suggestions or Quiz
        // me text.
        settle { suggestions().isEmpty() && texts(messages()).none { it == "Quiz me" } }
        panel().findViewById<View>(R.id.action_history).performClick()
        settle { history.isShown && threads()?.childCount == 3 }
        // Deleting the event_2 thread leaves two.
        row(unread).findViewById<View>(R.id.delete_button).performClick()
        settle { threads()!!.childCount == 2 && listed().none { it.thread.id == unread } }
        home.onBackPressedDispatcher.onBackPressed()
        settle { !history.isShown }
        // Back closes the history but leaves the panel open.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.mira_holder).visibility)
    }

    /** Stores an assistant reply not yet viewed in the event_2 thread, as the assistant's worker does; returns the thread. */
    private suspend fun postedMessage(title: String, inApp: Boolean = false, action: String? = null): Long {
        val repository = MiraRepository(context)
        val thread = repository.getOrCreateThreadForScope("event_2")
        repository.insertMessageAndUpdateThread(MessageData(thread_id = thread.id, type = MessageType.ASSISTANT,
            title = title, content = "<p>Keep going</p>", show_in_app_message = inApp, status = MessageStatus.POSTED, action = action))
        return thread.id
    }

    @Test
    fun anInAppMessageShowsItsDialogOnceAndOpensThePanelAtItsMessage() {
        home.onBackPressedDispatcher.onBackPressed()
        settle { home.findViewById<View>(R.id.mira_holder).visibility == View.GONE }
        runBlocking { postedMessage("Great work on lesson 3", inApp = true) }
        controller.pause().resume()
        // Resuming raises the in-app message as a dialog showing its title.
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(texts(dialog.window!!.decorView).contains("Great work on lesson 3"))
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming opens the panel at the message: an answer row with rating buttons and no
        // suggestion chips.
        settle { home.findViewById<View>(R.id.mira_holder).visibility == View.VISIBLE && lastRowOrNull() != null && suggestions().isEmpty() }

        // Dialogs shown so far are forgotten, so a null below means the second resume raised no
        // new dialog.
        ShadowDialog.reset()
        controller.pause().resume()
        Thread.sleep(200)
        settle()
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    /**
     * Like lastRow, but it matches only rows with a thumbs-up and gives null when none are laid
     * out yet.
     */
    private fun lastRowOrNull(): View? = (0 until messages().childCount).map { messages().getChildAt(it) }
        .lastOrNull { it.findViewById<View>(R.id.thumbs_up_button) != null }

    @Test
    fun onAFlashcardThePanelIsAboutThatCard() {
        home.onBackPressedDispatcher.onBackPressed()
        settle { home.findViewById<View>(R.id.mira_holder).visibility == View.GONE }
        // The question of the day widget shows flashcard 21's question, and tapping it opens the
        // pager.
        tap(home, "What covers the crown?")
        val pager = follow(home).get()
        settle { texts(pager.findViewById(R.id.view_pager)).contains("Enamel") }
        // Opens the panel from the pager by the Mira label's text.
        tap(pager, home.getString(R.string.dashboard_mira))
        val messages = pager.findViewById<View>(R.id.mira_container).findViewById<RecyclerView>(R.id.recycler_view)
        // The panel's list holds only the card's question.
        settle { pager.findViewById<View>(R.id.mira_holder).isShown && texts(messages) == listOf("What covers the crown?") }
    }

    @Test
    fun anActionableMessageOpensItsDestinationOnce() {
        // The action links to the question of the day on flashcard 21, and the pager opens with no
        // tap.
        runBlocking { postedMessage("Try today's question", action = "qualadex://navigation?destination=internal_question_of_the_day&resource_id=21") }
        val pager = follow(home).get()
        settle { texts(pager.findViewById(R.id.view_pager)).contains("What covers the crown?") }
        controller.pause().resume()
        Thread.sleep(200)
        settle()
        // Resuming again starts nothing more, so the destination opens only once.
        assertEquals(null, shadowOf(home).peekNextStartedActivity())
    }
}
