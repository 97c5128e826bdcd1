/*
 * Runs the signed-in app against a server that is started for each test from the start data plus
 * added categories, a flashcard, attachments, a purchase order, a navigation item and three
 * dashboard widgets, and walks the screens as a user would. Each test starts the process, signs in
 * through signedInHome, and reads screens through screen, which waits until the expected texts
 * appear. The tests cover the Practice Questions levels and how their answered counts feed home's
 * widgets, the Videos list where the attachment sold by an add-on leads to that add-on's upgrade
 * screen, and the resume widget opening the last studied category's level.
 */
package com.qualadex.android.activity

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.qualadex.android.R
import com.qualadex.android.StandInServer
import com.qualadex.android.startData
import com.qualadex.android.fragment.UpgradeFragment
import com.qualadex.android.fragment.texts
import com.qualadex.android.insert
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.startProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Practice Questions, the media library and the resume widget as the start data opens them, with
 * Anatomy's subcategory Skull, two video categories (one sold by an unbought add-on) and the
 * chance-of-passing, media library and resume widgets added.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp")
class CategoryListsTest {

    /**
     * parent_id 1 places Skull under the start data's category 1, which the tests show as Anatomy.
     * Category 41 is sold by purchase order 2, so its attachment 2 is the one that offers the
     * upgrade.
     */
    @get:Rule
    val server = StandInServer(startData(
        "users" to """[{"id": 7, "email": "student@example.com"}]""",
        "categories" to """[{"id": 3, "name": "Skull", "category_type_id": 1, "parent_id": 1, "published": true, "sort_order": 3},
            {"id": 40, "name": "Intro videos", "category_type_id": 4, "published": true},
            {"id": 41, "name": "Advanced videos", "category_type_id": 4, "published": true, "purchase_order_id": 2}]""",
        "purchase_orders" to """[{"id": 2, "name": "Braces add-on", "purchase_order_type": "Add-on", "days_until_expiration": 30}]""",
        "flashcards" to """[{"id": 4, "question": "Which bone holds the upper teeth?", "question_type": "Multiple Choice",
            "answers": [{"raw_content": "Maxilla", "correct": true}, {"raw_content": "Mandible", "correct": false}]}]""",
        "attachments" to """[{"id": 1, "title": "Braces intro", "url": "http://127.0.0.1:9/intro.mp4"},
            {"id": 2, "title": "Braces in depth", "url": "http://127.0.0.1:9/depth.mp4"}]""",
        "product_associations" to """[{"id": 4, "category_id": 3, "asset_id": 4, "asset_type": "V3Flashcard"},
            {"id": 5, "category_id": 40, "asset_id": 1, "asset_type": "Attachment"},
            {"id": 6, "category_id": 41, "asset_id": 2, "asset_type": "Attachment"}]""",
        "navigation_items" to """[{"id": 6, "name": "Videos", "navigation_destination": "attachments", "resource_id": 4,
            "navigation_group_id": 9}]""",
        "dashboard_widgets" to """[{"id": 3, "name": "Chance", "widget_type": "possibility_of_passing", "sort_order": 3},
            {"id": 4, "name": "Media", "widget_type": "media_library", "sort_order": 4, "navigation_group_id": 9},
            {"id": 5, "name": "Resume", "widget_type": "resume", "sort_order": 5}]"""
    ))

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Resets static state left by earlier tests and creates the start-up provider before each
     * test, as a fresh process would.
     */
    @Before
    fun start() = startProcess(context)

    /**
     * Waits until every expected text is inside the screen container, then returns all of its
     * texts in order, so the assertions compare the full list and not just the texts waited for.
     */
    private fun screen(activity: Activity, vararg shows: String): List<String> {
        settle { texts(activity.findViewById(R.id.screen)).containsAll(shows.toList()) }
        return texts(activity.findViewById(R.id.screen))
    }

    /**
     * A title counts as locked when its first matching TextView has an end drawable; index 2 of
     * compoundDrawablesRelative is the end side.
     */
    private fun locked(activity: Activity, title: String): Boolean {
        val views = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT) }
        return (views.first() as TextView).compoundDrawablesRelative[2] != null
    }

    @Test
    fun practiceQuestionsOpensALevelAndACategorysQuestionsWhoseAnswersCountAtHome() {
        val controller = signedInHome("student@example.com")
        val home = controller.get()
        val lists = openNavigationItem(home, "Practice Questions")
        val list = lists.get()
        // Anatomy's 3 include Skull's added flashcard 4, since a level row counts its whole
        // category.
        assertEquals(listOf("Anatomy", "0 of 3 answered", "Pharmacology", "0 of 1 answered"), screen(list, "Pharmacology"))
        assertEquals(listOf(false, true), listOf("Anatomy", "Pharmacology").map { locked(list, it) })

        tap(list, "Anatomy")
        // The level's own row counts the whole category; it opens the category's own questions.
        assertEquals(listOf("Anatomy", "0 of 3 answered", "Skull", "0 of 1 answered"), screen(list, "Skull"))
        // The second tap lands on the level's own Anatomy row, which opens only Anatomy's own
        // questions in the pager.
        tap(list, "Anatomy")
        val pager = follow(list).get() as ViewPagerActivity
        // For each answer, the test waits until the current page shows it, taps it, waits for
        // Correct and then moves the pager on.
        for (answer in listOf("32", "Periodontal ligament")) {
            settle { currentPage(pager)?.let { texts(it).contains(answer) } == true }
            tap(currentPage(pager)!!, answer)
            settle { texts(currentPage(pager)!!).contains("Correct") }
            pager.showNextPage()
        }
        // Back from the pager, the level counts the answers.
        lists.pause().resume()
        assertEquals(listOf("Anatomy", "2 of 3 answered", "Skull", "0 of 1 answered"), screen(list, "2 of 3 answered"))

        // Home reloads its widgets on resume. Two correct answers give 100% chance of passing, 2
        // questions answered and a two-question streak.
        controller.pause().resume()
        val widgets = { texts(home.findViewById(R.id.dashboard_widgets_holder)) }
        settle { widgets().contains("100% chance of passing") }
        // Looks up a widget row by its view tag and reads only that row's texts.
        val row = { tag: String -> texts(home.findViewById<View>(R.id.dashboard_widgets_holder).findViewWithTag(tag)) }
        settle { row("questions_answered").contains("2") && row("longest_streak").contains("2 questions") }
    }

    @Test
    fun aMediaItemListsItsAttachmentsWhereAnOwnedOnePlaysAndALockedOneOffersTheUpgrade() {
        val home = signedInHome("student@example.com").get()
        tap(home, "Videos")
        val list = follow(home).get()
        assertEquals(listOf("Braces intro", "Subscription", "Braces in depth"), screen(list, "Braces in depth"))

        // The owned attachment opens the player pager on its own page.
        tap(list, "Braces intro")
        val player = follow(list).get() as ViewPagerActivity
        settle { currentPage(player)?.let { texts(it).contains("Braces intro") } == true }
        // The list is tapped again while the player is open, and follow reads the list's next
        // started activity.
        tap(list, "Braces in depth")
        val upgrade = follow(list).get()
        // The locked attachment's screen must hold an UpgradeFragment in R.id.screen before its
        // texts are read.
        settle { (upgrade as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentById(R.id.screen) is UpgradeFragment }
        // The add-on that sells it, not the app's subscriptions.
        assertEquals(listOf("Braces add-on\n30 days of access"), screen(upgrade, "Braces add-on\n30 days of access"))
    }

    @Test
    fun theResumeWidgetOpensTheLastStudiedCategorysLevel() {
        // Inserted before sign-in: an answer made now in category 1 makes Anatomy the last studied
        // category, and the level later counts it as 1 of 3 answered.
        insert(context, DatabaseContract.FlashcardStates.CONTENT_URI, "user_id" to 7, "flashcard_id" to 1, "category_id" to 1,
            "correct" to true, "flashcard_status_id" to 3, "mobile_created_at" to System.currentTimeMillis())
        val home = signedInHome("student@example.com").get()
        settle { texts(home.findViewById(R.id.dashboard_widgets_holder)).contains("Anatomy") }
        // The tap is limited to the widgets holder so that it lands on the resume widget's text.
        tap(home.findViewById<View>(R.id.dashboard_widgets_holder), "Anatomy")
        val level = screen(follow(home).get(), "Skull")
        assertEquals(listOf("Anatomy", "1 of 3 answered", "Skull", "0 of 1 answered"), level)
    }
}
