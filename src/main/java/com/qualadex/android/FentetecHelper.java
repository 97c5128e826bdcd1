package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.fentetec.mobile.sdk.MessageStream;
import com.fentetec.mobile.sdk.enums.ImpressionType;
import com.fentetec.mobile.sdk.model.Message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class FentetecHelper {

    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageAttributes {
        String IMPORTANT = "important";
    }

    public static final String BROADCAST_MESSAGES_STATUS_UPDATED = "com.qualadex.dentalmastery.MESSAGES_STATUS_UPDATED";

    public static final String ARGS_FENTETEC_NOTIFICATION = "args_fentetec_notification";
    public static final String ARGS_FORCE_SYNC = "args_force_sync";

    public interface Callback {
        void onCompleted(@NonNull ArrayList<Message> messages, boolean hasUnreadMessage, long newestMessageAgeInDays);
    }

    /**
     * Only forwards to completedMessagesLoading, so both the stream handlers and the uninitialized
     * path report results the same way.
     */
    static void notifyCallback(Context context, ArrayList<Message> messages, boolean hasUnreadMessage, long newestMessageAgeInDays, Callback callback){
        completedMessagesLoading(context, messages, hasUnreadMessage, newestMessageAgeInDays, callback);
    }

    /**
     * Opens important custom message automatically.
     *
     * @param context The context.
     * @param customMessages The list of custom messages to check for important flag.
     */
    public static void checkImportantMessages(@NonNull Context context, @NonNull ArrayList<Message> customMessages) {
        Debug.v();

        for (Message message : customMessages) {
            String important = message.getAttributes().get(MessageAttributes.IMPORTANT);
            Debug.v("Important: %s; Read: %s", important, message.isRead());
            // Only the exact string "true" (any case) counts; a missing or other attribute value
            // parses to false. Read messages are skipped so an important message opens
            // automatically just once.
            if (Boolean.parseBoolean(important) && !message.isRead()) {
                FentetecHelper.openMessage(context, message, R.string.event_viewed_fentetec_message);
            }
        }
    }

    /**
     * Completed the loading of the custom messages.
     *
     * @param context The context.
     * @param messages The list of supported messages.
     */
    private static void completedMessagesLoading(@NonNull Context context, @NonNull ArrayList<Message> messages, boolean hasUnreadMessage, long newestMessageAgeInDays, @Nullable Callback callback) {
        Debug.v();

        // The context must be an Activity or the cast throws; the callback is delivered on the UI
        // thread because the stream handlers may run elsewhere. With a null callback nothing
        // happens.
        if (callback != null) {
            ((Activity) context).runOnUiThread(() -> {
                callback.onCompleted(messages, hasUnreadMessage, newestMessageAgeInDays);
            });
        }
    }

    /**
     * Deletes the specified message.
     *
     * @param context The context.
     * @param message The message to delete.
     */
    public static void deleteMessage(@NonNull Context context, @NonNull Message message) {
        Debug.v();

        new MessageStream().deleteMessage(message, new MessageStream.MessageDeletedHandler() {
            @Override
            public void onSuccess() {
                FentetecHelper.sendBroadcastForMessageStatusChanged(context);

                // Capture event for removed message.
                HashMap<String, String> properties = new HashMap<>();
                properties.put(context.getString(R.string.property_message_id), message.getMessageID());
                properties.put(context.getString(R.string.property_message_title), message.getTitle());
                Analytics.getInstance().trackEvent(R.string.event_removed_fentetec_message, properties);
            }

            @Override
            public void onFailure(@Nullable Error error) {
                // Do nothing.
            }
        });
    }

    /**
     * Loads the supported messages.
     *
     * @param context The context.
     * @param capturePiX Will capture User Received Message Event (PiX) based on this flag.
     * @param callback The update callback.
     */
    public static void loadSupportedMessages(@NonNull Context context, boolean capturePiX, @Nullable Callback callback) {
        Debug.v();

        if (Analytics.getInstance().isFentetecInitialized()) {
            new MessageStream().getMessages(new MessageStream.MessagesHandler() {
                @Override
                public void onSuccess(@Nullable ArrayList<Message> messages) {
                    // A null list gives the caller the same empty result as a failure.
                    if (messages != null) {
                        Debug.v("messages: %s", messages.size());

                        ArrayList<Message> supportedMessages = new ArrayList<>();
                        boolean hasUnreadMessage = false;

                        long currentDate = System.currentTimeMillis();
                        // The smallest age in whole days, i.e. the newest message's; it stays
                        // Long.MAX_VALUE when no supported message exists. Example: messages 3
                        // and 10 days old give 3.
                        long newestMessageAgeInDays = Long.MAX_VALUE; // days

                        for (Message message : messages) {
                            String type = message.getType();
                            Debug.v("type: %s", type);

                            // Only these four types are kept; this must match the cases handled in
                            // openMessage, or a listed message would open with no screen.
                            if ("video_message".equals(type) || "image_message".equals(type) || "text_message".equals(type) || "link_message".equals(type)) {
                                supportedMessages.add(message);

                                // Check for unread message.
                                if (!hasUnreadMessage && !message.isRead()) {
                                    hasUnreadMessage = true;
                                }
                                // Age is truncated to whole days, so a message 47 hours old counts
                                // as 1 day.
                                long diff = currentDate - message.getCreatedAt().getTime();
                                long days = TimeUnit.MILLISECONDS.toDays(diff);
                                if (days < newestMessageAgeInDays) {
                                    newestMessageAgeInDays = days;
                                }

                                // Only when capturePiX is set is a received event tracked, once
                                // per supported message on every load, so repeated loads with the
                                // flag track the same message again.
                                if (capturePiX) {
                                    // Capture PiX event for registered message.
                                    HashMap<String, String> properties = new HashMap<>();
                                    properties.put(context.getString(R.string.property_message_id), message.getMessageID());
                                    properties.put(context.getString(R.string.property_message_title), message.getTitle());
                                    Analytics.getInstance().trackEvent(R.string.event_received_message, properties);
                                }
                            }
                        }

                        notifyCallback(context, supportedMessages, hasUnreadMessage, newestMessageAgeInDays, callback);
                    } else {
                        notifyCallback(context, new ArrayList<>(), false, Long.MAX_VALUE, callback);
                    }
                }

                @Override
                public void onFailure(@Nullable Error error) {
                    // The caller gets an empty list, no unread flag and Long.MAX_VALUE, with or
                    // without an error.
                    if (error != null) {
                        String errorMessage = error.getMessage();
                        Debug.v("Failed to download Fentetec messages: %s", errorMessage);
                    }
                    notifyCallback(context, new ArrayList<>(), false, Long.MAX_VALUE, callback);
                }
            });
        } else {
            // Fentetec is not initialized.
            completedMessagesLoading(context, new ArrayList<>(), false, Long.MAX_VALUE, callback);
        }
    }

    /**
     * Opens the full screen message.
     *
     * @param context The context.
     * @param message The message to display.
     */
    private static void openFullScreenMessage(@NonNull Context context, @NonNull Message message) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        // The message is passed by ID under key_message_id; the destination screen is expected to
        // look it up from that key.
        navigationItemAsset.setNavigationDestination("internal_fentetec_message");
        navigationItemAsset.getExtraBundle().putString("key_message_id", message.getMessageID());

        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }

    /**
     * Opens the specified message based on the message type.
     *
     * @param context The context.
     * @param message The message to display.
     * @param openEventResId The event to log.
     */
    public static void openMessage(@NonNull Context context, @NonNull Message message, @StringRes int openEventResId) {
        Debug.v("message: %s", message);

        // Check for supported message type.
        String messageType = message.getType();
        // A null type throws here, as switching on a String calls hashCode. Unknown types open
        // nothing, yet are still marked read and counted as an impression below.
        switch (messageType) {
            case "image_message":
            case "text_message":
                openFullScreenMessage(context, message);
                break;
            case "video_message":
                AttachmentAsset attachmentAsset = new AttachmentAsset();
                attachmentAsset.setUrl(message.getMediaURL());
                HashMap<String, String> sourceProperties = attachmentAsset.getSourceProperties();
                sourceProperties.put(context.getString(R.string.property_av_resource_id), message.getMessageID());
                sourceProperties.put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_message));
                // Attachment playback.
                MediaHelper.startMediaAttachments(context, attachmentAsset, null);
                break;
            case "link_message":
                // Check if the content URL represents a supported internal navigation item or not.
                NavigationItemAsset navigationItemAsset = Utils.getNavigationItemAssetFromUri(context, Uri.parse(message.getContentURL()));
                // Links that map to a supported in-app destination navigate there; any other link
                // falls back to the full-screen message view.
                if (navigationItemAsset != null && NavigationDestination.isSupported(context, navigationItemAsset.getNavigationDestination())) {
                    FragmentFactory.setFragment((Activity) context, navigationItemAsset);
                } else {
                    // Not a supported link.
                    openFullScreenMessage(context, message);
                }
                break;
        }

        MessageStream messageStream = new MessageStream();

        // Register impression for the displayed message.
        messageStream.registerMessageImpression(ImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);

        // Set message read.
        messageStream.setMessageRead(message, null);

        // Refresh messages list.
        FentetecHelper.sendBroadcastForMessageStatusChanged(context);

        // Zero means no open event is tracked; callers pass a string resource ID otherwise.
        if (openEventResId != 0) {
            // Capture event for registered message.
            HashMap<String, String> properties = new HashMap<>();
            properties.put(context.getString(R.string.property_message_id), message.getMessageID());
            properties.put(context.getString(R.string.property_message_title), message.getTitle());
            Analytics.getInstance().trackEvent(openEventResId, properties);
        }
    }

    /**
     * Opens the messages screen.
     *
     * @param context The context.
     */
    public static void openMessages(@NonNull Context context) {
        Debug.v();

        openMessages(context, 0);
    }

    /**
     * Sends a broadcast for message status changed.
     *
     * @param context The context.
     */
    public static void sendBroadcastForMessageStatusChanged(@NonNull Context context) {
        Debug.v();

        // Refresh messages list.
        Intent intent = new Intent(BROADCAST_MESSAGES_STATUS_UPDATED);
        // Local broadcast, so only receivers registered in this process with the same action
        // refresh.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Opens the messages screen on specific index.
     *
     * @param context The context.
     */
    public static void openMessages(@NonNull Context context, int startingIndex) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("messages");
        // openMessages(context) starts at 0.
        navigationItemAsset.getExtraBundle().putInt("key_starting_index", startingIndex);

        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }
}
