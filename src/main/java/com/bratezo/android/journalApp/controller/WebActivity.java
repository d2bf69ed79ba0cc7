/*
 * A full-screen page for the URL in the starting intent's data, as started by WebController.
 */
package com.bratezo.android.journalApp.controller;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links followed on the page stay in this screen.
        webView.setWebViewClient(new WebViewClient());
        // The WebView is the activity's only content and fills its whole window.
        setContentView(webView);
        webView.loadUrl(getIntent().getDataString());
    }
}
