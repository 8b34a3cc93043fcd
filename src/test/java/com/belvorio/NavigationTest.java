/*
 * Drives the app's assistant-led navigation under Robolectric. Natural-language results go in
 * through the AIUI agent. Fixes go either through the shadow LocationManager or straight into
 * LocationUtil's static listener. Two shadows catch the POI search and the navigation engine
 * calls, so tests play the server answers and engine callbacks themselves. The shadows keep their
 * state in static fields, which reset clears before each test. navigate and trip chain say, a fix,
 * a hand-made POI result via found and a row click, and the tests then check views, started
 * activities and the last synthesised speech.
 */
package com.belvorio;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belvorio.hub.activity.GuideActivity;
import com.belvorio.hub.media.LocationUtil;
import com.belvorio.hub.media.NaviManager;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.jetvox.trusonus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Navigation from the assistant: a place asked for becomes a POI search around the device fix, the
 * choices show, a choice asks AMapNavi for a drive route, the engine's callbacks (played here, as its
 * servers can't be reached) start navigation and fill the guide card, and -34 ends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NavigationTest.ShadowPoiSearch.class, NavigationTest.ShadowNavi.class},
        instrumentedPackages = {"com.amap.api.services.poisearch.PoiSearch", "com.amap.api.navi.AMapNavi"})
public class NavigationTest {
    // Device position for every fix. Checks against the search centre allow 0.01 degrees because
    // the SDK shifts a GPS fix, while fix() passes LAT through unchanged.
    static final double LAT = 39.9087, LON = 116.3975;

    /** Keeps the listener a POI search would call back (its servers can't be reached here). */
    @Implements(PoiSearch.class)
    public static class ShadowPoiSearch {
        /**
         * Last PoiSearch instance that started a search. Static so the test can reach the object
         * the app built; it is null until searchPOIAsyn runs.
         */
        static PoiSearch searched;
        /**
         * Listener held by that instance when its search started. Tests set it to null to detect a
         * later search.
         */
        static PoiSearch.OnPoiSearchListener listener;
        @RealObject PoiSearch real;
        /**
         * Per-instance listener, copied to the static field only when a search starts, so a
         * listener set without a search is never exposed.
         */
        PoiSearch.OnPoiSearchListener set;

        @Implementation
        protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener l) {
            set = l;
        }

        /**
         * Replaces the network request: it only records this instance and its listener, so the
         * search answers only when a test calls onPoiSearched itself.
         */
        @Implementation
        protected void searchPOIAsyn() {
            searched = real;
            listener = set;
        }
    }

    /** Records what the app asks of the navigation engine. */
    @Implements(AMapNavi.class)
    public static class ShadowNavi {
        /**
         * Start and end lists of the last drive-route request. Waypoints and strategy are ignored,
         * and null means no route was asked for.
         */
        static List<NaviLatLng> from, to;
        /**
         * -1 means startNavi was never called; otherwise it holds the type passed in.
         */
        static int started = -1;
        static boolean stopped;

        /**
         * Accepts without computing anything. Success reaches the app only when a test calls
         * onCalculateRouteSuccess on its listener.
         */
        @Implementation
        protected boolean calculateDriveRoute(List<NaviLatLng> f, List<NaviLatLng> t, List<NaviLatLng> w, int s) {
            from = f;
            to = t;
            return true;
        }

        @Implementation
        protected boolean startNavi(int type) {
            started = type;
            return true;
        }

        @Implementation
        protected void stopNavi() {
            stopped = true;
        }
    }

    // The shadow fields are static and outlive a test, so they are cleared first.
    // aSecondTripWaitsForTheNewFix also calls this between trips so its null check on
    // ShadowNavi.to sees only the second route.
    @Before
    public void reset() {
        ShadowPoiSearch.searched = null;
        ShadowPoiSearch.listener = null;
        ShadowNavi.from = ShadowNavi.to = null;
        ShadowNavi.started = -1;
        ShadowNavi.stopped = false;
    }

    @Test
    public void hubAssistantNavigatesToChosenPlace() throws Exception {
        Activity main = Launch.start();
        // The img_ai click's posted work runs during 300 ms of looper time before navigate uses
        // rv_list.
        main.findViewById(R.id.img_ai).performClick();
        idle(300);
        navigate(main.findViewById(R.id.rv_list));
        // navigate chose the nearer result, so the guide name shows that place.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_guide_name).getVisibility());
        assertEquals("中石化加油站", ((TextView) main.findViewById(R.id.tv_guide_name)).getText().toString());
        main.findViewById(R.id.tv_guide).performClick();
        // getNextStartedActivity takes the intent from the shadow's queue; Robolectric records it
        // without launching the activity.
        assertEquals(GuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // where am I: the SDK's address comes from its servers, so the test hands the app's listener the fix
        say("{\"text\":\"我在哪里\",\"service\":\"mapU\",\"answer\":{\"text\":\"\"},"
                + "\"semantic\":[{\"intent\":\"LOCATE\",\"slots\":[]}]}");
        AMapLocation here = new AMapLocation(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LON);
        here.setAddress("北京市东城区东长安街");
        ((AMapLocationListener) field(LocationUtil.class, "locationListener")).onLocationChanged(here);
        // Speech comes from a background thread, so each of up to 50 rounds mixes looper time with
        // real sleep (about 10 s in all) until the last request carries the address.
        for (int i = 0; i < 50 && !spoken("您的位置在：北京市东城区东长安街"); i++) {
            idle(100);
            sleep(100);
        }
        assertTrue(spoken("您的位置在：北京市东城区东长安街"));
    }

    @Test
    public void whereAmIWithoutAFixFailsAndStopsLocating() throws Exception {
        // a location client on this test's location manager (Robolectric keeps an earlier test's)
        ReflectionHelpers.setStaticField(LocationUtil.class, "locationUtil", null);
        Activity main = Launch.start();
        main.findViewById(R.id.img_ai).performClick();
        idle(300);
        idle(60000); // the location SDK hands out an earlier test's fix while it is fresh
        say("{\"text\":\"我在哪里\",\"service\":\"mapU\",\"answer\":{\"text\":\"\"},"
                + "\"semantic\":[{\"intent\":\"LOCATE\",\"slots\":[]}]}");
        // a restart every 5 s, failure after 30 s; then the SDK gives up its GPS updates
        String failed = main.getString(R.string.locate_failed);
        // each second gets half a second of real time: the SDK's own thread restarts GPS after a stop that comes sooner
        for (int i = 0; i < 100 && !spoken(failed); i++) {
            // 100 rounds give up to 100 s of looper time, well past the 30 s failure point.
            idle(1000);
            sleep(500);
        }
        assertTrue(spoken(failed));
        // After the failure is spoken, GPS requests must be removed from the shadow manager; the
        // loop allows the SDK thread up to about 4 s.
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        for (int i = 0; i < 20 && !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
            idle(100);
            sleep(100);
        }
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void tbotbGuideCardShowsRemainingRouteUntilNavigationEnds() throws Exception {
        // Launch.prepare is used instead of Launch.start because this test builds the other
        // MainActivity itself, under the zh-rCN qualifier.
        Launch.prepare();
        Activity main = Robolectric.buildActivity(com.belvorio.tbotb.activity.MainActivity.class).setup().get();
        idle(500);
        navigate(main.findViewById(R.id.rv_list));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_guide_module).getVisibility());
        assertEquals("To: 中石化加油站", textOf(main, R.id.tv_dest));
        // From navigate's NaviInfo: 2350 m shows as 2.3km, and 3725 s (3600 + 120 + 5) shows as 1
        // h 2 min with the seconds dropped.
        assertEquals("Left: 2.3km", textOf(main, R.id.tv_retain_dis));
        assertEquals("Time left: 1 h 2 min", textOf(main, R.id.tv_retain_time));

        // img_music_menu starts GuideActivity. The test builds it from the intent so there is an
        // open guide screen to be finished when navigation ends.
        main.findViewById(R.id.img_music_menu).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        Activity guide = Robolectric.buildActivity(GuideActivity.class, opened).setup().get();
        // Ending navigation must stop the engine, finish the guide screen and hide the card, all
        // checked after 300 ms of looper time.
        main.findViewById(R.id.img_arrow_down).performClick();
        idle(300);
        assertTrue(ShadowNavi.stopped);
        assertTrue(guide.isFinishing());
        assertEquals(View.GONE, main.findViewById(R.id.cv_guide_module).getVisibility());
    }

    /** Asks the assistant showing list for the nearest petrol station, picks it and plays the engine's start. */
    static void navigate(RecyclerView list) throws Exception {
        // The route request starts a search only once a fix arrives, so fixes are fed until the
        // shadow records a search.
        say(TO_PETROL);
        feedFixUntil(() -> ShadowPoiSearch.listener != null);
        PoiSearch search = ShadowPoiSearch.searched;
        assertEquals("加油站", search.getQuery().getQueryString());
        // the SDK shifts a GPS fix into its own datum (a few hundred metres here)
        assertEquals(LAT, search.getBound().getCenter().getLatitude(), 0.01);
        assertEquals(LON, search.getBound().getCenter().getLongitude(), 0.01);
        // The search radius is 10000 metres around the fix.
        assertEquals(10000, search.getBound().getRange());

        ArrayList<PoiItem> pois = new ArrayList<>();
        pois.add(new PoiItem("B1", new LatLonPoint(39.9300, 116.4000), "中石油加油站", "东城区北路1号"));
        pois.add(new PoiItem("B2", new LatLonPoint(39.9100, 116.3990), "中石化加油站", "东城区南路2号"));
        found(list, search, pois);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 must be the second result returned. At 39.9100 it lies about 0.0013 degrees from
        // LAT, against 0.0213 for 39.9300, so the list is ordered by distance from the fix.
        View nearest = list.getChildAt(0);
        assertTrue(text(nearest).contains("中石化加油站"));

        nearest.performClick();
        // Choosing a place waits for a fix again, so fixes are fed until calculateDriveRoute
        // records an end point.
        feedFixUntil(() -> ShadowNavi.to != null);
        assertEquals(LAT, ShadowNavi.from.get(0).getLatitude(), 0.01);
        // The end point is the chosen POI's latitude exactly, while the start matches LAT only
        // within the datum shift.
        assertEquals(39.9100, ShadowNavi.to.get(0).getLatitude(), 1e-6);

        // NaviManager's static listener is driven directly in place of the engine. A route success
        // must lead the app to call startNavi with type 1.
        AMapNaviListener engine = (AMapNaviListener) field(NaviManager.class, "listener");
        engine.onCalculateRouteSuccess(new int[]{12});
        assertEquals(1, ShadowNavi.started);
        NaviInfo info = new NaviInfo();
        // 2350 m and 3725 s remaining feed the guide card that the callers check.
        info.setPathRetainDistance(2350);
        info.setPathRetainTime(3725);
        engine.onNaviInfoUpdate(info);
        idle(300);
    }

    // Wraps the result JSON as the value of an intent field and stores it under bundle key "0",
    // which the event's content entry names as its cnt_id.
    static void say(String intent) throws Exception {
        Bundle data = new Bundle();
        data.putByteArray("0", ("{\"intent\":" + intent + "}").getBytes(StandardCharsets.UTF_8));
        AIUIAgent.current().deliver(new AIUIEvent(1, 0,
                "{\"data\":[{\"params\":{\"sub\":\"nlp\"},\"content\":[{\"cnt_id\":\"0\"}]}]}", data));
    }

    /** Feeds the host a GPS fix at LAT/LON until done holds (bounded). */
    static void feedFixUntil(BooleanSupplier done) {
        // Each round builds a fresh GPS fix at LAT/LON with 5 m accuracy, stamped with the current
        // wall-clock and elapsed-realtime times. Up to 50 rounds give at most 15 s of looper time
        // and 5 s of real time.
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(LAT);
            fix.setLongitude(LON);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            idle(300);
            sleep(100);
        }
        // Fails the test if done still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    // True only when the most recently recorded request is named SpeechSynthesis and its UTF-8
    // body equals text exactly. A matching request followed by any other is no longer seen.
    static boolean spoken(String text) {
        standin.StandIn.Seen seen = standin.StandIn.lastRequest;
        return seen != null && "SpeechSynthesis".equals(seen.headers.getFirst("Picotrans-Request-Name"))
                && new String(seen.body, StandardCharsets.UTF_8).equals(text);
    }

    static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Collects every TextView's text in the subtree, depth first, each followed by a newline, so
    // contains can find a label anywhere in a row.
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(text(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    // Reads a static field whatever its access modifier; f.get(null) throws for an instance field.
    static Object field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    // Real sleep gives the SDKs' own threads time to run. An interrupt is turned into an unchecked
    // failure.
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    // Moves the paused main looper's clock forward and runs the tasks that fall due, with no real
    // waiting.
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // A ROUTE semantic whose endLoc.ori_loc slot names the place the search queries for.
    static final String TO_PETROL = "{\"text\":\"导航到最近的加油站\",\"service\":\"mapU\",\"answer\":{\"text\":\"加油站\"},"
            + "\"data\":{\"result\":[]},\"semantic\":[{\"intent\":\"ROUTE\",\"slots\":[{\"name\":\"endLoc.ori_loc\",\"value\":\"加油站\"}]}]}";

    /** Hands the app's location listener a fix at lat/LON, as the SDK does. */
    static void fix(double lat) throws Exception {
        // Unlike feedFixUntil, this calls the listener synchronously and skips the
        // LocationManager, so the latitude arrives unshifted and takes effect at once.
        AMapLocation here = new AMapLocation(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(LON);
        ((AMapLocationListener) field(LocationUtil.class, "locationListener")).onLocationChanged(here);
    }

    @Test
    public void placesOnlyAtTheFixWidenTheSearch() throws Exception {
        Launch.start().findViewById(R.id.img_ai).performClick();
        idle(300);
        say(TO_PETROL);
        idle(300);
        // The fix starts the search that the route request was waiting on.
        fix(LAT);
        PoiSearch search = ShadowPoiSearch.searched;
        PoiSearch.OnPoiSearchListener first = ShadowPoiSearch.listener;
        // Cleared so that a search started later shows up as a new listener.
        ShadowPoiSearch.listener = null;
        ArrayList<PoiItem> here = new ArrayList<>();
        // The only result lies exactly at the search centre.
        here.add(new PoiItem("B0", search.getBound().getCenter(), "中石化加油站", "东城区南路2号"));
        first.onPoiSearched(PoiResult.createPagedResult(search.getQuery(), search.getBound(), null, null, 10, 1, here), 1000);
        fix(LAT);
        // After that answer, a second fix must start another search.
        assertTrue(ShadowPoiSearch.listener != null);
    }

    @Test
    public void aSecondTripWaitsForTheNewFix() throws Exception {
        Activity main = Launch.start();
        main.findViewById(R.id.img_ai).performClick();
        // a minute on, the SDK's own last fix (of an earlier test) no longer answers
        idle(60000);
        RecyclerView list = main.findViewById(R.id.rv_list);
        // The first trip goes from LAT to a POI at 39.9100.
        trip(list, LAT, 39.9100, 300);
        reset();
        // The second trip starts 0.05 degrees further south and must route from that new fix, not
        // the first trip's.
        trip(list, LAT - 0.05, 39.8600, 300);
    }

    @Test
    public void aPlacePickedJustAfterTheSearchIsRoutedToOnceTheSearchRetryIsDue() throws Exception {
        Activity main = Launch.start();
        main.findViewById(R.id.img_ai).performClick();
        idle(60000);
        // the search's 5 s location retry comes due while the route waits for its fix
        trip(main.findViewById(R.id.rv_list), LAT, 39.9100, 4500);
    }

    /** The POI server's answer to search, with the option list laid out again to show it. */
    static void found(RecyclerView list, PoiSearch search, ArrayList<PoiItem> pois) {
        // A single page of results with page size 10. 1000 is the success code the listener
        // receives with them.
        ShadowPoiSearch.listener.onPoiSearched(PoiResult.createPagedResult(search.getQuery(), search.getBound(),
                null, null, 10, 1, pois), 1000);
        idle(300);
        // An explicit measure and layout at 480 by 800 creates the child rows that getChildAt
        // reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Asks for the nearest petrol station from lat, picks the one found at poiLat: the route waits for a fix, given after wait ms. */
    static void trip(RecyclerView list, double lat, double poiLat, long wait) throws Exception {
        say(TO_PETROL);
        idle(300);
        fix(lat);
        PoiSearch search = ShadowPoiSearch.searched;
        ArrayList<PoiItem> pois = new ArrayList<>();
        pois.add(new PoiItem("B3", new LatLonPoint(poiLat, 116.3990), "中石化加油站", "南路3号"));
        found(list, search, pois);
        // The row is tapped right after the results arrive.
        list.getChildAt(0).performClick();
        idle(wait);
        // No route may be requested while no new fix has arrived, even after wait ms.
        assertEquals(null, ShadowNavi.to);
        fix(lat);
        // The route starts at the fix given after the click, exactly, because fix skips the datum
        // shift.
        assertEquals(lat, ShadowNavi.from.get(0).getLatitude(), 1e-6);
        assertEquals(poiLat, ShadowNavi.to.get(0).getLatitude(), 1e-6);
    }
}
