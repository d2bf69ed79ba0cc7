/*
 * Helpers for reading streams, plus the app's shared default text size.
 */
package com.bratezo.wol.client.android.domain;

import android.util.TypedValue;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Utils {

    /**
     * The default text size in sp, that of the reference article font size.
     */
    private static final float DEFAULT_TEXT_SIZE = 18;

    public static void scaleViewTextToDefaultSize(TextView view) {
        // Scaled-pixel unit, so the size also follows the user's font scale setting.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
    }

    /**
     * Reads until the end of the stream and leaves closing it to the caller; the whole content is
     * held in memory.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    public static String readText(InputStream in) throws IOException {
        // Invalid UTF-8 bytes become replacement characters rather than an error.
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }
}
