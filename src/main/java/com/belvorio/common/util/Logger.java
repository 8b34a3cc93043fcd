/*
 * Thin static wrappers over android.util.Log at debug, info and warning levels, with logLong
 * splitting long messages into info-level slices.
 */
package com.belvorio.common.util;

import android.util.Log;

/**
 * Helper class for logging.
 */
public class Logger {
    public static void logLong(String tag, String msg) {
        int maxLogLength = 2001;
        int tagSize = tag.length();
        // The slice length shrinks with the tag: a 10-character tag gives 1991-character slices,
        // so a 4000-character message logs as 1991, 1991 and 18 characters.
        int sliceLogLength = maxLogLength - tagSize;
        if (msg.length() > sliceLogLength) {
            while (msg.length() > sliceLogLength) {
                String log = msg.substring(0, sliceLogLength);
                log(tag, log);
                msg = msg.substring(sliceLogLength);
            }
            log(tag, msg);
        } else {
            log(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
