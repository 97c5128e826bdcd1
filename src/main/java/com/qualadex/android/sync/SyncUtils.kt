/*
 * Fetches every content type from the backend and writes them all into the content provider in one
 * batch, and posts the user's flashcard answers back to the backend. syncContent queues
 * SyncContentWorker as unique work, and the worker turns the Boolean from sync into its work
 * result. When no dashboard widgets are stored yet, sync sets a forced-update flag in shared
 * preferences and broadcasts it, then clears it in a finally block whether it returns or throws.
 * uploadStates reads the states newer than a stored time mark and posts them. It moves that mark
 * to the moment the upload started only when the post succeeds.
 */
package com.qualadex.android.sync

import android.content.ContentProviderOperation
import android.content.Context
import android.content.Intent
import androidx.core.content.edit
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.qualadex.android.AssetFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.UserHelper
import com.qualadex.android.annotation.Api
import com.qualadex.android.model.AiEventAsset
import com.qualadex.android.model.App
import com.qualadex.android.model.AttachmentAsset
import com.qualadex.android.model.BaseAsset
import com.qualadex.android.model.CardAsset
import com.qualadex.android.model.CatalogPageAsset
import com.qualadex.android.model.CategoryAsset
import com.qualadex.android.model.CategoryTypeAsset
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.DeckAsset
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.FlashcardState
import com.qualadex.android.model.GroupingAsset
import com.qualadex.android.model.LearningModuleAsset
import com.qualadex.android.model.LessonAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.ProductAssociationAsset
import com.qualadex.android.model.ProductVarAsset
import com.qualadex.android.model.PurchaseOrderAsset
import com.qualadex.android.model.PurchaseReceiptAsset
import com.qualadex.android.model.QuestionOfTheDayAsset
import com.qualadex.android.model.TopicAsset
import com.qualadex.android.model.UserAsset
import com.qualadex.android.network.NetworkClient
import com.qualadex.android.network.Response
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.provider.DatabaseContractHelper

/**
 * Brings the content from the backend into the content database, and the user's answers to the
 * backend.
 */
object SyncUtils {

    /**
     * Unique work name: with ExistingWorkPolicy.KEEP, a sync request made while work under this
     * name is queued or running is dropped, so two syncs do not overlap.
     */
    private const val WORK_SYNC_CONTENT = "sync_content"
    /**
     * Preference key for the millisecond time at which the last successful states upload began;
     * uploadStates reads states created after it.
     */
    private const val KEY_LAST_STATES_UPLOAD = "key_last_states_upload"
    /**
     * Base of every request URL: sync appends each type's Api path, and uploadStates appends
     * "flashcard_states".
     */
    private const val SERVER = "https://backend.example/api/v3/"

    /**
     * The content the backend serves, one list per class's @Api path.
     */
    private val CONTENT: List<Class<out BaseAsset>> = listOf(
        App::class.java, ProductVarAsset::class.java, NavigationItemAsset::class.java, DashboardWidgetAsset::class.java,
        DeckAsset::class.java, CardAsset::class.java, AttachmentAsset::class.java, TopicAsset::class.java,
        GroupingAsset::class.java, CategoryTypeAsset::class.java, CategoryAsset::class.java, FlashcardAsset::class.java,
        ProductAssociationAsset::class.java, QuestionOfTheDayAsset::class.java, LearningModuleAsset::class.java,
        AiEventAsset::class.java, PurchaseOrderAsset::class.java, CatalogPageAsset::class.java, LessonAsset::class.java,
        PurchaseReceiptAsset::class.java
    )

    /**
     * Only fields marked with Gson's Expose annotation are written, so FlashcardState fields
     * without it are left out of the uploaded JSON.
     */
    private val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

    /**
     * Syncs the content in the background (one sync at a time).
     */
    @JvmStatic
    fun syncContent() {
        WorkManager.getInstance().enqueueUniqueWork(
            WORK_SYNC_CONTENT, ExistingWorkPolicy.KEEP, OneTimeWorkRequest.from(SyncContentWorker::class.java)
        )
    }

    /**
     * Fetches every content list and stores them all in one batch, or nothing when a fetch fails.
     * The first sync (no content yet) is a forced update: the screens wait for it.
     */
    internal fun sync(context: Context): Boolean {
        // The active user's asset is attached to every content request through userAsset.
        val user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context))
        // An empty dashboard widget table is taken to mean that no content is stored yet, which
        // makes this sync the forced first one.
        val forced = AssetHelper.loadDashboardWidgetAssets(context).isEmpty()
        // The flag is committed and broadcast before any fetch starts, so waiting screens learn of
        // it before the network work begins.
        if (forced) setForcedContentUpdate(context, true)
        try {
            val operations = ArrayList<ContentProviderOperation>()
            // Lists are fetched in CONTENT's order and their operations are appended in that
            // order, so in the batch, for example, App rows are inserted before ProductVarAsset
            // rows.
            for (type in CONTENT) {
                // Each class in CONTENT must carry the Api annotation. A missing one throws here,
                // and the finally block still clears the forced flag.
                val path = type.getAnnotation(Api::class.java)!!.path
                val response = NetworkClient.Builder(context).url(SERVER + path).userAsset(user).buildAndRunSynchronously()
                // An unsuccessful response and a response that AssetFactory returns null for are
                // treated the same way.
                val assets = if (response.successful) AssetFactory.createAssetsFromResponse(type, response.content) else null
                if (assets == null) {
                    Debug.v("Sync of %s failed: %s", path, response)
                    // Returning here discards the operations gathered so far. If the fifth of the
                    // twenty lists fails, none of the first four are written either, because
                    // applyBatch is never reached.
                    return false
                }
                // Each asset builds its own insert operations; here they are only collected, to be
                // applied together below.
                assets.assets.forEach { operations.addAll(it.createInsertDatabaseOperations()) }
            }
            // One applyBatch covers all twenty lists. An exception from it leaves sync after the
            // finally block has run.
            context.contentResolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, operations)
            // Sent only after the batch has been applied, so receivers reload content that is
            // already stored.
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.qualadex.dentalmastery.SYNC_UPDATE"))
            return true
        } finally {
            // Runs after a true return, after the early false return and after an exception, so
            // the forced flag does not stay set once sync has ended.
            if (forced) setForcedContentUpdate(context, false)
        }
    }

    /**
     * Writes the flag with commit, which is synchronous, before broadcasting. A receiver that
     * reads the preference when the broadcast arrives therefore sees the new value; the intent
     * itself carries no extras.
     */
    private fun setForcedContentUpdate(context: Context, inProgress: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit(commit = true) {
            putBoolean("SYNC_FORCED_CONTENT_UPDATE", inProgress)
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("SYNC_FORCED_CONTENT_UPDATE"))
    }

    /**
     * Posts the user's answers (all of them when [force], else those since the last upload) in the
     * background, then calls [callback] on the main thread whether or not the upload went through.
     */
    @JvmStatic
    fun uploadStates(context: Context, userAsset: UserAsset, force: Boolean, callback: () -> Unit) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // With force, or before any successful upload, the bound is -1, so the filter
        // mobile_created_at > -1 keeps every state whose creation time is not negative.
        val since = if (force) -1L else preferences.getLong(KEY_LAST_STATES_UPLOAD, -1L)
        // Taken before the query, so a state created while the request is in flight is newer than
        // the mark stored on success and goes with the next upload.
        val startedAt = System.currentTimeMillis()
        val states = ArrayList<FlashcardState>()
        // Reads the states of the given userAsset's id, through the override in the URI, sorted by
        // mobile_created_at. A null cursor leaves the list empty, and an empty list is still
        // posted.
        context.contentResolver.query(
            DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI, userAsset.id.toString()),
            null, "mobile_created_at>?", arrayOf(since.toString()), "mobile_created_at"
        )?.use { while (it.moveToNext()) states.add(FlashcardState(it)) }
        // The body has the form {"flashcard_states": [ ... ]}, holding each state's exposed
        // fields.
        val body = JsonObject().apply { add("flashcard_states", gson.toJsonTree(states)) }
        NetworkClient.Builder(context)
            .method(NetworkClient.Method.POST)
            .url(SERVER + "flashcard_states")
            .userAsset(userAsset)
            .requestBody(body.toString())
            .postExecuteTask(object : NetworkClient.PostExecuteTask {
                override fun success(response: Response) {
                    // Only a successful post moves the mark. edit without commit = true writes
                    // asynchronously.
                    preferences.edit { putLong(KEY_LAST_STATES_UPLOAD, startedAt) }
                    callback()
                }

                // The mark stays where it was, so the same states are sent again on the next call.
                override fun failed(response: Response) {
                    Debug.v("States upload failed: %s", response)
                    callback()
                }
            })
            .buildAndExecute()
    }
}

/**
 * The background work of [SyncUtils.syncContent].
 */
class SyncContentWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {
    /**
     * A failed sync ends this work as Result.failure(). Because KEEP only holds on to unfinished
     * work, a later syncContent call enqueues a fresh sync.
     */
    override fun doWork(): Result = if (SyncUtils.sync(applicationContext)) Result.success() else Result.failure()
}
