package com.qualadex.android;

import android.content.Context;

import com.urbanairship.messagecenter.Message;
import com.urbanairship.messagecenter.MessageCenter;

import java.util.List;

/**
 * The user's inbox of messages (Urban Airship's Message Center).
 */
public final class MessageHelper {

    public interface Callback {
        void onMessagesLoaded(List<Message> messages, boolean hasUnreadMessages);
    }

    private MessageHelper() {
    }

    /**
     * Hands the inbox's messages (newest first) to the callback, with whether any is unread.
     */
    public static void loadMessages(Context context, Callback callback) {
        List<Message> messages = MessageCenter.shared().getInbox().getMessages();
        boolean hasUnreadMessages = false;
        for (Message message : messages) {
            // OR-ing means one unread message is enough. An empty inbox reports false.
            hasUnreadMessages |= !message.isRead();
        }
        // The callback runs on the calling thread before this method returns.
        callback.onMessagesLoaded(messages, hasUnreadMessages);
    }
}
