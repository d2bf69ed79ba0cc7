/*
 * Wraps the "settings" SharedPreferences file: getters read each value with a default, and set
 * writes a string with apply. The instance registers itself as a change listener, so every write
 * to that file is rebroadcast through NotificationCenter as SETTINGS_CHANGED. This includes writes
 * from other code that opens the file by NAME, since Context returns the same preferences object
 * for the same name. Because postNotification goes through the main Handler, subscribers hear of a
 * change only after the writing code returns and the main looper runs.
 */
package com.bratezo.wol.client.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratezo.wol.client.android.notification.EventList;
import com.bratezo.wol.client.android.notification.NotificationCenter;

import java.util.Collections;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's settings. A change of any of them posts SETTINGS_CHANGED with its setting_name.
 */
@Singleton
public class Settings implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Public so other code, the tests included, can open the same file; their edits still reach
     * this listener.
     */
    public static final String NAME = "settings";
    public static final String SERVER_URL = "server_url";

    private final SharedPreferences preferences;
    private final NotificationCenter notificationCenter;

    @Inject
    public Settings(Context context, NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // SharedPreferences holds listeners through weak references, so notifications stop if this
        // instance is ever collected.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * The base URL of the society's server, ending in "/".
     */
    public String getServerUrl() {
        // When no URL was stored, this points at port 8080 on the device itself.
        return preferences.getString(SERVER_URL, "http://localhost:8080/");
    }

    public int getArticleFontSize() {
        // Defaults to 18; the portrait title test expects the title size to scale by this value
        // over 18, so 24 gives 4/3 of the default.
        return preferences.getInt("article_font_size", 18);
    }

    /**
     * The four society images are local files, downloaded under the names of these settings.
     */
    public String getSocietyPhonePortraitImageUrl() {
        // Each of these returns null until a value has been stored.
        return preferences.getString("society_phone_portrait_image", null);
    }

    public String getSocietyTabletPortraitImageUrl() {
        return preferences.getString("society_tablet_portrait_image", null);
    }

    public String getSocietyTabletLandscapeImageUrl() {
        return preferences.getString("society_tablet_landscape_image", null);
    }

    public String getSocietyFooterLogoImageUrl() {
        return preferences.getString("society_footer_logo_image", null);
    }

    /**
     * The path of a template file for the tablet landscape page; empty means the default one.
     */
    public String getSocietyHomePageLandscapeTemplate() {
        return preferences.getString("society_home_page_landscape_template", "");
    }

    public void set(String name, String value) {
        // apply updates memory at once and writes to disk later; writing the value already stored
        // notifies no listener, and a null value removes the key.
        preferences.edit().putString(name, value).apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String name) {
        // Only the key's name is sent, in an immutable map; processors read the new value back
        // from the preferences.
        notificationCenter.postNotification(EventList.SETTINGS_CHANGED.getEventName(),
            Collections.singletonMap("setting_name", name));
    }
}
