/*
 * Base for profile screens: holds the active user's UserAsset, sets up the shared title and up
 * arrow, and offers helpers for the avatar, upgrade-section visibility and navigation. userAsset
 * is loaded in onCreate and loaded again in onResume just before the abstract updateViews, so
 * subclasses draw from fresh user data each time the screen resumes. Subclass instances get their
 * navigation item through withNavigationArgs.
 */
package com.qualadex.android.fragment

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.UserHelper
import com.qualadex.android.model.App
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.UserAsset
import java.text.SimpleDateFormat
import java.util.Locale

abstract class ProfileBaseFragment<T: ViewBinding>(bindingInflater: (
    LayoutInflater,
    ViewGroup?,
    Boolean,
) -> T) : BaseBindingFragment<T>(bindingInflater) {
    /**
     * Set by reloadUserAsset, which falls back to an empty UserAsset when no user loads, so it
     * holds a value from onCreate onward.
     */
    lateinit var userAsset: UserAsset

    /**
     * Looked up on each access; every subclass layout must contain views with the ids title and
     * up_arrow.
     */
    private val titleView: TextView
        get() = binding.root.findViewById(R.id.title)

    private val upArrowView: View
        get() = binding.root.findViewById(R.id.up_arrow)

    abstract fun updateViews()

    fun configureProfilePicture(profilePicture: ImageView, profilePictureLetter: TextView, profilePictureDefaultImage: ImageView) {
        // Cancels any earlier request on this view before starting the new load.
        Glide.with(activityContext).clear(profilePicture)

        Glide.with(activityContext)
            .load(userAsset.avatarThumbUrl)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    profilePicture.visibility = View.VISIBLE
                    profilePictureLetter.visibility = View.GONE
                    profilePictureDefaultImage.visibility = View.GONE
                    // Returning false lets Glide put the drawable into profilePicture as usual.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    profilePicture.visibility = View.GONE

                    val firstName = userAsset.firstName
                    // Fallback order: the first name's first letter, else the default image.
                    // Example: firstName "sam" shows "S".
                    if (!firstName.isNullOrBlank()) {
                        profilePictureLetter.visibility = View.VISIBLE

                        val letter = userAsset.firstName.first().toString().uppercase()
                        profilePictureLetter.text = letter
                        profilePictureDefaultImage.visibility = View.GONE
                    } else {
                        profilePictureLetter.visibility = View.GONE
                        profilePictureDefaultImage.visibility = View.VISIBLE
                    }

                    // Returning true marks the failure as handled, so Glide does no failure
                    // handling of its own on the target.
                    return true
                }
            })
            .into(profilePicture)
    }

    fun configureStartPremiumSection(vararg views: View?) {
        Debug.v()
        val hideUpgrade = AssetHelper.loadProductVar(activityContext, getString(R.string.hide_profile_upgrade), false)
        // Visible only for a subscription app, a user who is not paid and hide_profile_upgrade
        // unset (it defaults to false); a paid user hides every passed view.
        val value = isSubscriptionApp() && !isUserPremiumSubscriber() && !hideUpgrade
        Debug.v("visible: %b", value)
        // Null entries are skipped by the safe call.
        for (v in views) {
            v?.visibility = if (value) View.VISIBLE else View.GONE
        }
    }

    fun createAndLaunchDestination(destination: String, name: String? = null) {
        Debug.v("destination: %s", destination)
        // Requires activityContext to be an Activity; the new item carries only the destination
        // and the optional name.
        val activity = activityContext as Activity
        val navigationItemAsset = NavigationItemAsset()
        navigationItemAsset.navigationDestination = destination
        navigationItemAsset.name = name
        FragmentFactory.setFragment(activity, navigationItemAsset)
    }

    fun isSubscriptionApp(): Boolean =
        App.getInstance(activityContext).purchaseOrderTypeName.equals("Subscription", true)

    fun isUserPremiumSubscriber(): Boolean = userAsset.isPaid

    //region Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Debug.v()

        // Loaded before any view exists, so userAsset is ready for onViewCreated and the click
        // handlers.
        reloadUserAsset()
    }

    override fun onResume() {
        super.onResume()
        Debug.v()

        // Reloaded before updateViews so changes made on other screens appear here.
        reloadUserAsset()

        updateViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Debug.v()

        // Uses the generic profile title when the item has no name.
        titleView.text = navigationItemAsset.name ?: getString(R.string.user_profile)

        upArrowView.setOnClickListener {
            (activityContext as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        }
    }

    //endregion

    fun reloadUserAsset() {
        val userId = UserHelper.getActiveUser(activityContext)
        val user = AssetHelper.loadUser(activityContext, userId)
        userAsset = user ?: UserAsset()
    }

    /**
     * Replaces any existing arguments bundle and returns this so it can follow the constructor in
     * one expression.
     */
    fun withNavigationArgs(navigationItemAsset: NavigationItemAsset): ProfileBaseFragment<T> {
        val args = Bundle()
        args.putParcelable("key_navigation_item_asset", navigationItemAsset)
        arguments = args
        return this
    }

    companion object {
        /**
         * Returns a new instance on each call, so callers never share one; SimpleDateFormat is not
         * thread-safe. Pattern is month/day/two-digit year in the default locale.
         */
        fun getDateFormat(): SimpleDateFormat {
            return SimpleDateFormat("MM/dd/yy", Locale.getDefault())
        }
    }
}
