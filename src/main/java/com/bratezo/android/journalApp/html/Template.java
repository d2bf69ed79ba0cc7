/*
 * Fills {{name}} slots in a text with values set beforehand.
 */
package com.bratezo.android.journalApp.html;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text with {{name}} placeholders.
 */
public class Template {

    /**
     * Names are letters, digits or underscores only; {{ name }} with spaces, or {{a-b}}, is not
     * matched and stays as written.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{(\\w+)}}");

    private final String text;
    private final Map<String, String> params = new HashMap<>();

    public Template(String text) {
        this.text = text;
    }

    public void putParam(String name, String value) {
        params.put(name, value);
    }

    /**
     * Returns the text with each placeholder replaced by its value; unset ones become empty.
     */
    public String proceed() {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = params.get(matcher.group(1));
            // quoteReplacement keeps $ and backslashes in values literal: with who set to A$1, Hi
            // {{who}} becomes Hi A$1.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : ""));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
