/*
 * Runs the assistant end to end under Robolectric. Before each test, the process starts fresh, the
 * StandInServer rule serves ASSISTANT_CONTENT, the user signs in and the content syncs. The tests
 * then drive Mira and MessageViewModel and read the stored messages back through MiraRepository.
 * Messages are looked up by scope key ("home", "chat", "event_2"): first the newest thread for
 * that scope, then that thread's message LiveData. Background work is waited on with await, which
 * idles the main looper between polls. The rate-limit test writes the call history into shared
 * preferences before each ask, so the limit check sees known timestamps.
 */
package com.qualadex.android.assistant

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.qualadex.android.StandInServer
import com.qualadex.android.assistant.database.MiraRepository
import com.qualadex.android.assistant.database.model.MessageData
import com.qualadex.android.assistant.database.model.MessageStatus
import com.qualadex.android.assistant.database.model.MessageType
import com.qualadex.android.assistant.database.model.RateLimitSafeguards
import com.qualadex.android.assistant.util.ResponseResult
import com.qualadex.android.assistant.viewmodel.MessageViewModel
import com.qualadex.android.model.AiEventAsset
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MiraTest {

    /**
     * The rule serves the content that sync reads and answers the questions asked; tests stop and
     * start it to make calls fail or succeed.
     */
    @get:Rule
    val server = StandInServer(ASSISTANT_CONTENT)

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var repository: MiraRepository

    @Before
    fun setUp() {
        startAssistant(context)
        // The repository is created after startAssistant, so it works against the state that call
        // leaves behind.
        repository = MiraRepository(context)
    }

    /**
     * Gives an empty list when no thread exists for the scope yet. Otherwise it blocks until the
     * thread's LiveData emits, which also returns an existing thread with no rows as an empty
     * list.
     */
    private fun messages(scope: String): List<MessageData> = runBlocking {
        repository.threadDao.getLatestThreadForScope(scope)?.let { repository.messageDao.getMessagesForThread(it.id).awaitValue() }
            ?: emptyList()
    }

    @Test
    fun initializeMakesTheAssistantAvailableAndWelcomesTheUserOnce() {
        // startAssistant has already called Mira.initialize once, so the assistant must report
        // itself available here.
        assertTrue(Mira.isAvailable())
        // The welcome is written in the background, so the test waits for it before calling
        // initialize a second time.
        await { messages("home").isNotEmpty() }
        // The second initialize plus 200 ms of waiting must not add a second welcome; single()
        // below fails on two rows.
        Mira.initialize(context)
        Thread.sleep(200)

        val welcome = messages("home").single()
        // The {{user_name}} placeholder from assistant_config's welcome_message is filled with the
        // synced user's first name.
        assertEquals("Hi Ana, ask me anything.", welcome.content)
        assertEquals("Welcome, Ana", welcome.title)
        assertEquals(MessageStatus.POSTED, welcome.status)
    }

    /**
     * Asks the question in the "chat" thread, creating the thread if needed, and blocks until the
     * callback delivers a ResponseResult.
     */
    private fun submit(viewModel: MessageViewModel, question: String): ResponseResult {
        val thread = runBlocking { repository.getOrCreateThreadForScope("chat") }
        var result: ResponseResult? = null
        // The event takes the AI user's id. Mira.aiUser must have been set by initialization, or
        // the !! throws.
        val event = AiEventAsset().apply { id = Mira.aiUser!!.id; user_prompt = question; event_type = "front_end_user_event" }
        viewModel.submitQuestion(event, null, thread) { result = it }
        await { result != null }
        return result!!
    }

    @Test
    fun aQuestionGetsTheStandInsAnswerStoredAsUnread() {
        val viewModel = MessageViewModel(context as Application, repository)
        // The unread LiveData is fetched before asking but only read at the end, after the reply
        // is stored.
        val unread = Mira.hasNewMessage(context)

        assertTrue(submit(viewModel, "What is occlusion?").success)

        val chat = messages("chat")
        // One question leaves exactly two rows, the user's message followed by the assistant's
        // reply.
        assertEquals(listOf(MessageType.USER, MessageType.ASSISTANT), chat.map { it.type })
        // The server rule echoes the question back; its reply also carries the two suggestions
        // checked below.
        assertEquals("<p>You asked: <q>What is occlusion?</q></p>", chat[1].content)
        assertEquals(MessageStatus.POSTED, chat[1].status)
        assertEquals(listOf("Explain What is occlusion? in more detail", "Quiz me on What is occlusion?"), chat[1].suggestions)
        // The chat thread takes the first question as its name.
        assertEquals("What is occlusion?", runBlocking { repository.threadDao.getLatestThreadForScope("chat") }!!.name)
        assertEquals(true, unread.awaitValue())
    }

    @Test
    fun failedQuestionsLeaveAnErrorToRetryAndTheRateLimitStopsAsking() {
        val viewModel = MessageViewModel(context as Application, repository)
        // With the server stopped, the first question must fail.
        server.stop()

        assertFalse(submit(viewModel, "First").success)
        // The error row can land after the callback fires, so the test waits for both rows.
        await { messages("chat").size == 2 }
        val failed = messages("chat")
        assertEquals(listOf(MessageType.USER, MessageType.ERROR), failed.map { it.type })
        assertEquals("Something went wrong. Please try again.", failed[1].content)
        // The error row points back at the user message that failed, and this link is what the
        // retry replaces.
        assertEquals(failed[0].id, failed[1].original_user_message_id)

        // The retry replaces the failed pair; the limit of two calls a minute refuses the third.
        server.start()
        assertTrue(submit(viewModel, "Second").success)
        // First and Second have used both calls that maxCallsPerMinute 2 in ASSISTANT_CONTENT
        // allows, so Third is refused.
        val limited = submit(viewModel, "Third")
        assertFalse(limited.success)
        await { messages("chat").size == 4 }
        // Each content is cut to the text between <q> and </q>. A row without those tags keeps its
        // whole content, which is why the refusal's error row compares equal to limited.message.
        // Expected order: Second's question, Second's echoed reply, Third's question, then the
        // refusal.
        assertEquals(listOf("Second", "Second", "Third", limited.message), messages("chat").map { it.content?.substringAfter("<q>")?.substringBefore("</q>") })
        assertEquals(MessageType.ERROR, messages("chat").last().type)
    }

    @Test
    fun anAppEventWhoseFiltersMatchAsksAndStoresTheReplyForAnInAppMessage() {
        // A lowercase name with lesson "4" must not ask anything for event 2. The 300 ms sleep
        // gives any background ask time to show up before the check.
        Mira.trackEvent(context, "lesson completed", mapOf("lesson" to "4"))
        Thread.sleep(300)
        assertTrue(messages("event_2").isEmpty())

        // The exact name with lesson "3" satisfies event 2's equals filter, so its user_prompt
        // "Cheer me on" is asked in scope event_2.
        Mira.trackEvent(context, "Lesson Completed", mapOf("lesson" to "3"))
        await { messages("event_2").isNotEmpty() }

        val reply = messages("event_2").single()
        assertEquals("<p>You asked: <q>Cheer me on</q></p>", reply.content)
        // Event 2 has show_in_app_message set, and its reply is the message the repository hands
        // out next as an in-app message.
        assertEquals(reply.id, runBlocking { repository.getNextInAppMessage() }!!.id)
        assertEquals(1, repository.getMessageIdCount(2))
        // Event 4 shares the event name but is not visible, so no thread is made for it.
        assertTrue(messages("event_4").isEmpty())
    }

    @Test
    fun filtersCombineAndCompareTheEventsProperties() {
        // Nested filters become null when none are given. Only String or Number values become JSON
        // primitives; any other value becomes null.
        fun filter(operator: String, property: String = "", value: Any? = null, vararg filters: AiEventAsset.Companion.EventFilter) =
            AiEventAsset.Companion.EventFilter(operator, filters.toList().ifEmpty { null }, property,
                when (value) { is String -> JsonPrimitive(value); is Number -> JsonPrimitive(value); else -> null })
        val properties = mapOf<String, Any>("lesson" to "3", "name" to "Dental anatomy", "count" to 5L)

        // A null filter list matches any properties.
        assertTrue(Mira.propertiesMatchFilters(properties, null))
        // AND needs every child to hold: the Long 5L equals the number 5, and "anatomy" is found
        // in "Dental anatomy".
        assertTrue(Mira.propertiesMatchFilters(properties, listOf(filter("AND", filters = arrayOf(
            filter("equals", "lesson", "3"), filter("contains", "name", "anatomy"), filter("equals", "count", 5))))))
        // Types matter: the property is the string "3", so the number 3 does not equal it.
        assertFalse(Mira.propertiesMatchFilters(properties, listOf(filter("equals", "lesson", 3))))
        // The lowercase "or" is accepted, and one true child is enough: lesson is not "4", but
        // count 5 differs from 4.
        assertTrue(Mira.propertiesMatchFilters(properties, listOf(filter("or", filters = arrayOf(
            filter("equals", "lesson", "4"), filter("not_equals", "count", 4))))))
        // "not" negates its child; the name does contain "Dental", so the filter fails.
        assertFalse(Mira.propertiesMatchFilters(properties, listOf(filter("not", filters = arrayOf(filter("contains", "name", "Dental"))))))
        // A property missing from the map fails an equals filter.
        assertFalse(Mira.propertiesMatchFilters(properties, listOf(filter("equals", "missing", "3"))))
    }

    @Test
    fun eachRateLimitWindowCountsOnlyTheCallsOfTheLastMinuteHourOrDay() {
        val now = System.currentTimeMillis()
        val minute = 60_000L
        // Stores one timestamp per argument, that many minutes before now, replaces the limits,
        // then asks once; a null error_message means the ask went through. commit() writes
        // synchronously, so the ask sees the new history.
        fun asks(limits: RateLimitSafeguards, vararg minutesAgo: Long): Boolean {
            context.getSharedPreferences("shared_prefs_assistant_rate_limit_safeguards", Context.MODE_PRIVATE).edit()
                .putStringSet("call_timestamps", minutesAgo.map { (now - it * minute).toString() }.toSet()).commit()
            Mira.rateLimitSafeguards = limits
            val answer = runBlocking { Mira.askQuestionTask(context, Mira.aiUser!!.apply { user_prompt = "Hi" }, null, null) }
            return answer.error_message == null
        }

        // The only call, 2 minutes ago, is outside the last minute, so a per-minute limit of 1
        // still allows the ask.
        assertTrue(asks(RateLimitSafeguards(maxCallsPerMinute = 1), 2))
        // The calls 2 and 30 minutes ago both fall in the last hour, which reaches the hourly
        // limit of 2.
        assertFalse(asks(RateLimitSafeguards(maxCallsPerHour = 2), 2, 30))
        // The call 300 minutes ago is older than an hour, leaving 2 of 3 calls used in the hour.
        assertTrue(asks(RateLimitSafeguards(maxCallsPerHour = 3), 2, 30, 300))
        // The calls at 30, 300 and 1380 minutes are within 1440 minutes, the day window, while the
        // one at 1500 is not. Three calls reach the daily limit of 3.
        assertFalse(asks(RateLimitSafeguards(maxCallsPerDay = 3), 30, 300, 23 * 60, 25 * 60))
        // With a daily limit of 4, the same three calls in the day leave room for one more.
        assertTrue(asks(RateLimitSafeguards(maxCallsPerDay = 4), 30, 300, 23 * 60, 25 * 60))
    }
}
