package com.iflytek.aiui;

/** Stands in for the iFlytek AIUI event callback (cloud SDK, not served by any registry). */
public interface AIUIListener {
    void onEvent(AIUIEvent event);
}
