/*
 * Shows the extra profile settings screen: theme choice, haptic feedback switch, content sync, an
 * optional progress reset and the version label. onViewCreated wires every control; the sync and
 * reset rows go through onClick to syncProgress and resetProgress, while the theme row and haptic
 * switch handle taps in their own lambdas. The theme choice is saved in default shared preferences
 * and the haptic choice through HapticFeedbackHelper, and each is sent to Analytics only when it
 * actually changes. updateViews, which the base class calls on every resume, sets the switch from
 * the saved haptic setting.
 */
package com.qualadex.android.fragment

import android.app.AlertDialog
import android.app.UiModeManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.HapticFeedbackHelper
import com.qualadex.android.R
import com.qualadex.android.UserUtils
import com.qualadex.android.Utils
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.databinding.FragmentAdditionalSettingsProfileBinding
import com.qualadex.android.dialog.CustomDialogFragment
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.sync.SyncUtils

class ProfileAdditionalSettingsFragment :
    ProfileBaseFragment<FragmentAdditionalSettingsProfileBinding>(FragmentAdditionalSettingsProfileBinding::inflate) {
    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset): Fragment {
            // Puts the navigation item into the fragment's arguments through the base class, so it
            // travels with the fragment when it is created.
            return ProfileAdditionalSettingsFragment().withNavigationArgs(navigationItemAsset)
        }
    }

    private fun resetProgress() {
        Debug.v()
        // Asks for confirmation first; only the negative button clears progress, and cancel just
        // closes the dialog because its listener is null.
        CustomDialogFragment.Builder(activityContext)
            .setIcon(R.drawable.ic_delete_account)
            .setIconHeight(R.dimen.custom_dialog_icon_size)
            .setTitle(R.string.are_you_sure)
            .setSubTitle(R.string.reset_confirm)
            .setNegativeButton(R.string.reset_progress) { _, _ ->
                Debug.v()
                // Uses the userAsset the base class loaded at the latest onCreate or onResume.
                UserUtils.clearProgress(activityContext, binding.root, userAsset)
            }
            .setNeutralButton(android.R.string.cancel, null)
            .create()
            .show()
    }

    private fun syncProgress() {
        Debug.v()
        // With no network, only the offline toast is shown and no upload starts.
        if (!Utils.isNetworkAvailable(activityContext)) {
            Toast.makeText(activityContext, getString(R.string.offline_message), Toast.LENGTH_LONG).show()
        } else {
            Debug.v()
            // Content sync runs as the callback of the state upload, so local states are sent
            // before content is fetched.
            SyncUtils.uploadStates(activityContext, userAsset, true) {
                Debug.v("Starting content sync")

                SyncUtils.syncContent()
            }

            // Shown as soon as the upload is started, not when it finishes.
            Toast.makeText(activityContext, getString(R.string.updating_content), Toast.LENGTH_LONG).show()
        }

        // The tap is tracked in both branches, including when offline.
        run {
            // Analytics
            val eventName = getString(R.string.event_tapped_on_sync_button)
            Analytics.trackEvent(activityContext, eventName)
        }
    }

    //region View.OnClickListener

    override fun onClick(v: View) {
        super.onClick(v)
        Debug.v()

        // Only the sync and reset rows are routed here; any other view id does nothing.
        when (v.id) {
            binding.profileSectionSyncProgress.id -> {
                syncProgress()
            }
            binding.profileSectionResetProgress.id -> {
                resetProgress()
            }
        }
    }

    //endregion

    //region Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Debug.v()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Debug.v()

        // The array order defines the choice numbers used below: 0 light, 1 dark, 2 system
        // default.
        val themeNames = arrayOf(getString(R.string.light), getString(R.string.dark), getString(R.string.system_default))
        // The saved value is the display name itself, and the system-default name is used when
        // nothing is stored yet.
        binding.theme.text = PreferenceManager.getDefaultSharedPreferences(activityContext)
            .getString("pref_night_mode_setting", themeNames[2])
        binding.profileSectionTheme.setOnClickListener {
            // The current label picks the checked item; if it matches none of the names, indexOf
            // gives -1 and no item starts checked.
            AlertDialog.Builder(activityContext)
                .setTitle(R.string.theme)
                .setSingleChoiceItems(themeNames, themeNames.indexOf(binding.theme.text)) { dialog, which ->
                    val themeName = themeNames[which]
                    // first: UiModeManager night mode, second: AppCompatDelegate night mode
                    when (which) {
                        0 -> Pair(UiModeManager.MODE_NIGHT_NO,  AppCompatDelegate.MODE_NIGHT_NO)
                        1 -> Pair(UiModeManager.MODE_NIGHT_YES,  AppCompatDelegate.MODE_NIGHT_YES)
                        else -> Pair(UiModeManager.MODE_NIGHT_AUTO, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                    }.apply {
                        // Android 12 and later apply the mode through UiModeManager; older
                        // versions set AppCompatDelegate's default. Example: picking Dark on API
                        // 30 calls setDefaultNightMode(MODE_NIGHT_YES).
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            val uiModeManager = activityContext.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
                            uiModeManager?.setApplicationNightMode(first)
                        } else {
                            AppCompatDelegate.setDefaultNightMode(second)
                        }
                    }

                    // Saved even when the pick equals the current name, so choosing the same item
                    // again rewrites the same value.
                    PreferenceManager.getDefaultSharedPreferences(activityContext).edit {
                        putString("pref_night_mode_setting", themeName)
                    }

                    // Compared before the label is updated below, so choosing the current theme
                    // again sends no event.
                    if (binding.theme.text != themeName) {
                        // Analytics
                        val eventName = getString(R.string.event_changed_app_theme)
                        val properties = hashMapOf(
                            getString(R.string.property_selected_app_theme) to themeName
                        )
                        Analytics.trackEvent(activityContext, eventName, properties)
                    }

                    binding.theme.text = themeName
                    dialog.dismiss()
                }
                .show()
        }

        // This listener also fires when updateViews sets isChecked from the saved value; that
        // change matches the saved setting and is not written or tracked.
        binding.switchHaptics.setOnCheckedChangeListener { _, isChecked ->
            Debug.v("isChecked: %b", isChecked)
            if (isChecked == HapticFeedbackHelper.isHapticFeedbackSettingsEnabled(activityContext)) return@setOnCheckedChangeListener

            HapticFeedbackHelper.setHapticFeedbackSettings(activityContext, isChecked)

            run {
                // Analytics
                val eventName = getString(R.string.event_haptic_feedback_settings)
                val properties = mapOf(
                    getString(R.string.property_value) to isChecked.toString()
                )
                Analytics.trackEvent(activityContext, eventName, properties)
            }
        }

        binding.profileSectionSyncProgress.setOnClickListener(this)

        // The product variable defaults to true, so the reset row shows unless the product turns
        // it off, and its click listener is attached only when shown.
        val showResetProgress = AssetHelper.loadProductVar(
            activityContext, getString(R.string.resettable_progress), true)
        if (showResetProgress) {
            binding.profileSectionResetProgress.visibility = View.VISIBLE
            binding.profileSectionDivider1.visibility = View.VISIBLE
            binding.profileSectionResetProgress.setOnClickListener(this)
        } else {
            binding.profileSectionResetProgress.visibility = View.GONE
            binding.profileSectionDivider1.visibility = View.GONE
        }

        binding.versionNumber.text = getString(R.string.version, "11.03.7120")
    }

    //endregion

    //region ProfileBaseFragment

    override fun updateViews() {
        Debug.v()
        // Runs on every resume, so the switch reflects a haptic setting changed elsewhere while
        // this screen was hidden.
        val hapticEnabled = HapticFeedbackHelper.isHapticFeedbackSettingsEnabled(activityContext)
        Debug.v("hapticEnabled: %b", hapticEnabled)
        binding.switchHaptics.isChecked = hapticEnabled
    }

    //endregion
}
