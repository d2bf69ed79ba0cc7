/*
 * A stand-in for the analytics service, which can't be had here: it only logs each event.
 */
package com.bratezo.wol.client.android.data.utils;

import com.bratezo.wol.client.android.log.Logger;

public class GANHelper {

    /**
     * Writes the four values as one debug log line joined by slashes; a null label or value shows
     * as null.
     */
    public static void trackEvent(String category, String action, String label, Long value) {
        Logger.d("GANHelper", category + "/" + action + "/" + label + "/" + value);
    }
}
