/*
 * Classifies the current device configuration by its smallest width and its orientation.
 */
package com.bratezo.android.journalApp.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {

    public static boolean isPhone(Context context) {
        return configuration(context).smallestScreenWidthDp < 600;
    }

    public static boolean isTablet7Inch(Context context) {
        int smallestWidth = configuration(context).smallestScreenWidthDp;
        // Widths 600 to 719 dp; 720 dp and up is neither a phone nor a 7-inch tablet, so callers
        // need a third branch.
        return smallestWidth >= 600 && smallestWidth < 720;
    }

    public static boolean isPortrait(Context context) {
        return configuration(context).orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(Context context) {
        // An undefined orientation makes both isPortrait and isLandscape false.
        return configuration(context).orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private static Configuration configuration(Context context) {
        return context.getResources().getConfiguration();
    }
}
