package com.qualadex.android.assistant

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import com.qualadex.android.UserHelper
import com.qualadex.android.startProcess
import com.qualadex.android.sync.SyncUtils
import org.robolectric.Shadows.shadowOf

/** Content for the assistant: its config, rate limit and events, and a user. */
const val ASSISTANT_CONTENT = """{
  "product_vars": [
    {"id": 1, "name": "assistant_config", "value": "{\"welcome_message\":\"Hi {{user_name}}, ask me anything.\",\"response_format\":{\"type\":\"json_object\"}}"},
    {"id": 2, "name": "assistant_rate_limit_safeguards", "value": "{\"maxCallsPerMinute\":2}"}],
  "ai_events": [
    {"id": 1, "event_type": "front_end_user_event", "enabled": true, "visible": true, "free_user": true, "paid_user": true},
    {"id": 2, "event_type": "front_end_event", "event_name": "Lesson Completed", "enabled": true, "visible": true,
     "free_user": true, "paid_user": true, "show_in_app_message": true, "user_prompt": "Cheer me on",
     "filters": "[{\"operator\":\"equals\",\"property\":\"lesson\",\"value\":\"3\"}]"},
    {"id": 3, "event_type": "notification_event", "enabled": true, "visible": true, "free_user": true, "paid_user": true,
     "delay_hours": 2, "user_prompt": "Remind me to study periodontics"},
    {"id": 4, "event_type": "front_end_event", "event_name": "Lesson Completed", "enabled": true, "visible": false,
     "free_user": true, "paid_user": true, "user_prompt": "Hidden"}],
  "users": [{"email": "ana@example.com", "first_name": "Ana"}]
}"""

/**
 * A fresh assistant for each test: the process starts (without the assistant's state from the tests
 * before), the user signs in, the content syncs and the assistant starts as the app starts it.
 */
fun startAssistant(context: Context) {
    // Each test starts a new process so the assistant state from earlier tests is gone; sign-in,
    // sync and the assistant start follow in that order.
    startProcess(context)
    // The !! fails the test here if sign-in returns null, not later in an unrelated assertion.
    UserHelper.signIn(context, "ana@example.com", "secret")!!
    // check throws if the sync reports failure, so no test runs over content that did not arrive.
    check(SyncUtils.sync(context))
    Mira.initialize(context)
}

/** Runs the main looper until [condition] holds (background work goes on meanwhile). */
fun await(condition: () -> Boolean) {
    // 300 rounds of about 20 ms give roughly six seconds before "Timed out".
    repeat(300) {
        // Work posted to the main looper runs only when the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // The sleep gives background threads time to finish between checks.
        Thread.sleep(20)
    }
    throw AssertionError("Timed out")
}

/** The live data's value once it has one. */
fun <T> LiveData<T>.awaitValue(): T {
    // LiveData fills in a value only while it has an active observer; the empty observer keeps it
    // active. A value that stays null ends in "Timed out".
    observeForever { }
    await { value != null }
    return value!!
}
