/*
 * Callback that NotificationCenter invokes on the main thread with the args given to
 * postNotification.
 */
package com.bratezo.wol.client.android.notification;

import java.util.Map;

public interface NotificationProcessor {

    void processNotification(Map<String, Object> args);
}
