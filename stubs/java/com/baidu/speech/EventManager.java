package com.baidu.speech;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the Baidu wake-up engine (not served by any registry): "wp.start" starts listening,
 * "wp.stop" stops it. It hears nothing by itself: deliver(name, params) hands an event such as
 * "wp.data" {"errorCode":0,"word":"..."} to the listeners of the engine last created, while it listens.
 */
public class EventManager {
    private static EventManager current;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean listening;

    EventManager() {
        synchronized (EventManager.class) {
            current = this;
        }
    }

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void send(String name, String params, byte[] data, int offset, int length) {
        if ("wp.start".equals(name)) {
            listening = true;
        } else if ("wp.stop".equals(name)) {
            listening = false;
        }
    }

    /** Returns whether a listening engine took the event. */
    public static boolean deliver(String name, String params) {
        EventManager manager;
        synchronized (EventManager.class) {
            manager = current;
        }
        if (manager == null || !manager.listening) {
            return false;
        }
        for (EventListener listener : manager.listeners) {
            listener.onEvent(name, params, null, 0, 0);
        }
        return true;
    }
}
