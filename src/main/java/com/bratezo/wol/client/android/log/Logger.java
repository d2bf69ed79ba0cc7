/*
 * Forwards debug messages to Android's Log.d under the given tag.
 */
package com.bratezo.wol.client.android.log;

import android.util.Log;

public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
