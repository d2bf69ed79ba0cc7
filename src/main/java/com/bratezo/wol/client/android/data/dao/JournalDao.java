/*
 * Reads the journal titles from the journal-list document that ImportManager keeps in the shared
 * documents preferences.
 */
package com.bratezo.wol.client.android.data.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratezo.wol.client.android.data.manager.ImportManager;
import com.bratezo.wol.client.android.log.Logger;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The society's journal list, as last downloaded.
 */
@Singleton
public class JournalDao {

    private final SharedPreferences documents;

    @Inject
    public JournalDao(Context context) {
        documents = context.getSharedPreferences(ImportManager.DOCUMENTS, Context.MODE_PRIVATE);
    }

    public List<String> getJournals() {
        List<String> titles = new ArrayList<>();
        try {
            // When nothing is stored yet this parses an empty array, so the result is an empty
            // list rather than an error.
            JSONArray journals = new JSONArray(documents.getString(ImportManager.JOURNALS, "[]"));
            for (int i = 0; i < journals.length(); i++) {
                titles.add(journals.getJSONObject(i).getString("title"));
            }
        } catch (Exception e) {
            Logger.d("JournalDao", "stored journals can't be read: " + e);
        }
        return titles;
    }
}
