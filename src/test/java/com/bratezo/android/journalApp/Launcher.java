/*
 * Runs the whole app once under Robolectric from a plain main method. main drives JUnit on this
 * class, and run points the app at a server URL, then polls until a HOME_FEED outcome arrives. It
 * then prints the visible text of the view tree and renders the decor view to a PNG. Device
 * qualifiers and the server come from the "qualifiers" and "server" system properties, and the
 * exit code is 0 only when the test passed.
 */
package com.bratezo.android.journalApp;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratezo.android.journalApp.base.MainActivity;
import com.bratezo.wol.client.android.notification.EventList;
import com.bratezo.wol.client.android.settings.Settings;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, as the README says: it lets the first sync land, prints the
 * screen's visible texts and writes screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        // Set before runClasses, because Robolectric reads it when it sets up its sandbox.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Launcher.class);
        // JUnitCore.runClasses reports nothing by itself, so each failure's stack trace is printed
        // here.
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // An empty value keeps Robolectric's default device; for example
        // -Dqualifiers=sw800dp-w1280dp-h800dp-land gives the tablet landscape page.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", ""));
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously before the activity is built, so the first sync already uses
        // this server.
        app.getSharedPreferences(Settings.NAME, 0).edit()
            .putString(Settings.SERVER_URL, System.getProperty("server", "http://localhost:8080/")).commit();
        // An array because the lambda can only capture effectively final locals but must set the
        // flag.
        boolean[] synced = {false};
        for (EventList event : EventList.values()) {
            // Matches the success, not-modified and error outcomes alike, so any of the three ends
            // the wait.
            if (event.name().startsWith("HOME_FEED")) {
                ((JasApplication) app).getComponent().notificationCenter()
                    .subscribeToNotification(event.getEventName(), args -> synced[0] = true);
            }
        }
        // setup drives the activity through create, start and resume and makes it visible; its
        // decor view is kept for printing and drawing.
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // The other updates follow the home feed's on the same thread.
        for (int i = 0; i < 400 && (!synced[0] || i % 20 != 0); i++) {
            // At most 400 rounds of 50 ms, about 20 s. Once synced, the loop stops at the next
            // multiple of 20, so 0 to 19 more rounds run: a flag set during round 23 stops the
            // loop at i = 40, after 16 more rounds.
            Thread.sleep(50);
            // Sleeping lets background threads work, and idle then runs the main-thread tasks they
            // posted, including NotificationCenter deliveries, which otherwise stay queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(screen);
        // The bitmap takes the decor view's laid-out size, which must not be zero or createBitmap
        // throws; NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("screen.png")) {
            // PNG is lossless, so the quality argument has no effect; the file lands in the
            // working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // isShown also checks every ancestor, so a hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            // Reads the HTML last given to loadDataWithBaseURL; a WebView that never received any
            // gives null, and .data then throws NullPointerException.
            String page = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            // Removes the style block, links hidden with display:none and then every remaining
            // tag, and collapses whitespace around newlines. For example, the empty hidden
            // rssFeed3 link vanishes while the shown buttons' texts stay. The greedy style pattern
            // spans from the first <style to the last </style>.
            System.out.println(page.replaceAll("(?s)<style.*</style>|<a [^>]*display:none.*?</a>|<[^>]+>", "")
                .replaceAll("\\s*\n\\s*", "\n").trim());
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Recurses depth-first, so text prints in child order.
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
