/*
 * Stand-in for the Urban Airship inbox user: an id given by the test.
 */
package com.urbanairship.richpush;

public class RichPushUser {
    private final String id;

    public RichPushUser(String id) {
        this.id = id;
    }

    public String getId() { return id; }
}
