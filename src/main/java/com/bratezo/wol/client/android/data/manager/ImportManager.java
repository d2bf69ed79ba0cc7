/*
 * Keeps local copies of the server's documents current. Each public update queues a job on one
 * worker thread, so jobs run one at a time in call order. A job downloads a path relative to the
 * server URL from Settings, stores the raw text in the documents preferences under that same path,
 * and posts an event; the services and JournalDao read those texts back by the same keys. The home
 * job also saves images to files and makes HomePageService drop its parsed feeds.
 */
package com.bratezo.wol.client.android.data.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratezo.wol.client.android.data.service.HomePageService;
import com.bratezo.wol.client.android.domain.Utils;
import com.bratezo.wol.client.android.log.Logger;
import com.bratezo.wol.client.android.notification.EventList;
import com.bratezo.wol.client.android.notification.NotificationCenter;
import com.bratezo.wol.client.android.settings.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Downloads the society's documents from its server, one update after another off the main
 * thread, keeps each under its path in the documents preferences, and posts the outcome.
 */
@Singleton
public class ImportManager {

    public static final String DOCUMENTS = "documents";
    public static final String HOME = "home.json";
    public static final String ANNOUNCEMENTS = "announcements.json";
    public static final String THEME = "theme.json";
    public static final String JOURNALS = "journals.json";

    private final Context context;
    private final Settings settings;
    private final NotificationCenter notificationCenter;
    private final HomePageService homePageService;
    private final SharedPreferences documents;
    /**
     * A single thread keeps two updates from ever writing the same keys at once.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    @Inject
    public ImportManager(Context context, Settings settings, NotificationCenter notificationCenter,
                         HomePageService homePageService) {
        this.context = context;
        this.settings = settings;
        this.notificationCenter = notificationCenter;
        this.homePageService = homePageService;
        documents = context.getSharedPreferences(DOCUMENTS, Context.MODE_PRIVATE);
    }

    /**
     * Downloads the home document, the society images into files whose paths go into the
     * settings, and each feed's RSS document. The outcome is not-modified when no document
     * changed since the last update.
     */
    public void updateHomePageFeed() {
        executor.execute(() -> {
            try {
                boolean changed = fetch(HOME);
                // apply updates the in-memory preferences immediately, so this reads the text that
                // fetch just stored.
                JSONObject home = new JSONObject(documents.getString(HOME, null));
                JSONObject images = home.getJSONObject("images");
                // Each key is both the local file name and the setting name; each value is the
                // image's path on the server.
                for (Iterator<String> names = images.keys(); names.hasNext(); ) {
                    String name = names.next();
                    File file = new File(context.getFilesDir(), name);
                    try (InputStream in = open(images.getString(name)); OutputStream out = new FileOutputStream(file)) {
                        out.write(Utils.readBytes(in));
                    }
                    // Set only after the file has been written in full.
                    settings.set(name, file.getPath());
                }
                post(EventList.SOCIETY_IMAGES_UPDATED, Collections.emptyMap());

                JSONArray feeds = home.getJSONArray("feeds");
                for (int i = 0; i < feeds.length(); i++) {
                    JSONObject feed = feeds.getJSONObject(i);
                    // The |= always runs fetch, even once changed is true; image downloads never
                    // affect changed.
                    changed |= fetch(feed.getString("url"));
                    // Dropped after each feed so that a reader sees that feed's new items by the
                    // time its event is posted.
                    homePageService.reload();
                    Map<String, Object> args = new HashMap<>();
                    args.put("success", true);
                    args.put("uid", feed.getString("uid"));
                    post(EventList.RSS_FEED_UPDATE_COMPLETED, args);
                }
                // Example: home unchanged and two feeds, the second changed, gives success; all
                // three unchanged gives not-modified.
                post(changed ? EventList.HOME_FEED_UPDATED_SUCCESS : EventList.HOME_FEED_UPDATED_NOT_MODIFIED,
                    Collections.emptyMap());
            } catch (Exception e) {
                Logger.d("ImportManager", "home feed update failed: " + e);
                post(EventList.HOME_FEED_UPDATED_ERROR, Collections.emptyMap());
            }
        });
    }

    public void updateAnnouncementFeed() {
        update(ANNOUNCEMENTS, EventList.ANNOUNCEMENTS_UPDATE_SUCCESS, EventList.ANNOUNCEMENTS_UPDATE_ERROR);
    }

    public void updateDynamicThemeFeed() {
        // A failed theme download is only logged; no event is posted.
        update(THEME, EventList.DYNAMIC_THEME_UPDATE_SUCCESS, null);
    }

    public void updateJournalList() {
        // Posts nothing either way; readers see the new list on their next read.
        update(JOURNALS, null, null);
    }

    /**
     * Downloads one document and posts success or error; a null event is not posted.
     */
    private void update(String path, EventList success, EventList error) {
        executor.execute(() -> {
            // Starts as success, so a fetch that returns normally, changed or not, reports
            // success.
            EventList outcome = success;
            try {
                fetch(path);
            } catch (IOException e) {
                Logger.d("ImportManager", path + " update failed: " + e);
                outcome = error;
            }
            if (outcome != null) {
                post(outcome, Collections.emptyMap());
            }
        });
    }

    /**
     * Returns whether the document differs from the kept one.
     */
    private boolean fetch(String path) throws IOException {
        String document;
        try (InputStream in = open(path)) {
            document = Utils.readText(in);
        }
        // The first download of a path has nothing kept to compare with, so it counts as changed.
        boolean changed = !document.equals(documents.getString(path, null));
        documents.edit().putString(path, document).apply();
        return changed;
    }

    private InputStream open(String path) throws IOException {
        // Resolved by URL rules: a relative path replaces what follows the base's last slash, so a
        // base without a trailing slash loses its last segment, and an absolute URL replaces the
        // base entirely.
        return new URL(new URL(settings.getServerUrl()), path).openStream();
    }

    private void post(EventList event, Map<String, Object> args) {
        notificationCenter.postNotification(event.getEventName(), args);
    }
}
