/*
 * Stand-in for Urban Airship's Message Center (com.urbanairship.messagecenter): one inbox in memory.
 */
package com.urbanairship.messagecenter;

public final class MessageCenter {

    private static final MessageCenter INSTANCE = new MessageCenter();

    private final Inbox inbox = new Inbox();

    private MessageCenter() {
    }

    public static MessageCenter shared() {
        return INSTANCE;
    }

    public Inbox getInbox() {
        return inbox;
    }
}
