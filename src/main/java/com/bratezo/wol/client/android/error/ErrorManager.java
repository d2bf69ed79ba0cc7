/*
 * Shows an error code's message in a dialog whose single OK button just closes it.
 */
package com.bratezo.wol.client.android.error;

import android.app.AlertDialog;
import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ErrorManager {

    @Inject
    public ErrorManager() {
    }

    public void alertWithErrorCode(Context context, AppErrorCode errorCode) {
        // Needs a context that can show windows, such as an activity.
        new AlertDialog.Builder(context)
            .setMessage(errorCode.getMessage())
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }
}
