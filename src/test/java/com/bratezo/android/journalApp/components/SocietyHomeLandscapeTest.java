/*
 * Checks the tablet landscape home screen, where the home fragment renders an HTML page into
 * landscape_webview instead of the portrait layout. Tests read the last HTML given to
 * loadDataWithBaseURL, drive the page's links through its WebViewClient and swap in a template
 * file from settings. They also rotate to confirm that the portrait views and the announcement
 * panel appear only in portrait.
 */
package com.bratezo.android.journalApp.components;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratezo.android.journalApp.R;
import com.bratezo.android.journalApp.controller.WebActivity;
import com.bratezo.android.journalApp.fragment.announcement.AnnouncementFragment;
import com.bratezo.android.journalApp.fragment.feed.FeedFragment;
import com.bratezo.wol.client.android.settings.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen on a tablet in landscape: the page in the WebView.
 */
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class SocietyHomeLandscapeTest extends SocietyHomeTestBase {

    @Test
    public void pageShowsNewestItemThemeColoursAndOneButtonPerFeedWithItems() {
        String page = page();
        assertTrue(page.contains("<h1>Annual Meeting 2027</h1>"));
        assertTrue(page.contains("onscroll=\"location.href='descriptionscroll://' + this.scrollTop\" >The annual meeting"));
        // Theme values appear as inline CSS and as a body class, so these exact strings break if
        // their formatting changes.
        assertTrue(page.contains("h1 { color: #ffffff; "));
        assertTrue(page.contains("body class=\"dark_theme\""));
        // Slots rssFeed1 to rssFeed3 fill in order with feeds that have items, so with two such
        // feeds the third slot is hidden and empty.
        assertTrue(page.contains("rssFeed1\" style=\"display:block\">Society News</a>"));
        assertTrue(page.contains("rssFeed2\" style=\"display:block\">Journal Highlights</a>"));
        assertTrue(page.contains("rssFeed3\" style=\"display:none\"></a>"));
        // The logo is referenced as a local file URL.
        assertTrue(page.contains("id=\"societyLogo\" src=\"file:"));
    }

    @Test
    public void pageLinksBlockPullOpenBrowserAndFeeds() {
        WebView web = view(R.id.landscape_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        SwipeRefreshLayout swipe = view(R.id.swipe_container);
        // At scroll offset 0 the swipe container may take pulls; a reported offset of 40 makes it
        // treat the child as scrolled and so blocks pull to refresh.
        assertFalse(swipe.canChildScrollUp());
        client.shouldOverrideUrlLoading(web, "descriptionscroll://40");
        assertTrue(swipe.canChildScrollUp());

        // Other links open in WebActivity, with the URL as the intent's data, rather than inside
        // this WebView.
        client.shouldOverrideUrlLoading(web, "https://example.org/paper");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.org/paper", browser.getDataString());

        // The second button shows the third feed: the second one has no items.
        client.shouldOverrideUrlLoading(web, "buttonAction://rssFeed2");
        idle();
        // The opened FeedFragment's "uid" argument names the feed, here "journal" for the third
        // feed.
        assertEquals("journal", ((FeedFragment) shown()).getArguments().getString("uid"));
    }

    @Test
    public void templateFileInSettingsIsUsed() throws Exception {
        Path template = folder.newFile("page.html").toPath();
        // Double-brace placeholders are replaced; an unknown one, {{unset}}, becomes empty, and
        // the template replaces the whole page.
        Files.write(template, "<p>{{feed_item_title}}|{{unset}}</p>".getBytes());
        activity.getSharedPreferences(Settings.NAME, 0).edit()
            .putString("society_home_page_landscape_template", template.toString()).commit();
        refresh("HOME_FEED_UPDATED_NOT_MODIFIED");
        assertEquals("<p>Annual Meeting 2027|</p>", page());
    }

    @Test
    public void rotationSwitchesBetweenPortraitLayoutAndPage() {
        // The "+" prefix changes only the orientation and keeps the tablet size qualifiers.
        rotate("+port");
        assertEquals(View.VISIBLE, view(R.id.society_home_base).getVisibility());
        assertEquals(View.GONE, view(R.id.society_landscape_view).getVisibility());
        assertTrue(home().getChildFragmentManager().findFragmentById(R.id.announcement_frame) instanceof AnnouncementFragment);

        rotate("+land");
        assertEquals(View.GONE, view(R.id.society_home_base).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.society_landscape_view).getVisibility());
        assertNull(home().getChildFragmentManager().findFragmentById(R.id.announcement_frame));
    }

    private void rotate(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Robolectric either recreates the activity or calls onConfigurationChanged, depending on
        // the configChanges it declares; idle then runs the posted layout work.
        controller.configurationChange();
        idle();
    }

    private String page() {
        // Throws NullPointerException when nothing has been loaded yet.
        return shadowOf((WebView) view(R.id.landscape_webview)).getLastLoadDataWithBaseURL().data;
    }
}
