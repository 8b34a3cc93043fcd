package com.iflytek.aiui;

import android.os.Bundle;

/** Stands in for an iFlytek AIUI event from the service (cloud SDK, not served by any registry). */
public class AIUIEvent {
    public final int eventType;
    public final int arg1;
    public final String info;
    public final Bundle data;

    public AIUIEvent(int eventType, int arg1, String info, Bundle data) {
        this.eventType = eventType;
        this.arg1 = arg1;
        this.info = info;
        this.data = data;
    }
}
