/*
 * Stand-in for Urban Airship's push settings (com.urbanairship.push.PushManager): it only keeps
 * whether the user allowed notifications.
 */
package com.urbanairship.push;

public class PushManager {

    private boolean userNotificationsEnabled;

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }
}
