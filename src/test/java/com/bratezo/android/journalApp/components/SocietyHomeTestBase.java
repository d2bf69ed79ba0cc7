/*
 * Before each test, copies stubs/sample into a temporary folder, serves it over HTTP on a free
 * port and points the app's server_url at it. It then records the name of every EventList
 * notification in events, starts MainActivity and waits for the first theme update. Subclasses
 * change served files with write, pull to refresh with refresh and wait with await, which sleeps
 * and idles the main looper so posted notifications arrive. The server stops after each test, and
 * the folder rule deletes the copy.
 */
package com.bratezo.android.journalApp.components;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.bratezo.android.journalApp.JasApplication;
import com.bratezo.android.journalApp.R;
import com.bratezo.android.journalApp.base.MainActivity;
import com.bratezo.wol.client.android.notification.EventList;
import com.bratezo.wol.client.android.settings.Settings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import society.SocietyServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on the server stand-in's copy of the sample and records what the app posts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SocietyHomeTestBase {

    /**
     * JUnit requires the rule to be public; it gives each test a fresh site, so file edits never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only grows while the main looper is idled, since NotificationCenter delivers there; refresh
     * clears it.
     */
    protected final List<String> events = new ArrayList<>();
    protected Path site;
    protected HttpServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        site = folder.getRoot().toPath();
        Path sample = Paths.get("stubs/sample");
        // skip(1) drops the sample root itself; walk lists each folder before its contents, so
        // Files.copy creates the folder, empty, before its files arrive.
        try (Stream<Path> files = Files.walk(sample).skip(1)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, site.resolve(sample.relativize(file).toString()));
            }
        }
        // Port 0 lets the system pick a free port, which is read back below for the URL.
        server = SocietyServer.start(site, 0);
        JasApplication app = (JasApplication) RuntimeEnvironment.getApplication();
        // Committed synchronously before the activity is built, so its first sync reaches this
        // server.
        app.getSharedPreferences(Settings.NAME, 0).edit()
            .putString(Settings.SERVER_URL, "http://localhost:" + server.getAddress().getPort() + "/").commit();
        for (EventList event : EventList.values()) {
            // Subscribing before the activity exists catches the first sync's notifications;
            // event.name() equals getEventName, so names match what tests await.
            app.getComponent().notificationCenter().subscribeToNotification(event.getEventName(), args -> events.add(event.name()));
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // A test starts only after the first DYNAMIC_THEME_UPDATE_SUCCESS, or setup fails after
        // about five seconds.
        await("DYNAMIC_THEME_UPDATE_SUCCESS");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected void await(String event) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s; an event already recorded ends the wait at once.
        for (int i = 0; i < 250 && !events.contains(event); i++) {
            Thread.sleep(20);
            idle();
        }
        // The message lists every event seen, which tells a wrong outcome apart from a timeout.
        assertTrue(event + " in " + events, events.contains(event));
    }

    protected Fragment shown() {
        // Screens are placed straight into android.R.id.content, so this is whatever is on top:
        // the home fragment or a feed screen opened from it.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    protected SocietyHomeFragment home() {
        // Throws ClassCastException while a feed screen is shown.
        return (SocietyHomeFragment) shown();
    }

    protected <T extends View> T view(int id) {
        // Generic so callers can assign the result to any view type; a wrong type fails with
        // ClassCastException at the assignment.
        return activity.findViewById(id);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void write(String path, String text) throws Exception {
        // Replaces the file served at that path; the next sync downloads it.
        Files.write(site.resolve(path), text.getBytes());
    }

    /**
     * Pulls to refresh, which starts the spinner, and waits for the home feed's outcome and the theme.
     */
    protected void refresh(String homeFeedEvent) throws Exception {
        // Cleared first, so events from earlier syncs cannot satisfy the waits below.
        events.clear();
        home().onRefresh();
        // Checked before any idling, so onRefresh must start the spinner synchronously.
        assertTrue(((SwipeRefreshLayout) view(R.id.swipe_container)).isRefreshing());
        await(homeFeedEvent);
        await("DYNAMIC_THEME_UPDATE_SUCCESS");
    }
}
