/*
 * Holds the assistant's process-wide state and the work built on it, all in the companion object.
 * initialize must run first: it loads the active user, decodes the Config, and reads the AI event,
 * notification and shortcut lists. isAvailable gates the rest on that state. askQuestionTask
 * builds a job request from the user profile, flashcard history, screen asset and prompts. It
 * checks a local rate limit, posts the job and polls its status until completion or timeout,
 * filling an ApiJobData. The companion also evaluates event filter trees, schedules WorkManager
 * jobs per notification and exposes an unread-message LiveData.
 */
package com.qualadex.android.assistant

import android.content.Context
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.NotificationHelper
import com.qualadex.android.R
import com.qualadex.android.UserHelper
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.assistant.database.MiraDatabase
import com.qualadex.android.assistant.database.MiraRepository
import com.qualadex.android.assistant.database.model.ApiJobData
import com.qualadex.android.assistant.database.model.Config
import com.qualadex.android.assistant.database.model.MessageData
import com.qualadex.android.assistant.database.model.MessageStatus
import com.qualadex.android.assistant.database.model.MessageType
import com.qualadex.android.assistant.database.model.RateLimitSafeguards
import com.qualadex.android.assistant.database.model.StructuredResponse
import com.qualadex.android.assistant.database.model.ThreadData
import com.qualadex.android.assistant.util.InputItemFactory
import com.qualadex.android.assistant.util.ResponseResult
import com.qualadex.android.assistant.util.ScopeKeys
import com.qualadex.android.model.AiEventAsset
import com.qualadex.android.model.Asset
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.FlashcardState
import com.qualadex.android.model.UserAsset
import com.qualadex.android.network.NetworkClient
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.provider.DatabaseContractHelper
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

/**
 * Instances keep only the given context; every shown member lives in the companion object, so
 * callers use Mira's shared static state and functions.
 */
class Mira(private val context: Context) {
    companion object {
        /**
         * SharedPreferences file names: one stores recent call timestamps for the rate limit, the
         * other a flag that the welcome thread was created.
         */
        private const val SHARED_PREFS_ASSISTANT_RATE_LIMIT_SAFEGUARDS = "shared_prefs_assistant_rate_limit_safeguards"
        private const val SHARED_PREFS_ASSISTANT_WELCOME_MESSAGE = "shared_prefs_assistant_welcome_message"

        /**
         * Shared state written by initialize and read by every other function here; each field
         * stays null until initialize loads it.
         */
        var userAsset: UserAsset? = null
        var config: Config? = null
        var aiUser: AiEventAsset? = null
        var aiEvents: List<AiEventAsset>? = null
        var aiNotifications: List<AiEventAsset>? = null
        @JvmField
        var aiShortcuts: List<AiEventAsset>? = null
        /**
         * Optional limits read by isRateLimitExceeded; when null, no limit is applied but
         * timestamps are still recorded.
         */
        var rateLimitSafeguards: RateLimitSafeguards? = null

        /**
         * ignoreUnknownKeys lets server JSON carry extra fields without failing decoding;
         * prettyPrint also formats the input array that is embedded into the request body.
         */
        val json = Json {
            ignoreUnknownKeys = true
            prettyPrint = true
        }

        /**
         * A null or empty filter list matches everything; otherwise every top-level filter must
         * pass, so the list acts as an implicit AND.
         */
        internal fun propertiesMatchFilters(eventProperties: Map<String, Any>, filters: List<AiEventAsset.Companion.EventFilter>?): Boolean {
            if (filters.isNullOrEmpty()) return true
            return filters.all { filter -> evaluateFilter(eventProperties, filter) }
        }

        /**
         * Operators are matched case-insensitively. "and", "or" and "not" recurse into child
         * filters and return false when the child list is null. With an empty list, "and" and
         * "not" return true and "or" returns false. Comparisons need the property to be present,
         * else false. "equals" uses Kotlin equality, so types must agree: an Int property 5
         * against filter value 5, parsed as Long 5, is not equal. Unknown operators return false.
         */
        private fun evaluateFilter(eventProperties: Map<String, Any>, filter: AiEventAsset.Companion.EventFilter): Boolean {
            // --- Handle recursive logical operators ---
            when (filter.operator.lowercase(Locale.getDefault())) {
                "and" -> {
                    return filter.filters?.all {
                        evaluateFilter(
                            eventProperties,
                            it
                        )
                    }
                        ?: false
                }

                "or" -> {
                    return filter.filters?.any { evaluateFilter(eventProperties, it) } ?: false
                }

                "not" -> {
                    // Passes only when no child matches, so "not" over several children is the
                    // negation of their "or".
                    return filter.filters?.none { evaluateFilter(eventProperties, it) } ?: false
                }
            }

            // --- Handle simple property comparisons by parsing both sides into raw Any? types ---
            val actualNativeValue = eventProperties[filter.property] ?: return false

            // Convert the filter's JSON value to a raw Kotlin `Any`.
            val expectedNativeValue = parseJsonElement(filter.value)

            // --- Compare the two raw values ---
            return when (filter.operator.lowercase(Locale.getDefault())) {
                "equals" -> actualNativeValue == expectedNativeValue
                "not_equals" -> actualNativeValue != expectedNativeValue

                "contains" -> {
                    // Substring test when both sides are strings; membership test when the
                    // property is a list, with the same type-sensitive equality as "equals"; every
                    // other pairing is false.
                    if (actualNativeValue is String && expectedNativeValue is String) {
                        actualNativeValue.contains(expectedNativeValue)
                    } else if (actualNativeValue is List<*>) {
                        expectedNativeValue in actualNativeValue
                    } else {
                        false
                    }
                }

                else -> false
            }
        }

        /**
         * Converts a JSON value into plain Kotlin types for comparison. Quoted text stays a String
         * even if it looks numeric, so "5" stays "5". Booleans are checked before numbers.
         * Integers become Long and decimals Double: 3 gives 3L and 3.5 gives 3.5. JSON null is a
         * non-string primitive with content "null", so it reaches the fallback as that text.
         * Objects are returned unchanged. Arrays are converted element by element, keeping their
         * order.
         */
        private fun parseJsonElement(element: JsonElement?): Any? {
            return when (element) {
                null -> null
                is JsonPrimitive -> { // JsonPrimitive can be a String, Number, or Boolean
                    if (element.isString) {
                        element.content
                    } else if (element.booleanOrNull != null) {
                        element.boolean
                    } else if (element.longOrNull != null) {
                        element.long
                    } else if (element.doubleOrNull != null) {
                        element.double
                    } else {
                        element.content // Fallback for other primitive types like null string
                    }
                }

                is JsonObject -> {
                    element
                }

                is JsonArray -> {
                    element.mapNotNull(::parseJsonElement)
                }
            }
        }

        /**
         * Formats epoch milliseconds as a UTC timestamp with milliseconds and a literal Z, for
         * example 0 becomes 1970-01-01T00:00:00.000Z; a new formatter is created per call.
         */
        private fun convertTimestampToIso(timestamp: Long): String {
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            format.timeZone = TimeZone.getTimeZone("UTC")
            return format.format(Date(timestamp))
        }

        /**
         * Each {{key}} is replaced without regard to case, and a null value becomes empty text.
         * For example "Hi {{USER_NAME}}" with user_name mapped to "there" gives "Hi there".
         * Placeholders with no map entry are left in the text.
         */
        private fun replacePlaceholders(text: String, placeholders: Map<String, String?>): String {
            var result = text
            for ((key, value) in placeholders) {
                result = result.replace("{{$key}}", value ?: "", ignoreCase = true)
            }
            return result
        }

        /**
         * Only a FlashcardAsset yields screen context. In that case it also mutates its inputs: it
         * adds the flashcard_id placeholder and sets data.scope from the card id. The fourth build
         * argument is true when the card's state has a non-null correct value. Any other asset, or
         * null, returns null text and no images and changes nothing.
         */
        private fun buildScreenContext(
            context: Context,
            screenAsset: Asset?,
            placeholders: MutableMap<String, String?>,
            data: ApiJobData
        ): Pair<String?, List<FlashcardContextBuilder.InputImage>> {
            // Runs before the prompts are expanded in askQuestionTask, which is why
            // {{flashcard_id}} can be resolved there.
            if (screenAsset is FlashcardAsset) {
                val result = FlashcardContextBuilder.build(
                    context,
                    screenAsset,
                    screenAsset.flashcardState,
                    screenAsset.flashcardState?.correct != null
                )
                val screenText = "User is currently viewing practice question f_id: ${screenAsset.id}.\n" +
                        "${result.flashcardDescription}\n${result.flashcardStateDescription}"
                placeholders["flashcard_id"] = screenAsset.id.toString()
                data.scope = ScopeKeys.getFlashcardScope(screenAsset.id)
                return screenText to result.imageUrls
            }
            return null to emptyList()
        }

        @JvmStatic
        fun isAvailable(): Boolean {
            return config?.isValid() == true &&
                   aiUser != null
        }

        /**
         * Loads all assistant state for the active user. A missing or AI-banned user skips both
         * the AI user lookup and the config read. Testers and previewers read the staging config
         * product variable instead of the regular one.
         */
        fun initialize(context: Context) {
            Debug.v()

            val repository = MiraRepository(context.applicationContext)
            val activeUserId = UserHelper.getActiveUser(context)
            userAsset = AssetHelper.loadUser(context, activeUserId)
            val user = userAsset

            var jsonData: String? = null
            if (user != null && !user.isBannedFromAi) {
                // The first stored event of this type becomes aiUser; with none stored it stays
                // null and isAvailable returns false.
                aiUser = repository.loadAiEventAssets("front_end_user_event").firstOrNull()
                val productVarResId = if (user.isTester || user.isPreviewer) {
                    R.string.assistant_config_staging
                } else {
                    R.string.assistant_config
                }

                jsonData = AssetHelper.loadProductVar(context, context.getString(productVarResId), null)
            }

            // A missing or undecodable config only logs; config keeps whatever value it already
            // held.
            jsonData?.let {
                try {
                    config = json.decodeFromString<Config>(it)
                } catch (exception: Exception) {
                    Debug.v("Json Error: %s", exception)
                }
            }

            // Safeguards, event lists and the welcome message are loaded only once the assistant
            // is available.
            if (isAvailable()) {
                val rateLimitSafeguardsJsonData =
                    AssetHelper.loadProductVar(context, context.getString(R.string.assistant_rate_limit_safeguards), null)
                rateLimitSafeguardsJsonData?.let {
                    try {
                        rateLimitSafeguards = json.decodeFromString<RateLimitSafeguards>(it)
                    } catch (exception: Exception) {
                        Debug.v("Json Error: %s", exception)
                    }
                }

                aiEvents = repository.loadAiEventAssets("front_end_event")
                aiNotifications = repository.loadAiEventAssets("notification_event")
                aiShortcuts = repository.loadAiEventAssets("shortcut_event")

                // The welcome check runs on an IO coroutine without waiting, so initialize returns
                // before the thread is inserted.
                CoroutineScope(Dispatchers.IO).launch {
                    handleFirstLaunch(context, userAsset?.firstName)
                }
            }
        }

        /**
         * Creates the welcome thread and message at most once, guarded by a preferences flag. The
         * flag is written only after both inserts succeed, so a failure before then leads to
         * another attempt on a later launch. A blank or absent welcome message returns without
         * setting the flag, so a later config that has one still creates the thread.
         */
        internal suspend fun handleFirstLaunch(context: Context, userName: String?) {
            Debug.v()

            val prefs = context.getSharedPreferences(SHARED_PREFS_ASSISTANT_WELCOME_MESSAGE, Context.MODE_PRIVATE)
            if (prefs.getBoolean("welcome_message_created", false)) {
                return
            }

            val welcomeMessage = config?.welcome_message?.takeIf { !it.isBlank() } ?: return

            Debug.v()

            val repository = MiraRepository(context.applicationContext)
            // The title includes the user's name when it is non-blank, else the generic hint; the
            // same title is stored on the message.
            val threadTitle = userName?.takeIf { !it.isBlank() }?.let { context.getString(R.string.welcome_hint_x, it) }
                ?: context.getString(R.string.welcome_hint)

            val placeholders = mutableMapOf("user_name" to (userName ?: ""))
            val messageContent = replacePlaceholders(welcomeMessage, placeholders)
            val now = Date()

            val thread = ThreadData(0L, threadTitle, "home", now, now)
            // The id returned by insertThread links the message to the new thread.
            val threadId = repository.threadDao.insertThread(thread)

            // The message is created as an ASSISTANT message with status POSTED, the type and
            // status that hasNewMessage counts.
            val message = MessageData(
                0L, threadId, MessageType.ASSISTANT, null, messageContent, null, threadTitle, null, false, false,
                null, MessageStatus.POSTED, null, false, null, null, now, null
            )
            repository.messageDao.insert(message)

            prefs.edit {
                putBoolean("welcome_message_created", true)
            }
            Debug.v("Mira welcome thread and message created.")
        }

        fun hasNotifications(): Boolean {
            return aiNotifications?.isNotEmpty() == true
        }

        fun isNotificationsEnabled(context: Context): Boolean {
            return NotificationHelper.isAssistantChannelEnabled(context)
        }

        /**
         * False when notifications are not loaded, the id is unknown, or the notification is
         * disabled.
         */
        fun isNotificationValidById(notificationId: Int): Boolean {
            val notification = aiNotifications?.firstOrNull { it.id == notificationId }
            return notification?.enabled ?: false
        }

        /**
         * Wraps the DAO's LiveData count of assistant messages with status "POSTED"; observers get
         * true while at least one exists, and a null count is treated as zero.
         */
        @JvmStatic
        fun hasNewMessage(context: Context): LiveData<Boolean> {
            val mediatorLiveData = MediatorLiveData<Boolean>()
            val messageDao = MiraDatabase.getDatabase(context.applicationContext).messageDao()
            val newMessageCount = messageDao.getMessageCount(MessageType.ASSISTANT.value, "POSTED")
            mediatorLiveData.addSource(newMessageCount) { count ->
                mediatorLiveData.value = (count ?: 0) > 0
            }
            return mediatorLiveData
        }

        /**
         * Keeps a rolling log of call times in preferences, pruned to the last 24 hours;
         * unparsable entries are dropped. Each limit that is null or not positive is skipped. For
         * example, with a per-minute limit of 3 and calls 10, 30 and 50 seconds ago, 3 >= 3
         * returns true. A blocked call is not recorded. A call that passes is added before saving,
         * so this function counts a call every time it returns false.
         */
        private fun isRateLimitExceeded(context: Context): Boolean {
            val prefs = context.getSharedPreferences(SHARED_PREFS_ASSISTANT_RATE_LIMIT_SAFEGUARDS, Context.MODE_PRIVATE)
            val currentTime = System.currentTimeMillis()

            val twentyFourHoursAgo = currentTime - TimeUnit.DAYS.toMillis(1)
            // Stored as a string set, so two calls in the same millisecond collapse into one
            // entry.
            val timestampStrings = prefs.getStringSet("call_timestamps", emptySet()) ?: emptySet()
            val allTimestamps = timestampStrings.mapNotNull { it.toLongOrNull() }.filter { timestamp ->
                timestamp > twentyFourHoursAgo
            }.toMutableList()

            rateLimitSafeguards?.let { safeguards ->
                safeguards.maxCallsPerMinute?.let { maxMinute ->
                    if (maxMinute > 0) {
                        val oneMinuteAgo = currentTime - TimeUnit.MINUTES.toMillis(1)
                        if (allTimestamps.count { it > oneMinuteAgo } >= maxMinute) {
                            return true
                        }
                    }
                }

                safeguards.maxCallsPerHour?.let { maxHour ->
                    if (maxHour > 0) {
                        val oneHourAgo = currentTime - TimeUnit.HOURS.toMillis(1)
                        if (allTimestamps.count { it > oneHourAgo } >= maxHour) {
                            return true
                        }
                    }
                }

                // All pruned timestamps already fall within 24 hours, so their total is the daily
                // count.
                safeguards.maxCallsPerDay?.let { maxDay ->
                    if (maxDay > 0 && allTimestamps.size >= maxDay) {
                        return true
                    }
                }
            }

            allTimestamps.add(currentTime)
            prefs.edit {
                putStringSet("call_timestamps", allTimestamps.map { it.toString() }.toSet())
            }
            return false
        }

        suspend fun askQuestion(
            context: Context,
            asset: AiEventAsset,
            screenAsset: Asset?,
            time: Long,
            previousResponseId: String?,
            onResult: (ResponseResult) -> Unit
        ) {
            // Runs the task on the IO dispatcher and delivers the result on the main thread.
            // Success means a valid structured response was stored. The error message is set only
            // when the rate limit blocked the call.
            withContext(Dispatchers.IO) {
                val data = askQuestionTask(context, asset, screenAsset, previousResponseId)
                withContext(Dispatchers.Main) {
                    onResult(ResponseResult(data.structured_response?.isValid() == true, data.error_message))
                }
            }
        }

        /**
         * Allows at most three askQuestionTask calls at once; further callers suspend at acquire
         * until the finally block releases a permit.
         */
        private val semaphore = Semaphore(3)

        /**
         * Performs one assistant request from start to finish and returns an ApiJobData. Every
         * early return and the timeout leave structured_response unset. response_id and scope may
         * still have been filled.
         */
        suspend fun askQuestionTask(
            context: Context,
            asset: AiEventAsset,
            screenAsset: Asset?,
            previousResponseId: String?
        ): ApiJobData {
            semaphore.acquire()

            val data = ApiJobData()

            try {
                var userName: String? = null
                var paidStatus: String? = null
                var states: String? = null

                // The active user is reloaded on every call rather than taken from userAsset; with
                // no user, the name, paid status and history lines stay null.
                val user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context))
                if (user != null) {
                    userName = user.firstName
                    // A name sentence is added only for a non-empty first name.
                    if (userName != null && userName.isNotEmpty()) {
                        userName = "User's name is $userName."
                    } else {
                        userName = null
                    }

                    paidStatus = if (user.isPaid) {
                        "User is a paid user."
                    } else {
                        "User is not a paid user."
                    }

                    val flashcardStates = ArrayList<FlashcardState>()
                    // The content URI is overridden with this user's id, so the query returns only
                    // their answer history, sorted by creation time.
                    val stateUri = DatabaseContractHelper.addOverrideUserId(
                        DatabaseContract.FlashcardStates.CONTENT_URI,
                        user.id.toString()
                    )

                    val projection = arrayOf(
                        "flashcard_states.flashcard_id",
                        "flashcard_states.category_id",
                        "flashcard_states.correct",
                        "flashcard_states.time_in_seconds",
                        "flashcard_states.mobile_created_at"
                    )
                    val sort = "flashcard_states.mobile_created_at"

                    // query may return null, in which case the list stays empty and the "not
                    // answered any" sentence is used.
                    context.contentResolver.query(stateUri, projection, null, null, sort)?.use {
                        while (it.moveToNext()) {
                            flashcardStates.add(FlashcardState(it))
                        }
                    }

                    // Each answer becomes a compact record of flashcard id, category id,
                    // correctness, seconds taken and UTC date, with records separated by
                    // semicolons and prefixed by the current UTC time.
                    states = if (flashcardStates.isNotEmpty()) {
                        val currentTimeIso = convertTimestampToIso(System.currentTimeMillis())
                        val now = "User's current / local time is $currentTimeIso"

                        val flashcardsAnswered = "User has completed / answered the following practice questions: ${
                            flashcardStates.joinToString("; ") { state ->
                                val correct = state.correct
                                val timeInSeconds = state.timeInSeconds
                                val date = convertTimestampToIso(state.mobileCreatedAt)
                                "f_id:${state.flashcardId},c_id:${state.categoryId},c:$correct,ts:$timeInSeconds,date:$date"
                            }
                        }"

                        "$now $flashcardsAnswered"
                    } else {
                        "User has not completed / answered any practice questions yet."
                    }
                }

                // Analytics dimension values may be null; replacePlaceholders then inserts empty
                // text.
                val placeholders = mutableMapOf<String, String?>(
                    "session_count" to Analytics.getLocalyticsDimension(9),
                    "question_count" to Analytics.getLocalyticsDimension(10)
                )

                val (screenData, imageUrls) = buildScreenContext(context, screenAsset, placeholders, data)
                val userPrompt = replacePlaceholders(asset.user_prompt ?: "", placeholders)
                val assistantPrompt = replacePlaceholders(asset.assistant_prompt ?: "", placeholders)

                // Items are added in a fixed order: the assistant prompt if non-empty, then the
                // combined profile line, the screen text, any images as user items, and finally
                // the user prompt.
                val inputItems = ArrayList<InputItemFactory.InputItem>()

                if (assistantPrompt.isNotEmpty()) {
                    inputItems.add(InputItemFactory.text("assistant", assistantPrompt))
                }

                // Combine user info, paid status, and states into a single line.
                val combinedAssistantText = listOf(userName, paidStatus, states)
                    .filterNotNull()
                    .joinToString(" ")
                // Always added, even as empty text when no user was found, because filterNotNull
                // only removes the null parts.
                inputItems.add(InputItemFactory.text("assistant", combinedAssistantText))

                if (screenData != null) {
                    inputItems.add(InputItemFactory.text("assistant", screenData))
                }

                for (image in imageUrls) {
                    inputItems.add(InputItemFactory.image("user", image.message, image.imageURL))
                }

                inputItems.add(InputItemFactory.text("user", userPrompt))
                val inputJson = json.encodeToString(inputItems)

                // Spliced into the body as raw text with its own trailing comma; when empty, the
                // field is omitted so the job starts without a previous response.
                val previousResponseIdPart = if (!previousResponseId.isNullOrEmpty()) "\"previous_response_id\": \"$previousResponseId\"," else ""
                Debug.v("previousResponseIdPart: %s", previousResponseIdPart)

                // Built as a string template, so the config's response format and the encoded
                // input array are inserted as raw JSON. config!! throws when config is null, and
                // the catch below then returns the empty data.
                val requestBody = """
                    {
                        "job": {
                            "job_name": "OpenAiChatJob",
                            "job_params": {
                                "ai_event_id": "${asset.id}",
                                $previousResponseIdPart
                                "metadata": {
                                    "app_id": "YOUR_APP_ID",
                                    "app_version": "11.03.7120",
                                    "user_id": "${user?.id ?: ""}",
                                    "user_email": "${user?.email ?: ""}",
                                    "user_paid": "${user?.isPaid == true}",
                                    "user_tester": "${user?.isTester == true}",
                                    "questions_asked": "${Analytics.getLocalyticsDimension(18) ?: "0"}",
                                    "platform": "${context.getString(R.string.api_header_platform_android)}"
                                },
                                "user": "${user?.id}",
                                "text": {
                                    "format": ${config!!.response_format}
                                },
                                "input": $inputJson
                            }
                        }
                    }
                """.trimIndent()

                // Checked only after the body is built and just before the network call; a blocked
                // call returns with a localized error message and makes no request.
                if (isRateLimitExceeded(context)) {
                    Debug.v("Rate limit exceeded. Skipping API call.")
                    // Set the error message to be displayed in the UI
                    data.error_message = context.getString(R.string.rate_limit_exceeded)
                    return data
                }

                // askQuestion runs this on the IO dispatcher; the response gives a success flag,
                // the body content and a status code.
                val response = NetworkClient.Builder(context)
                    .userAsset(user)
                    .url("https://jobs-api.example/api/v3/jobs")
                    .method(NetworkClient.Method.POST)
                    .requestBody(requestBody)
                    .buildAndRunSynchronously()

                Debug.v("Response: %s", response)

                // A failed post, empty body or missing job id each return data without a response.
                if (!response.successful) {
                    return data
                }

                val responseBody = response.content
                if (responseBody.isNullOrEmpty()) {
                    return data
                }

                val postResponseJson = json.parseToJsonElement(responseBody)
                val jobId = postResponseJson.jsonObject["jobId"]?.jsonPrimitive?.content

                Debug.v("jobId: %s", jobId)

                if (jobId.isNullOrBlank()) {
                    return data
                }

                // 300000 / 1000 gives 300 attempts, each followed by a one-second delay, so
                // polling lasts at least about five minutes plus request time; dividing by a Long
                // makes the count a Long.
                val timeout = 300000 // 5 minutes in milliseconds
                val intervalMs = 1000L
                val maxAttempts = timeout / intervalMs
                var attempt = 1L

                while (attempt <= maxAttempts) {
                    // Cancellation is checked each round. Cancellation during delay throws
                    // CancellationException, an Exception, so the catch below logs it and the data
                    // is returned.
                    if (!coroutineContext.isActive) {
                        Debug.v("Coroutine cancelled. Stopping polling for job %s.", jobId)
                        return data
                    }

                    Debug.v("Polling for job %s, attempt #%d...", jobId, attempt)

                    val statusResponse = NetworkClient.Builder(context)
                        .userAsset(user)
                        .url("https://jobs-api.example/api/v3/jobs/status/$jobId")
                        .method(NetworkClient.Method.GET)
                        .buildAndRunSynchronously()

                    val statusResponseBody = statusResponse.content

                    // A failed status request or empty body does not stop polling; it is retried
                    // on the next attempt until the timeout.
                    if (statusResponse.successful && !statusResponseBody.isNullOrEmpty()) {
                        val statusJsonElement = json.parseToJsonElement(statusResponseBody)
                        val status = statusJsonElement.jsonObject["status"]?.jsonPrimitive?.content

                        // Only "completed", in any case, ends polling; every other status,
                        // including a failure status, keeps polling until timeout.
                        if (status?.equals("completed", ignoreCase = true) == true) {
                            Debug.v("Job %s finished with status: %s", jobId, status)

                            // The response id is stored before parsing, so the caller can chain a
                            // later request even when parsing fails.
                            val responseId = statusJsonElement.jsonObject["result"]?.jsonObject?.get("id")?.jsonPrimitive?.content
                            data.response_id = responseId

                            val output = statusJsonElement.jsonObject["result"]?.jsonObject?.get("output")?.jsonArray

                            // Takes the first output item of type "message", then the text of its
                            // first content entry. An empty content array or a non-object entry
                            // throws, and the outer catch handles it.
                            val structuredResponseString = output
                                ?.firstOrNull {
                                    it.jsonObject["type"]?.jsonPrimitive?.content == "message"
                                }
                                ?.jsonObject
                                ?.get("content")
                                ?.jsonArray
                                ?.get(0)
                                ?.jsonObject
                                ?.get("text")
                                ?.jsonPrimitive
                                ?.content

                            if (structuredResponseString.isNullOrEmpty()) {
                                Debug.v("Could not find the structured response string in the completed job.")
                                return data
                            }

                            Debug.v("Extracted structured response string: %s", structuredResponseString)

                            // A malformed or invalid structured response leaves
                            // structured_response null; either way the completed job ends polling.
                            try {
                                val parsedResponse = json.decodeFromString<StructuredResponse>(structuredResponseString)

                                if (parsedResponse.isValid()) {
                                    data.structured_response = parsedResponse
                                } else {
                                    Debug.v("Parsed structured response is not valid.")
                                }
                            } catch (e: Exception) {
                                Debug.v("Failed to parse structured response string: %s", e)
                            }

                            return data
                        } else {
                            Debug.v("Job %s status is '%s'. Waiting for 'completed'.", jobId, status ?: "null")
                        }
                    } else {
                        Debug.v("Polling request failed with code: %d", statusResponse.status)
                    }

                    // Wait for the next poll interval
                    delay(intervalMs)
                    attempt++
                }

                // Reached only when all attempts ran without a completed status; control then
                // falls through to return the data.
                Debug.v("Job %s timed out after %d seconds.", jobId, timeout / 1000)
            } catch (exception: Exception) {
                Debug.v("Error: %s", exception)
            } finally {
                semaphore.release()
            }

            return data
        }

        /**
         * Scans all available notification assets and schedules the valid background
         * workers for them. It handles scheduling for both one-time delayed work and
         * daily periodic work, cancelling any previously scheduled work for each notification first.
         */
        @JvmStatic
        fun scheduleAssistantWorker(applicationContext: Context) {
            Debug.v()

            // Nothing is scheduled unless the assistant, its channel and notifications are available.
            if (!isAvailable() || !NotificationHelper.isAssistantChannelEnabled(applicationContext) || !hasNotifications()) {
                return
            }

            val miraRepository = MiraRepository(applicationContext)
            val workManager = WorkManager.getInstance(applicationContext)

            // Each notification's base-named work is cancelled first. The periodic and delayed
            // work use suffixed names and are replaced through their enqueue policies when
            // scheduled again.
            aiNotifications?.forEach { notification ->
                val baseWorkName = "AssistantWorker_${notification.id}"
                workManager.cancelUniqueWork(baseWorkName)

                if (!notification.enabled) {
                    return@forEach
                }

                // A null or non-positive repeat_count means no cap. For example, with repeat_count
                // 3 and three stored messages for this notification id, nothing is scheduled.
                val maxRepeatCount = notification.repeat_count
                if (maxRepeatCount != null && maxRepeatCount > 0) {
                    val messageCount = miraRepository.getMessageIdCount(notification.id)
                    if (messageCount >= maxRepeatCount) {
                        return@forEach
                    }
                }

                // The active user is reloaded for each notification in the loop.
                val user = AssetHelper.loadUser(applicationContext, UserHelper.getActiveUser(applicationContext))
                val isPaid = user?.isPaid == true
                val isFreeUserAllowed = notification.free_user
                val isPaidUserAllowed = notification.paid_user

                // A free user needs free_user and a paid user needs paid_user. For example, a paid
                // user with paid_user false is skipped even when free_user is true.
                if ((!isFreeUserAllowed && !isPaid) || (!isPaidUserAllowed && isPaid)) {
                    return@forEach
                }

                // The worker receives only the notification id and looks up the rest itself.
                val inputData = Data.Builder().putInt("notification_id", notification.id).build()

                notification.hour_of_day?.let { startHour ->
                    // The first run is at the next start of that hour: today while it is still
                    // ahead, else tomorrow. At 14:50 with hour 15 the delay is ten minutes.
                    if (startHour in 0..23) {
                        val now = Calendar.getInstance()
                        val start = (now.clone() as Calendar).apply {
                            set(Calendar.HOUR_OF_DAY, startHour)
                            set(Calendar.MINUTE, 0)
                            set(Calendar.SECOND, 0)
                            set(Calendar.MILLISECOND, 0)
                            if (!after(now)) add(Calendar.DAY_OF_MONTH, 1)
                        }
                        val startDelay = start.timeInMillis - now.timeInMillis

                        val periodicName = "${baseWorkName}_periodic"
                        workManager.enqueueUniquePeriodicWork(
                                periodicName,
                                ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
                                PeriodicWorkRequest.Builder(MiraWorker::class.java, 24, TimeUnit.HOURS)
                                        .setInitialDelay(startDelay, TimeUnit.MILLISECONDS)
                                        .setInputData(inputData)
                                        .build()
                        )
                    }
                }

                // A one-time reminder after delay_hours. For example, 2 hours gives a delay of
                // 7,200,000 ms. REPLACE restarts that timer on every scheduling pass, and a
                // notification can have both periodic and delayed work.
                notification.delay_hours?.let { delayHours ->
                    if (delayHours > 0) {
                        workManager.enqueueUniqueWork(
                            "${baseWorkName}_delayed",
                            ExistingWorkPolicy.REPLACE,
                            OneTimeWorkRequest.Builder(MiraWorker::class.java)
                                .setInitialDelay(TimeUnit.HOURS.toMillis(delayHours.toLong()), TimeUnit.MILLISECONDS)
                                .setInputData(inputData)
                                .build()
                        )
                    }
                }
            }
        }

        /**
         * Delegates to the package-level trackEvent on an IO coroutine; the fully qualified call
         * avoids calling this member recursively. The catch covers only launching the coroutine,
         * which runs later on its own.
         */
        fun trackEvent(context: Context, eventAction: String?, properties: Map<String, String>?) {
            try {
                GlobalScope.launch(Dispatchers.IO) {
                    com.qualadex.android.assistant.trackEvent(context, eventAction, properties)
                }
            } catch (exception: Exception) {
                Analytics.trackEvent(context, context.getString(R.string.event_mira_error), hashMapOf(context.getString(R.string.property_value) to exception.toString()))
            }
        }
    }
}
