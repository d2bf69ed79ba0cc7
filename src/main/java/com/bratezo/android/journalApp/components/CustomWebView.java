/*
 * A WebView that renders HTML strings with relative references resolved against the app's asset
 * folder.
 */
package com.bratezo.android.journalApp.components;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The page shows images from local files, such as the society logo.
        getSettings().setAllowFileAccess(true);
    }

    public void loadData(String html) {
        // With this base URL, a relative reference such as img.png loads the asset of that name.
        loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }
}
