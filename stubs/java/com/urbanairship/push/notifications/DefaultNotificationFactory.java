/*
 * Stand-in for Urban Airship's notification factory: keeps the small icon id and colour.
 */
package com.urbanairship.push.notifications;

import android.content.Context;

public class DefaultNotificationFactory {
    private int smallIconId, color;

    public DefaultNotificationFactory(Context context) {
    }

    public void setSmallIconId(int id) {
        smallIconId = id;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getSmallIconId() { return smallIconId; }
    public int getColor() { return color; }
}
