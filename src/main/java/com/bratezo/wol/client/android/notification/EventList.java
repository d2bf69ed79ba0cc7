/*
 * Names the events sent through NotificationCenter; getEventName is the constant's own name, so
 * renaming a constant changes the string that subscribers must match.
 */
package com.bratezo.wol.client.android.notification;

public enum EventList {
    RSS_FEED_UPDATE_COMPLETED,
    HOME_FEED_UPDATED_SUCCESS,
    HOME_FEED_UPDATED_NOT_MODIFIED,
    HOME_FEED_UPDATED_ERROR,
    ANNOUNCEMENTS_UPDATE_SUCCESS,
    ANNOUNCEMENTS_UPDATE_ERROR,
    SETTINGS_CHANGED,
    DYNAMIC_THEME_UPDATE_SUCCESS,
    SOCIETY_IMAGES_UPDATED;

    public String getEventName() {
        return name();
    }
}
