/*
 * Converts colours to and from hex, and judges how light a colour is.
 */
package com.bratezo.wol.client.android.journalApp.theme;

import android.graphics.Color;

public class ColorUtils {

    public static int parseHexColor(String hex) {
        return Color.parseColor(hex);
    }

    public static String colorToHex(int color) {
        // Drops alpha: a half-transparent red gives #ff0000.
        return String.format("#%06x", color & 0xffffff);
    }

    /**
     * True when the colour is dark: text in it needs a light background to be read, and a theme
     * with it as main colour is a dark theme.
     */
    public static boolean isDarkBackgroundNeeded(int color) {
        // Weighted brightness: pure blue scores about 29 and is dark, pure yellow about 226 and is
        // not, and mid grey at exactly 128 is not.
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color) < 128;
    }
}
