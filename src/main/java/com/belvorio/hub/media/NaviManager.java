/*
 * Runs driving navigation through the AMap navigation SDK. calculateRoute gets the SDK instance,
 * attaches the shared static listener and requests a route. The listener starts GPS guidance when
 * the route succeeds, then stores the remaining distance and seconds on each update. The format
 * methods turn those stored figures into text. All of this state sits in static fields shared by
 * every caller, so the figures keep their initial zeros until calculateRoute has run and updates
 * have arrived. stopNavi and destroyNavi detach the listener, and the next calculateRoute attaches
 * it again.
 */
package com.belvorio.hub.media;

import android.content.Context;

import com.amap.api.navi.AMapNavi;
import com.amap.api.maps.AMapException;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.SimpleNaviListener;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.bean.event.ActionEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class NaviManager {
    private static final NaviManager instance = new NaviManager();
    private final String TAG = NaviManager.class.getName();

    private NaviManager() {
    }

    public static NaviManager getInstance() {
        return instance;
    }

    /**
     * Returns nothing to its caller directly; the route result is handled only by the static
     * listener. If getInstance throws, it returns before attaching the listener or requesting a
     * route. If strategyConvert throws, the route is still requested with strategy 0, which
     * getStrategy then reports.
     */
    public void calculateRoute(List<NaviLatLng> start, List<NaviLatLng> end, RouteCallback callback) {
        try {
            navi = AMapNavi.getInstance(PicoApplication.getInstance().getAppContext());
        } catch (AMapException e) {
            e.printStackTrace();
            return;
        }
        navi.addAMapNaviListener(listener);
        int strategyInt = 0;
        try {
            strategyInt = navi.strategyConvert(true, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        strategy = strategyInt;
        navi.calculateDriveRoute(start, end, null, strategyInt);
    }

    public String formatDistance() {
        return CommonUtil.getInstance().formatDistance(distance);
    }

    public String formatRemainTime() {
        int min = (int) (remainSeconds / 60f);
        int hour = (int) (remainSeconds / 3600f);
        int day = (int) (remainSeconds / 86400f);
        Logger.logDebug(TAG, "getRetainTime day " + day + " hour " + hour + " min " + min);
        // Worked example: remainSeconds 90061 gives min 1501, hour 25 and day 1. That leaves 1
        // hour after days and 1501 - 1500 = 1 minute after hours, so the text reads 1 day, 1 hour,
        // 1 minute. Zero parts are left out, so anything under 60 seconds yields "".
        int hoursAfterDays = hour - day * 24;
        int minutesAfterHours = min - hour * 60;
        Context context = PicoApplication.getInstance().getAppContext();
        String format = "";
        if (day > 0) {
            format += day + context.getString(R.string.day);
        }
        if (hoursAfterDays > 0) {
            format += hoursAfterDays + context.getString(R.string.hour);
        }
        if (minutesAfterHours > 0) {
            format += minutesAfterHours + context.getString(R.string.minu);
        }
        return format;
    }

    /**
     * Does nothing until a calculateRoute call has obtained the SDK instance, because navi is
     * assigned only there.
     */
    public void destroyNavi(){
        if (navi != null) {
            navi.removeAMapNaviListener(listener);
            navi.destroy();
        }
    }

    /**
     * Unlike destroyNavi, this keeps the SDK instance for the next calculateRoute. TTS audio-focus
     * use is switched off even when navi is null.
     */
    public void stopNavi() {
        if (navi != null) {
            navi.stopNavi();
            navi.removeAMapNaviListener(listener);
        }
        TtsUtil.getInstance().setUseAudioFocus(false);
    }

    public int getStrategy() {
        return strategy;
    }


    private static AMapNavi navi;
    /**
     * Written by the listener's onNaviInfoUpdate and read by formatRemainTime and formatDistance;
     * both start at 0.
     */
    private static int remainSeconds;
    private static int distance;
    private static int strategy;
    /**
     * Starts GPS navigation once a route is calculated, and keeps the remaining figures, refreshing
     * the guide card (action 35) on each update.
     */
    private static AMapNaviListener listener = new SimpleNaviListener() {
        @Override
        public void onCalculateRouteSuccess(int[] routeIds) {
            // Guidance starts as soon as a route calculation succeeds, without any call from the
            // caller.
            navi.startNavi(NaviType.GPS);
        }

        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {
            // The fields are stored before the event is posted, so subscribers that call the
            // format methods on receipt see the new values.
            distance = naviInfo.getPathRetainDistance();
            remainSeconds = naviInfo.getPathRetainTime();
            EventBus.getDefault().post(new ActionEvent(35));
        }
    };

    public interface RouteCallback {
    }
}
