package com.qualadex.android.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qualadex.android.R
import com.qualadex.android.UserHelper
import com.qualadex.android.fragment.texts
import com.qualadex.android.sync.SyncUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the main looper until [until] holds (background work goes on meanwhile). */
fun settle(until: () -> Boolean = { true }) {
    // 500 rounds of about 20 ms give roughly 10 s before giving up.
    for (i in 0 until 500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (until()) return
        // The sleep gives background threads time, since idling the main looper does not run them.
        Thread.sleep(20)
    }
    throw AssertionError("the app did not get there")
}

/** Starts what [from] started, as the platform does (its intent parcelled on the way). */
fun follow(from: Activity): ActivityController<out Activity> {
    // Waits until the start is recorded, because the start can come from background work.
    settle { shadowOf(from).peekNextStartedActivity() != null }
    // The parcel round trip fails on extras that cannot be parcelled and hands the new activity
    // its own copy.
    val parcel = Parcel.obtain()
    shadowOf(from).nextStartedActivity.writeToParcel(parcel, 0)
    parcel.setDataPosition(0)
    val intent = Intent.CREATOR.createFromParcel(parcel).also {
        parcel.recycle()
        // Without the app's class loader, the app's own Parcelable extras cannot be read back.
        it.setExtrasClassLoader(from.classLoader)
    }
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup()
}

/** Follows the app from [from] until it shows the home screen with its widgets. */
fun home(from: Activity): HomeActivity = homeController(from).get()

@Suppress("UNCHECKED_CAST")
fun homeController(from: Activity): ActivityController<HomeActivity> {
    var current = follow(from)
    // The launcher can pass through other screens first, so each one is followed in turn.
    while (current.get() !is HomeActivity) {
        current = follow(current.get())
    }
    settle { texts(current.get().findViewById(R.id.dashboard_widgets_holder)).isNotEmpty() }
    return current as ActivityController<HomeActivity>
}

/** Signs in, syncs the stand-in's content and follows the launcher home. */
fun signedInHome(email: String): ActivityController<HomeActivity> {
    val context = ApplicationProvider.getApplicationContext<Context>()
    UserHelper.signIn(context, email, "secret")
    SyncUtils.sync(context)
    return homeController(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
}

/** Opens the home screen's bottom navigation item of that name and follows it. */
fun openNavigationItem(home: Activity, name: String): ActivityController<out Activity> {
    val navigation = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
    navigation.selectedItemId = navigation.menu.children.first { it.title == name }.itemId
    return follow(home)
}

/** Taps the view showing text, as a user taps the card, row or button it is on. */
fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

fun tap(root: View, text: String) {
    fun find(view: View): View? = when {
        // Hidden copies of the text are skipped; the first match in depth-first order wins.
        view is TextView && view.isShown && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    var view = find(root) ?: throw AssertionError("no $text on screen")
    // Climbs to the nearest ancestor with a listener; if none has one, the cast fails at the view
    // root.
    while (!view.hasOnClickListeners()) view = view.parent as View
    view.performClick()
}

/** The view of the page the study pager shows. */
fun currentPage(pager: ViewPagerActivity): View? = pager.findViewById<ViewPager2>(R.id.view_pager).let { viewPager ->
    (viewPager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(viewPager.currentItem)?.itemView
}
