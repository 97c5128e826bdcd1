/*
 * Builds the profile screen on top of ProfileBaseFragment. The click listeners are wired once,
 * when the view is created. The picture, first name and start-premium section are drawn in
 * updateViews, an override of the base class's hook, which reads userAsset from the base class.
 * Each settings row launches an internal destination by its string key and passes a localized
 * title.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.databinding.FragmentProfileBinding
import com.qualadex.android.model.NavigationItemAsset

/**
 * The profile (user action 106): the user's picture and name, the start-premium section for users
 * who may upgrade, and the rows that open the profile's screens.
 */
class ProfileFragment : ProfileBaseFragment<FragmentProfileBinding>(FragmentProfileBinding::inflate) {

    /**
     * These strings are the destination names that the rows below hand to
     * createAndLaunchDestination.
     */
    companion object {
        const val DESTINATION_NAME_EDIT = "internal_profile_name_edit"
        const val DESTINATION_NOTIFICATIONS = "internal_profile_notifications"
        const val DESTINATION_ADDITIONAL_SETTINGS = "internal_profile_additional_settings"

        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset): Fragment =
            ProfileFragment().withNavigationArgs(navigationItemAsset)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The start-premium button opens the upgrade screen with no extra arguments. Whether the
        // section shows at all is left to configureStartPremiumSection in updateViews.
        binding.startPremium.setOnClickListener { FragmentFactory.showUpgradeScreen(activityContext) }
        binding.nameRow.setOnClickListener { createAndLaunchDestination(DESTINATION_NAME_EDIT, getString(R.string.profile_name)) }
        binding.notificationsRow.setOnClickListener {
            createAndLaunchDestination(DESTINATION_NOTIFICATIONS, getString(R.string.notifications))
        }
        binding.additionalSettingsRow.setOnClickListener {
            createAndLaunchDestination(DESTINATION_ADDITIONAL_SETTINGS, getString(R.string.additional_settings))
        }
    }

    override fun updateViews() {
        configureProfilePicture(binding.profilePicture, binding.profilePictureLetter, binding.profilePictureDefaultImage)
        // Only the first name is shown, not a full name.
        binding.name.text = userAsset.firstName
        configureStartPremiumSection(binding.startPremium)
    }
}
