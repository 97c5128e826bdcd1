package com.qualadex.android.fragment

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.qualadex.android.AssetHelper
import com.qualadex.android.insert
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.provider.DatabaseContract
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Stores a home screen widget and reads it back as the dashboard does. */
fun storeWidget(context: Context, id: Int, type: String, name: String, config: String? = null, group: Int = 0): DashboardWidgetAsset {
    // Every widget goes on dashboard 0. Group 0 is used when a test names none.
    insert(context, DatabaseContract.DashboardWidgets.CONTENT_URI, "id" to id, "widget_type" to type, "name" to name,
        "config" to config, "navigation_group_id" to group, "dashboard_id" to 0)
    // first throws NoSuchElementException if the loader does not return the stored widget.
    return AssetHelper.loadDashboardWidgetAssets(context).first { it.id == id }
}

fun home() = NavigationItemAsset().apply { navigationDestination = "home"; name = "Home" }

/** Shows the widget in a plain activity, as the dashboard hosts it, and waits until ready says so. */
fun showWidget(fragment: Fragment, ready: (View) -> Boolean): View {
    // setup() takes the activity to resumed. commitNow adds the fragment at once, so requireView
    // below does not throw.
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    val view = fragment.requireView()
    // 300 rounds of about 10 ms give roughly three seconds before the failure.
    for (i in 0 until 300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (ready(view)) return view
        Thread.sleep(10)
    }
    throw AssertionError("the widget did not show its data")
}

/** The texts on screen, in layout order. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
