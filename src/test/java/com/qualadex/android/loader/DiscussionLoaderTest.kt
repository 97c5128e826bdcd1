/*
 * Checks that DiscussionLoader, given a flashcard and a signed-in user, turns the flat discussion
 * list served by the rule into top-level threads with nested replies, plus a count of the comments
 * it shows.
 */
package com.qualadex.android.loader

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.qualadex.android.AssetFactory
import com.qualadex.android.StandInServer
import com.qualadex.android.UserHelper
import com.qualadex.android.model.FlashcardAsset
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscussionLoaderTest {

    /**
     * Each served row covers one case: 3 belongs to flashcard 11, 4's path points to a parent 9
     * that is never served, and 6 sits three path levels deep under 1.2.
     */
    @get:Rule
    val server = StandInServer(
        """{"discussions":[
            {"id":1,"path":"1","resource_type":"flashcard","resource_id":10,"created_at":100,"sort_order":1},
            {"id":2,"path":"1.2","resource_type":"flashcard","resource_id":10,"created_at":200},
            {"id":5,"path":"5","resource_type":"flashcard","resource_id":10,"created_at":300,"sort_order":3},
            {"id":3,"path":"3","resource_type":"flashcard","resource_id":11,"created_at":100},
            {"id":4,"path":"9.4","resource_type":"flashcard","resource_id":10,"created_at":100},
            {"id":6,"path":"1.2.6","resource_type":"flashcard","resource_id":10,"created_at":400}]}"""
    )

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun threadsOfTheFlashcardAreBuiltFromTheServedComments() {
        UserHelper.signIn(context, "ana@example.com", "secret")
        // Only the id matters here, since 10 is the resource_id of the rows meant to be kept.
        val flashcard = AssetFactory.createAssetsFromResponse(FlashcardAsset::class.java, """{"id":10}""")!!.assets.single()

        // loadInBackground runs on the test thread, so the rows are fetched and threaded before
        // the asserts; 5 ahead of 1 matches their sort_order of 3 and 1.
        val data = DiscussionLoader(context, flashcard).loadInBackground()!!

        // Most popular first; reply 2 joins its thread, 4 has no thread and 6 is too deep.
        assertEquals(listOf(5, 1), data.discussionAssets.map { it.id })
        // Index 1 is thread 1, which takes reply 2 because the path 1.2 starts with its path 1.
        assertEquals(listOf(2), data.discussionAssets[1].replies.map { it.id })
        // Three is threads 5 and 1 plus reply 2.
        assertEquals(3, data.visibleCommentsCount)
    }
}
