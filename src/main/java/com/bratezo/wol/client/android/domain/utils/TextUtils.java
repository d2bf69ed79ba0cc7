package com.bratezo.wol.client.android.domain.utils;

public class TextUtils {

    /**
     * True for null as well as for zero length; whitespace counts as content.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
