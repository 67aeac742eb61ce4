/*
 * Stand-in for Urban Airship's message inbox: messages and user are what the test gave (no messages,
 * null user when none); marking read flags the given messages.
 */
package com.urbanairship.richpush;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RichPushInbox {
    private List<RichPushMessage> messages = new ArrayList<RichPushMessage>();
    private RichPushUser user;

    public List<RichPushMessage> getMessages() {
        return messages;
    }

    public List<RichPushMessage> getUnreadMessages() {
        List<RichPushMessage> unread = new ArrayList<RichPushMessage>();
        for (RichPushMessage m : messages) {
            if (!m.isRead()) {
                unread.add(m);
            }
        }
        return unread;
    }

    public void markMessagesRead(Set<String> messageIds) {
        for (RichPushMessage m : messages) {
            if (messageIds.contains(m.getMessageId())) {
                m.markRead();
            }
        }
    }

    public RichPushUser getUser() {
        return user;
    }

    public void giveMessages(List<RichPushMessage> m) { messages = m; }
    public void giveUser(RichPushUser u) { user = u; }
}
