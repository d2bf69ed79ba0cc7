/*
 * User-facing error cases, each carrying the message that ErrorManager shows.
 */
package com.bratezo.wol.client.android.error;

public enum AppErrorCode {
    NO_CONNECTION_AVAILABLE("No connection available. Check the network and try again.");

    private final String message;

    AppErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
