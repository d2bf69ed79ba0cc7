/*
 * Picks, from the stored announcements document, the texts whose until time lies in the future, in
 * document order.
 */
package com.bratezo.wol.client.android.data.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratezo.wol.client.android.data.manager.ImportManager;
import com.bratezo.wol.client.android.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AnnouncementService {

    private final SharedPreferences documents;

    @Inject
    public AnnouncementService(Context context) {
        documents = context.getSharedPreferences(ImportManager.DOCUMENTS, Context.MODE_PRIVATE);
    }

    public long getActualAnnouncementsCount() {
        // Parses the whole document again on each call; nothing is cached.
        return getActualAnnouncements().size();
    }

    /**
     * Returns the texts of the announcements whose end has not yet passed.
     */
    public List<String> getActualAnnouncements() {
        List<String> result = new ArrayList<>();
        try {
            JSONArray announcements = new JSONArray(documents.getString(ImportManager.ANNOUNCEMENTS, "[]"));
            // Expects until values with seconds and an ISO zone such as Z or +02:00; the US locale
            // keeps parsing independent of the device language.
            DateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US);
            Date now = new Date();
            for (int i = 0; i < announcements.length(); i++) {
                JSONObject announcement = announcements.getJSONObject(i);
                // Strictly later than now, so an announcement ending at this very instant is
                // dropped.
                if (iso8601.parse(announcement.getString("until")).after(now)) {
                    result.add(announcement.getString("text"));
                }
            }
        } catch (Exception e) {
            Logger.d("AnnouncementService", "stored announcements can't be read: " + e);
        }
        return result;
    }
}
