/*
 * Turns the stored home document and each feed's stored RSS text, both written by ImportManager,
 * into FeedMO objects and caches them. getFeeds parses on first use and after reload;
 * ImportManager calls reload after each feed download, so the next read picks up the new text.
 */
package com.bratezo.wol.client.android.data.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratezo.wol.client.android.data.manager.ImportManager;
import com.bratezo.wol.client.android.domain.entity.FeedItemMO;
import com.bratezo.wol.client.android.domain.entity.FeedMO;
import com.bratezo.wol.client.android.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The feeds of the home document, in its order, each with the items of its RSS document.
 */
@Singleton
public class HomePageService {

    private final SharedPreferences documents;
    /**
     * Null means not yet parsed; volatile because ImportManager clears it from its worker thread
     * while the UI reads it.
     */
    private volatile List<FeedMO> feeds;

    @Inject
    public HomePageService(Context context) {
        documents = context.getSharedPreferences(ImportManager.DOCUMENTS, Context.MODE_PRIVATE);
    }

    public Collection<FeedMO> getFeeds() {
        // Read once into a local, so a reload between the check and the return cannot make this
        // return null; two racing callers may both parse, and the later assignment wins.
        List<FeedMO> result = feeds;
        if (result == null) {
            result = load();
            feeds = result;
        }
        return result;
    }

    /**
     * Drops the parsed feeds, so that the next getFeeds reads the stored documents again.
     */
    public void reload() {
        feeds = null;
    }

    private List<FeedMO> load() {
        List<FeedMO> result = new ArrayList<>();
        try {
            // No stored home document, or no feeds array in it, yields no feeds.
            JSONArray feedList = new JSONObject(documents.getString(ImportManager.HOME, "{}")).optJSONArray("feeds");
            for (int i = 0; feedList != null && i < feedList.length(); i++) {
                JSONObject feed = feedList.getJSONObject(i);
                result.add(new FeedMO(feed.getString("uid"), feed.getString("title"),
                    parseItems(documents.getString(feed.getString("url"), null))));
            }
        } catch (Exception e) {
            Logger.d("HomePageService", "stored feeds can't be read: " + e);
        }
        return result;
    }

    private List<FeedItemMO> parseItems(String rss) throws Exception {
        List<FeedItemMO> items = new ArrayList<>();
        if (rss == null) {
            return items;
        }
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(rss)))
            .getElementsByTagName("item");
        // Expects English weekday and month names, a four-digit year, a time with seconds and a
        // zone; a date in any other form throws and ends loading.
        DateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element item = (Element) nodes.item(i);
            String pubDate = text(item, "pubDate");
            items.add(new FeedItemMO(text(item, "title"), text(item, "description"),
                pubDate != null ? rfc822.parse(pubDate) : null));
        }
        return items;
    }

    private static String text(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        // getTextContent joins the text of all nested nodes; a missing tag gives null.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
    }
}
