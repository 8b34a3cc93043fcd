package com.iflytek.cloud;

import android.content.Context;

/**
 * Stands in for the iFlytek MSC SDK entry (a cloud speech service, not served by any registry): holds
 * the one utility that createUtility makes until destroy().
 */
public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    public void destroy() {
        synchronized (SpeechUtility.class) {
            if (utility == this) {
                utility = null;
            }
        }
    }
}
