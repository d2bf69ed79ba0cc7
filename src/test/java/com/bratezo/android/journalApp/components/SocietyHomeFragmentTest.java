/*
 * Checks the phone portrait home screen against the sample site that SocietyHomeTestBase serves.
 * It covers the newest item's title and shortened description and one button per feed with items.
 * It also covers the refresh outcomes and their spinner, offline handling, theme colours, font
 * size, the announcement panel and navigation to feed lists. Each test changes the server side by
 * rewriting files in site, then calls refresh with the home feed event the change should produce.
 */
package com.bratezo.android.journalApp.components;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratezo.android.journalApp.R;
import com.bratezo.android.journalApp.fragment.announcement.AnnouncementFragment;
import com.bratezo.wol.client.android.settings.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen on a phone in portrait.
 */
public class SocietyHomeFragmentTest extends SocietyHomeTestBase {

    @Test
    public void firstStartShowsNewestItemAndOneButtonPerFeedWithItems() {
        assertEquals("Annual Meeting 2027", text(view(R.id.society_title)));
        String description = text(view(R.id.society_description));
        assertTrue(description, description.startsWith("The annual meeting of the society takes place in spring."));
        // The expected 501 is 500 characters of text plus the single-character "…", so changing
        // either the cut length or the ellipsis changes this number.
        assertEquals(501, description.length());
        assertTrue(description.endsWith("…"));
        assertEquals("Society News", text(button(0)));
        assertEquals("Journal Highlights", text(button(1)));
        // Only two children, although the landscape page has three feed slots: a feed without
        // items gets no button.
        assertEquals(2, ((LinearLayout) view(R.id.phone_buttons_container)).getChildCount());
        assertNotNull(((ImageView) view(R.id.society_picture)).getDrawable());
    }

    @Test
    public void refreshStopsSpinnerOnSuccessNotModifiedAndError() throws Exception {
        SwipeRefreshLayout swipe = view(R.id.swipe_container);
        // Changing 2027 to 2028 alters the news feed, so the next sync must report
        // HOME_FEED_UPDATED_SUCCESS and show the new title.
        write("rss/news.xml", new String(Files.readAllBytes(site.resolve("rss/news.xml"))).replace("2027", "2028"));
        refresh("HOME_FEED_UPDATED_SUCCESS");
        // Read after the whole refresh, so any later toast would replace this one.
        assertEquals("Refreshing content…", ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
        assertEquals("Annual Meeting 2028", text(view(R.id.society_title)));
        // The journal titles stored by the sync are read back through the fragment's journalDao.
        assertEquals(Arrays.asList("Journal of Soil Science", "Society Letters"), home().journalDao.getJournals());

        // Nothing changed on the server, so the outcome is NOT_MODIFIED, and the spinner must
        // still stop.
        refresh("HOME_FEED_UPDATED_NOT_MODIFIED");
        assertFalse(swipe.isRefreshing());

        // With home.json gone the server answers 404, which the sync reports as
        // HOME_FEED_UPDATED_ERROR.
        Files.delete(site.resolve("home.json"));
        refresh("HOME_FEED_UPDATED_ERROR");
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void offlineRefreshAlertsAndStopsSpinner() {
        // With no active network, ConnectivityManager reports the device offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Called directly, so no swipe started the spinner; the test checks that it is off, that
        // an alert shows and that no refresh toast appears.
        home().onRefresh();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(((SwipeRefreshLayout) view(R.id.swipe_container)).isRefreshing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void themeToneOrColourDecidesBackground() throws Exception {
        // No tone, so the colour decides: with #ffd54f the button text takes the main colour at
        // full alpha, 0xffffd54f, the background is black and the description is white.
        write("theme.json", "{\"main_color\": \"#ffd54f\"}");
        // Only theme.json changed, so the home feed is NOT_MODIFIED; refresh still waits for
        // DYNAMIC_THEME_UPDATE_SUCCESS before the colours are checked.
        refresh("HOME_FEED_UPDATED_NOT_MODIFIED");
        assertEquals(0xffffd54f, button(0).getCurrentTextColor());
        assertEquals(Color.BLACK, background());
        assertEquals(Color.WHITE, ((TextView) view(R.id.society_description)).getCurrentTextColor());

        // The same colour with tone "dark" gives a 0xfff5f5f5 background and a black description
        // instead.
        write("theme.json", "{\"main_color\": \"#ffd54f\", \"tone\": \"dark\"}");
        refresh("HOME_FEED_UPDATED_NOT_MODIFIED");
        assertEquals(0xfff5f5f5, background());
        assertEquals(Color.BLACK, ((TextView) view(R.id.society_description)).getCurrentTextColor());
    }

    @Test
    public void fontSizeSettingResizesTitle() {
        // Written straight to the settings file; Settings' listener posts SETTINGS_CHANGED, and
        // idle delivers it.
        activity.getSharedPreferences(Settings.NAME, 0).edit().putInt("article_font_size", 24).commit();
        idle();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The title size is 6.5% of the screen width scaled by size/18; for example, on a 320 px
        // wide screen, 24 gives 0.065 × 320 × 24 / 18 ≈ 27.73 px.
        assertEquals(0.065f * width * 24 / 18, ((TextView) view(R.id.society_title)).getTextSize(), 0.01);
    }

    @Test
    public void announcementPanelFollowsActualAnnouncements() throws Exception {
        FragmentManager panels = home().getChildFragmentManager();
        // The panel fragment's view is the ViewPager itself; the copied sample yields exactly one
        // page.
        ViewPager pager = (ViewPager) panels.findFragmentById(R.id.announcement_frame).getView();
        assertEquals(1, pager.getAdapter().getCount());
        // While the pager is being dragged, the swipe container reports that its child can scroll
        // up, so pull to refresh does not take the gesture.
        pager.beginFakeDrag();
        assertTrue(((SwipeRefreshLayout) view(R.id.swipe_container)).canChildScrollUp());

        // An empty announcement list removes the panel fragment.
        write("announcements.json", "[]");
        refresh("HOME_FEED_UPDATED_NOT_MODIFIED");
        assertNull(panels.findFragmentById(R.id.announcement_frame));

        // An announcement whose until time lies in the future brings the panel back.
        write("announcements.json", "[{\"text\": \"New\", \"until\": \"2099-01-01T00:00:00Z\"}]");
        refresh("HOME_FEED_UPDATED_NOT_MODIFIED");
        assertTrue(panels.findFragmentById(R.id.announcement_frame) instanceof AnnouncementFragment);

        // A missing file, served as 404, also removes the panel.
        Files.delete(site.resolve("announcements.json"));
        refresh("HOME_FEED_UPDATED_NOT_MODIFIED");
        assertNull(panels.findFragmentById(R.id.announcement_frame));
    }

    @Test
    public void feedButtonAndTitleOpenTheirFeedScreens() {
        // The second button opens Journal Highlights, whose list has two entries: the first is a
        // plain title, and the second is a title followed by a newline and more text.
        button(1).performClick();
        idle();
        ListView items = (ListView) shown().getView();
        assertEquals(2, items.getCount());
        assertEquals("Coming soon: the spring issue", items.getItemAtPosition(0));
        assertTrue(((String) items.getItemAtPosition(1)).startsWith("Editor's choice: soil microbes\n"));

        // Back returns to the home fragment; the title then opens the news list with the newest
        // item first.
        activity.onBackPressed();
        idle();
        view(R.id.society_title).performClick();
        idle();
        items = (ListView) shown().getView();
        assertTrue(((String) items.getItemAtPosition(0)).startsWith("Annual Meeting 2027\n"));
    }

    private int background() {
        // Assumes a ColorDrawable background; any other drawable type throws ClassCastException
        // here.
        return ((ColorDrawable) view(R.id.swipe_container).getBackground()).getColor();
    }

    private TextView button(int index) {
        // The buttons are the container's children in feed order.
        return (TextView) ((LinearLayout) view(R.id.phone_buttons_container)).getChildAt(index);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
