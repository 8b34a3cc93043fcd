package com.iflytek.aiui;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the iFlytek AIUI agent (a cloud speech understanding service, not served by any
 * registry): it keeps the messages the app sends, and deliver() hands the app's listener an event as
 * the service would send it. current() is the agent last created and not yet destroyed.
 */
public class AIUIAgent {
    private static AIUIAgent current;
    private final AIUIListener listener;
    private final List<AIUIMessage> messages = new CopyOnWriteArrayList<>();

    private AIUIAgent(AIUIListener listener) {
        this.listener = listener;
    }

    public static synchronized AIUIAgent createAgent(Context context, String params, AIUIListener listener) {
        current = new AIUIAgent(listener);
        return current;
    }

    public static synchronized AIUIAgent current() {
        return current;
    }

    public void sendMessage(AIUIMessage message) {
        messages.add(message);
    }

    /** The messages sent so far (audio frames come from the recorder's thread). */
    public List<AIUIMessage> messages() {
        return messages;
    }

    public void deliver(AIUIEvent event) {
        listener.onEvent(event);
    }

    public void destroy() {
        synchronized (AIUIAgent.class) {
            if (current == this) {
                current = null;
            }
        }
    }
}
