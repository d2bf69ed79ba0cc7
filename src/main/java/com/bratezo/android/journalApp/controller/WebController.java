/*
 * Starts WebActivity for a URL from any injected code, without needing an activity at hand.
 */
package com.bratezo.android.journalApp.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebController {

    private final Context context;

    @Inject
    public WebController(Context context) {
        this.context = context;
    }

    /**
     * Opens the URL in the app's own browser screen, not in an outside browser.
     */
    public void openUrlInternal(String url) {
        context.startActivity(new Intent(context, WebActivity.class)
            .setData(Uri.parse(url))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
