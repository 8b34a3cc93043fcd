package com.iflytek.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.location.result.NetLocResult;

/**
 * Stands in for the iFlytek locator (a location service, not served by any registry): it answers on
 * the main thread with the position set in the system properties iflytek.location.lat and
 * iflytek.location.lon (degrees), and does not answer while they are unset.
 */
public class PosLocator {
    private static PosLocator instance;

    private PosLocator() {
    }

    public static synchronized PosLocator getInstance(Context context) {
        if (instance == null) {
            instance = new PosLocator();
        }
        return instance;
    }

    public void asyncGetLocation(int type, final LocationListener listener) {
        String lat = System.getProperty("iflytek.location.lat");
        String lon = System.getProperty("iflytek.location.lon");
        if (lat == null || lon == null) {
            return;
        }
        final NetLocResult result = new NetLocResult(Double.parseDouble(lat), Double.parseDouble(lon));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }
}
