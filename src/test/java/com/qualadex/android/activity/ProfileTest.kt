package com.qualadex.android.activity

import android.content.Context
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.qualadex.android.AssetHelper
import com.qualadex.android.R
import com.qualadex.android.StandInServer
import com.qualadex.android.UserHelper
import com.qualadex.android.fragment.texts
import com.qualadex.android.insert
import com.qualadex.android.network.NetworkClient
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.startProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket
import java.net.SocketTimeoutException

/**
 * The profile, as the dashboard's settings button opens it.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @get:Rule
    val server = StandInServer("""{"users": [{"id": 7, "email": "student@example.com", "first_name": "Sam"}]}""")

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() {
        startProcess(context)
        UserHelper.signIn(context, "student@example.com", "secret")
        insert(context, DatabaseContract.NavigationItems.CONTENT_URI, "id" to 1, "name" to "Home",
            "navigation_destination" to "home", "navigation_group_id" to 1)
    }

    @Test
    fun settingsOpenTheProfileWhereTheNameIsEditedOnTheServerAndTheDevice() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<android.view.View>(R.id.dashboard_icon_settings).performClick()
        val profile = follow(home).get()
        settle { texts(profile.window.decorView).containsAll(listOf("Profile", "S", "Sam", "Name")) }

        tap(profile, "Name")
        settle { profile.findViewById<EditText>(R.id.text_input_edit_text)?.text?.toString() == "Sam" }
        profile.findViewById<EditText>(R.id.text_input_edit_text).apply {
            setText("Samantha")
            onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        assertEquals("Samantha", AssetHelper.loadUser(context, 7)?.firstName)
        settle { UserHelper.signIn(context, "student@example.com", "secret")?.firstName == "Samantha" }

        // The same name again sends nothing: no request reaches the server.
        val serverUrl = System.getProperty(NetworkClient.SERVER_PROPERTY)
        ServerSocket(0).use { listening ->
            System.setProperty(NetworkClient.SERVER_PROPERTY, "http://127.0.0.1:${listening.localPort}")
            listening.soTimeout = 500
            profile.findViewById<EditText>(R.id.text_input_edit_text).onEditorAction(EditorInfo.IME_ACTION_DONE)
            assertThrows(SocketTimeoutException::class.java) { listening.accept() }
        }
        System.setProperty(NetworkClient.SERVER_PROPERTY, serverUrl)

        (profile as UserAccountActivity).onBackPressedDispatcher.onBackPressed()
        settle { texts(profile.window.decorView).contains("Samantha") }
    }
}
