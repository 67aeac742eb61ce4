/*
 * Stand-in for an Urban Airship inbox message: an id given by the test and a read flag.
 */
package com.urbanairship.richpush;

public class RichPushMessage {
    private final String messageId;
    private boolean read;

    public RichPushMessage(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() { return messageId; }
    public boolean isRead() { return read; }
    public void markRead() { read = true; }
}
