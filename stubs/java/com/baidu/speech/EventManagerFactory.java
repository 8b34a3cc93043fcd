package com.baidu.speech;

import android.content.Context;

/** Stands in for the Baidu speech SDK factory (not served by any registry): makes the wake-up ("wp") engine. */
public final class EventManagerFactory {
    private EventManagerFactory() {
    }

    public static EventManager create(Context context, String name) {
        return new EventManager();
    }
}
