/*
 * Answers colour and tone queries from the theme JSON stored under ImportManager.THEME in the
 * ImportManager.DOCUMENTS preferences. Every getter re-reads and re-parses that string through
 * theme(), so a newly stored theme is seen on the next call without any refresh. A missing or
 * malformed document behaves as an empty object, so each getter then returns its default.
 */
package com.bratezo.wol.client.android.journalApp.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratezo.wol.client.android.data.manager.ImportManager;

import org.json.JSONException;
import org.json.JSONObject;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The society's dynamic theme, as last downloaded.
 */
@Singleton
public class Theme {

    private static final int DEFAULT_MAIN_COLOR = ColorUtils.parseHexColor("#1565c0");

    private final SharedPreferences documents;

    @Inject
    public Theme(Context context) {
        documents = context.getSharedPreferences(ImportManager.DOCUMENTS, Context.MODE_PRIVATE);
    }

    public int getMainColor() {
        return color("main_color", DEFAULT_MAIN_COLOR);
    }

    /**
     * Returns "dark", "light", or an empty string when the colour decides.
     */
    public String getThemeTone() {
        return theme().optString("tone");
    }

    /**
     * The landscape colours are 0 when unset.
     */
    public int getDynamicThemeLandscapeTitleColor() {
        return color("landscape_title_color", 0);
    }

    public int getDynamicThemeLandscapeDescrColor() {
        return color("landscape_descr_color", 0);
    }

    private int color(String name, int unset) {
        String hex = theme().optString(name);
        // optString gives an empty string for an absent key, which selects unset; for example
        // {"main_color": "#ffd54f"} parses that hex, while {} returns DEFAULT_MAIN_COLOR.
        return hex.isEmpty() ? unset : ColorUtils.parseHexColor(hex);
    }

    private JSONObject theme() {
        try {
            return new JSONObject(documents.getString(ImportManager.THEME, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
