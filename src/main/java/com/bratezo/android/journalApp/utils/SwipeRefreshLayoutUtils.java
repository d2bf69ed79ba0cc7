/*
 * Wires a SwipeRefreshLayout's refresh listener and the callback that decides whether its child
 * can still scroll up, in one call.
 */
package com.bratezo.android.journalApp.utils;

import android.support.v4.widget.SwipeRefreshLayout;

public class SwipeRefreshLayoutUtils {

    public static void initSwipeRefreshLayout(SwipeRefreshLayout layout, SwipeRefreshLayout.OnRefreshListener listener,
                                              SwipeRefreshLayout.OnChildScrollUpCallback childScrollUpCallback) {
        layout.setOnRefreshListener(listener);
        layout.setOnChildScrollUpCallback(childScrollUpCallback);
    }
}
