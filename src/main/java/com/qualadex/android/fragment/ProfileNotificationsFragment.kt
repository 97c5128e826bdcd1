/*
 * Shows notification settings as switches for all notifications, general notifications and study
 * goal reminders, plus a reminder time row. The switches only display state: tapping a row asks
 * NotificationHelper to start a notifications request, and updateViews reads the current enabled
 * states back from NotificationHelper. The time row opens a 12-hour time picker only while the
 * study goal channel is enabled. Picking a time stores it through StudyGoalHelper, reschedules the
 * reminder, logs an analytics event with the formatted time, and then refreshes the views. The
 * study reminder section is hidden entirely when there is no study goal config.
 */
package com.qualadex.android.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.qualadex.android.Debug
import com.qualadex.android.NotificationHelper
import com.qualadex.android.R
import com.qualadex.android.StudyGoalHelper
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.databinding.FragmentNotificationsProfileBinding
import com.qualadex.android.model.NavigationItemAsset
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ProfileNotificationsFragment : ProfileBaseFragment<FragmentNotificationsProfileBinding>(FragmentNotificationsProfileBinding::inflate) {

    companion object {

        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset): Fragment {
            return ProfileNotificationsFragment().withNavigationArgs(navigationItemAsset)
        }
    }

    /*
     * Helpers
     */

    @SuppressLint("ClickableViewAccessibility")
    private fun setupNotificationSwitch(view: View, channelId: String? = null) {
        // A null channelId is used for the all-notifications row, and a channel id string is
        // passed for the rows tied to a single channel.
        view.setOnClickListener {
            NotificationHelper.startNotificationsRequest(activityContext as Activity, channelId)
        }
    }

    private fun showStudyTimePicker() {
        // The picker opens on the stored reminder time, so reopening it shows the last saved
        // choice.
        val calendar = StudyGoalHelper.getNotificationTime(activityContext)

        val materialTimePicker = MaterialTimePicker.Builder()
            .setTheme(R.style.TimePicker)
            .setTitleText(R.string.study_goal_reminder_time)
            .setHour(calendar.get(Calendar.HOUR_OF_DAY))
            .setMinute(calendar.get(Calendar.MINUTE))
            .setTimeFormat(TimeFormat.CLOCK_12H)
            .build()
        // Order matters here: the time is saved first, then read back, so the rescheduled reminder
        // and the analytics value both use the stored calendar.
        materialTimePicker.addOnPositiveButtonClickListener {
            // Set updated calendar with selected hour and minute
            StudyGoalHelper.setNotificationTime(activityContext, materialTimePicker.hour, materialTimePicker.minute)

            // Get updated calendar
            val updatedCalendar = StudyGoalHelper.getNotificationTime(activityContext)

            // Reschedule
            StudyGoalHelper.schedulePushNotification(activityContext)

            // Analytics
            val properties = mutableMapOf<String, Any>()
            properties[activityContext.getString(R.string.property_time)] = formatCalendarToTime(updatedCalendar)
            val eventName = activityContext.getString(R.string.event_set_study_goal_reminder_time)
            Analytics.trackEvent(activityContext, eventName, properties)

            // Refreshes the time label and the switch states to match the new setting.
            updateViews()
        }
        materialTimePicker.show(parentFragmentManager, "StudyGoalTimePicker")
    }


    /**
     * Formats a time such as 14:05 with "h:mma", which gives "2:05PM" in an English locale, then
     * lowercases it to "2:05pm". The AM/PM markers follow the default locale.
     */
    fun formatCalendarToTime(calendar: Calendar): String {
        val locale = Locale.getDefault()
        val timeFormatter = SimpleDateFormat("h:mma", locale)
        val time = timeFormatter.format(calendar.time)
        return time.lowercase(locale)
    }

    /*
     * Overrides
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Debug.v()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Debug.v()

        with(binding) {
            // The switches themselves ignore taps, so a tap reaches the surrounding section's
            // click listener instead of toggling the switch locally.
            switchNotificationAll.isClickable = false
            switchNotificationQotd.isClickable = false
            switchNotificationStudyReminder.isClickable = false

            setupNotificationSwitch(profileSectionNotificationAll)
            setupNotificationSwitch(profileSectionNotificationQotd, "hlt_notification_channel_general")
            setupNotificationSwitch(profileSectionNotificationStudyReminder, "hlt_notification_channel_study_goal")

            // Without a study goal config the reminder section is hidden, though its switch row is
            // still wired up.
            notificationSectionStudyReminder.visibility =
                if (StudyGoalHelper.getStudyGoalConfig(activityContext) == null) View.GONE else View.VISIBLE
        }
    }

    override fun updateViews() {
        Debug.v()

        // Handle view states
        val notificationsEnabled = NotificationHelper.areNotificationsEnabled(activityContext)
        Debug.v("notificationsEnabled: %b", notificationsEnabled)
        binding.switchNotificationAll.isChecked = notificationsEnabled
        binding.switchNotificationQotd.isChecked = NotificationHelper.isGeneralChannelEnabled(activityContext)

        val studyGoalEnabled = NotificationHelper.isStudyGoalChannelEnabled(activityContext)
        binding.switchNotificationStudyReminder.isChecked = studyGoalEnabled
        // The time row can only be tapped while the study goal channel is on; its click listener
        // is reattached on every refresh.
        if (studyGoalEnabled) {
            // Update time
            binding.valueTime.text = formatCalendarToTime(StudyGoalHelper.getNotificationTime(activityContext))

            with(binding.profileSectionTime) {
                isClickable = true
                isEnabled = true
                setOnClickListener {
                    showStudyTimePicker()
                }
            }
        } else {
            // Disable directly and clear time
            binding.valueTime.text = null

            with(binding.profileSectionTime) {
                isClickable = false
                isEnabled = false
                setOnClickListener(null)
            }
        }
    }
}
