/*
 * Stand-in for Urban Airship's push manager: keeps the factory, flags, tags and registration updates;
 * the tokens are what the test gave (null when none).
 */
package com.urbanairship.push;

import com.urbanairship.push.notifications.DefaultNotificationFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Setters only store values: updateRegistration just counts calls, setTags keeps a copy, and the
 * GCM token and ADM id stay null until a test gives them.
 */
public class PushManager {
    private DefaultNotificationFactory notificationFactory;
    private boolean userNotificationsEnabled, pushEnabled;
    private Set<String> tags = new HashSet<String>();
    private int registrationUpdates;
    private final NamedUser namedUser = new NamedUser();
    private String gcmToken, admId;

    public void setNotificationFactory(DefaultNotificationFactory factory) {
        notificationFactory = factory;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public void setTags(Set<String> tags) {
        this.tags = new HashSet<String>(tags);
    }

    public Set<String> getTags() {
        return tags;
    }

    public void updateRegistration() {
        registrationUpdates++;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }

    public String getGcmToken() {
        return gcmToken;
    }

    public String getAdmId() {
        return admId;
    }

    public void giveGcmToken(String token) { gcmToken = token; }
    public void giveAdmId(String id) { admId = id; }
    public DefaultNotificationFactory getNotificationFactory() { return notificationFactory; }
    public boolean isUserNotificationsEnabled() { return userNotificationsEnabled; }
    public boolean isPushEnabled() { return pushEnabled; }
    public int getRegistrationUpdates() { return registrationUpdates; }
}
