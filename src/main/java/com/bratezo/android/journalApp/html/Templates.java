/*
 * Loads a Template from an app asset or a file path and decodes it as UTF-8.
 */
package com.bratezo.android.journalApp.html;

import android.content.Context;

import com.bratezo.wol.client.android.domain.Utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Templates {

    /**
     * Returns the template in the app's assets, or null when it can't be read.
     */
    public Template useAssetsTemplate(Context context, String name) {
        // The stream is closed on every path; any read failure, including a missing asset, yields
        // null, so callers must check for it.
        try (InputStream in = context.getAssets().open(name)) {
            return new Template(Utils.readText(in));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the template in the file at path, or null when it can't be read.
     */
    public Template useTemplate(Context context, String path) {
        // A path that is not absolute is taken relative to the process's working directory.
        try (InputStream in = new FileInputStream(path)) {
            return new Template(Utils.readText(in));
        } catch (IOException e) {
            return null;
        }
    }
}
