/*
 * Stand-in for Urban Airship's message inbox: the messages put into it (by the start data or a
 * test, where the real SDK receives them from its servers), newest first.
 */
package com.urbanairship.messagecenter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Inbox {

    private final List<Message> messages = new CopyOnWriteArrayList<>();

    public List<Message> getMessages() {
        List<Message> newestFirst = new ArrayList<>(messages);
        newestFirst.sort(Comparator.comparing(Message::getSentDate).reversed());
        return newestFirst;
    }

    /**
     * Receives a message (the real inbox fetches them from the server).
     */
    public void addMessage(Message message) {
        messages.add(message);
    }

    public void clear() {
        messages.clear();
    }
}
