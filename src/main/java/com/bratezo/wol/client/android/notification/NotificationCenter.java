/*
 * Keeps, per event name, a list of processors and delivers each posted notification to them by
 * posting a task to a Handler on the main looper. Posting only enqueues that task, so even a post
 * made on the main thread reaches processors after the caller's current work finishes. The map is
 * a plain HashMap with no locking; delivery also reads it on the main thread.
 */
package com.bratezo.wol.client.android.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Subscribe and unsubscribe on the main thread; a notification may be posted from any thread and
 * is delivered on the main thread.
 */
@Singleton
public class NotificationCenter {

    /**
     * Each list keeps subscription order, which is delivery order; the same processor added twice
     * is called twice.
     */
    private final Map<String, List<NotificationProcessor>> processors = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Inject
    public NotificationCenter() {
    }

    public void subscribeToNotification(String eventName, NotificationProcessor processor) {
        List<NotificationProcessor> subscribed = processors.get(eventName);
        if (subscribed == null) {
            subscribed = new ArrayList<>();
            processors.put(eventName, subscribed);
        }
        subscribed.add(processor);
    }

    /**
     * Removes the processor from every event's list; emptied lists stay in the map, and
     * List.remove drops only the first of duplicate entries.
     */
    public void unSubscribeFromNotification(NotificationProcessor processor) {
        for (List<NotificationProcessor> subscribed : processors.values()) {
            subscribed.remove(processor);
        }
    }

    public void postNotification(String eventName, Map<String, Object> args) {
        handler.post(() -> {
            List<NotificationProcessor> subscribed = processors.get(eventName);
            if (subscribed != null) {
                // Iterates a copy, so a processor may subscribe or unsubscribe during delivery
                // without a ConcurrentModificationException; the list is read when the task runs,
                // not when it was posted.
                for (NotificationProcessor processor : new ArrayList<>(subscribed)) {
                    processor.processNotification(args);
                }
            }
        });
    }
}
