/*
 * Stand-in for one Urban Airship inbox message.
 */
package com.urbanairship.messagecenter;

import java.util.Date;

/**
 * Holds a message's title, sent date and a read flag; markRead sets the flag and nothing here
 * clears it.
 */
public class Message {

    private final String title;
    private final Date sentDate;
    private volatile boolean read;

    public Message(String title, Date sentDate) {
        this.title = title;
        this.sentDate = sentDate;
    }

    public String getTitle() {
        return title;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public boolean isRead() {
        return read;
    }

    public void markRead() {
        read = true;
    }
}
