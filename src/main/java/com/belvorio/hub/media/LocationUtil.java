/*
 * Gets the device position from the AMap location client and passes latitude, longitude, city and
 * address to a LocationCallback. A lazily created singleton builds one client with its listener
 * and options. startLocation checks permission, stores the callback and mode in static fields and
 * restarts the client, and the listener reads those fields when a fix arrives. In single-shot mode
 * the listener stops the client after the first good fix, and a 5 s timer restarts the request
 * until a fix arrives or five retries are spent.
 */
package com.belvorio.hub.media;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.base.PicoApplication;

public class LocationUtil {
    private static LocationUtil locationUtil;
    private static AMapLocationClient mLocationClient;

    /**
     * 监听器
     */
    private static AMapLocationListener locationListener;

    /**
     * 是否只定位一次
     */
    private static boolean singleShot;
    /**
     * Cleared on each startLocation and set by the listener on a good fix; the retry timer checks
     * it to see whether its request was answered.
     */
    private static boolean locationReceived;
    private static LocationCallback callback;
    /**
     * Retries used by the single-shot timer chain; reset to 0 on a good fix or after failure is
     * reported.
     */
    private static int retryCount;
    /**
     * Counts startLocation calls; a retry timer acts only for the latest one.
     */
    private static int requestCount;

    public static LocationUtil getInstance() {
        if (locationUtil == null) {
            locationUtil = new LocationUtil();
        }
        return locationUtil;
    }

    private LocationUtil() {
        Context appContext = PicoApplication.getInstance().getAppContext();
        initLocationClient(appContext);
    }

    /**
     * 开始定位
     *
     * @param isSingleShot 是否为单次定位
     */
    public void startLocation(final Context context, final LocationCallback callback, final boolean isSingleShot) {

        // Fails at once only when both fine and coarse permission are denied; either one alone
        // lets the request go on.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                callback.onLocationFailed();
            }
            return;
        }
        singleShot = isSingleShot;
        this.callback = callback;
        // A running client is stopped first so the request starts again with the new mode and
        // callback.
        if (mLocationClient.isStarted()) {
            mLocationClient.stopLocation();
            mLocationClient.startLocation();
        } else {
            mLocationClient.startLocation();
        }
        locationReceived = false;
        // Example: the first call gets request 1; a second call within 5 s gets 2, so the first
        // timer sees 1 != 2 and does nothing.
        final int request = ++requestCount;
        if (isSingleShot) {
            //如果5s没有拿到定位，则开始再次定位
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A later startLocation has taken over, with its own timer and callback.
                    if (request == requestCount && !locationReceived && callback != null) {
                        // Trace: each timer without a fix raises retryCount from 0 up to 5 and
                        // restarts, so the client is started six times; the sixth timer, about 30
                        // s in, sees 5, stops the client and reports failure.
                        if (retryCount == 5) {//超过5次，不再返回而是通知上层定位失败
                            mLocationClient.stopLocation();
                            callback.onLocationFailed();
                            retryCount = 0;
                        } else {//未超过5次
                            retryCount++;
                            startLocation(context, callback, isSingleShot);
                        }
                    }
                }
            }, 5000);
        }
    }

    private void initLocationClient(Context context) {
        try {
            mLocationClient = new AMapLocationClient(PicoApplication.getInstance().getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A null result or non-zero error code is ignored here; in single-shot mode the
                // retry timer covers it, and continuous mode waits for the next fix.
                if (null != amapLocation && amapLocation.getErrorCode() == 0) {
                    locationReceived = true;
                    retryCount = 0;
                    if (null != callback) {
                        callback.onLocationReceived(
                                amapLocation.getLatitude(),
                                amapLocation.getLongitude(),
                                amapLocation.getCity(),
                                amapLocation.getAddress());
                    }

                    if (singleShot) {
                        mLocationClient.stopLocation();
                        Logger.logDebug("LocationUtil", "onReceiveLocation: ---暂停定位-->");
                    }
                }
            }
        };
        mLocationClient.setLocationListener(locationListener);
        // High-accuracy mode with address lookup, so city and address are filled; the cache is off
        // so a stored fix is not returned, and network lookups give up after 15 s.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocationLatest(true);
        option.setNeedAddress(true);
        option.setHttpTimeOut(15 * 1000);
        option.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(option);
    }


    /**
     * Both methods are empty defaults, so a caller overrides only the outcome it needs.
     */
    public static abstract class LocationCallback {

        public void onLocationFailed() {

        }

        public void onLocationReceived(double latitude, double longitude, String city, String address) {

        }

    }
}
