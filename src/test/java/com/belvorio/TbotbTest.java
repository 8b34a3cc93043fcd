/*
 * Exercises the tbotb MainActivity: which fragment fr_container holds, the connection label, the
 * orientation of each mode, device notifications that switch modes, and callbacks that arrive from
 * other threads after their fragment has been replaced. start builds the screen and runs one
 * second of looper time; offUi makes calls from a worker thread so the UI work they post waits in
 * the main queue; switchTo then replaces the screen and runs what was pending, the order that
 * exposes late callbacks. Several tests pass simply when nothing throws.
 */
package com.belvorio;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvorio.common.util.BleService;
import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.bean.TranslationRecord;
import com.belvorio.tbotb.activity.DeviceBindActivity;
import com.belvorio.tbotb.activity.MainActivity;
import com.belvorio.tbotb.fragment.AIHDFrag;
import com.belvorio.tbotb.fragment.TransHDFrag;
import com.jetvox.trusonus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import standin.StandIn;

import static com.belvorio.SettingsTest.click;
import static com.belvorio.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TbotbTest {

    /** The fragments fr_container holds. */
    static Fragment[] shown(MainActivity main) {
        // Filtering by container id leaves out any other fragments the manager holds, so index 0
        // is the screen's content and the length counts stacked copies.
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.fr_container).toArray(Fragment[]::new);
    }

    static MainActivity start() throws Exception {
        Launch.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** Runs calls on another thread, as the presenters call back; what they post waits for the main looper. */
    static void offUi(Runnable calls) throws Exception {
        // join makes the calls finish before the test goes on, so what they posted is queued but
        // has not run yet.
        Thread thread = new Thread(calls);
        thread.start();
        thread.join();
    }

    /** Changes the screen at once, then runs what is due within a second. */
    static void switchTo(MainActivity main, String func) {
        main.switchFunction(func, null);
        // Applying the transaction at once means work queued by earlier calls runs against the
        // replacement fragment during the one-second idle.
        main.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static ArrayList<TranslationRecord> records(int n) {
        ArrayList<TranslationRecord> list = new ArrayList<>();
        for (int i = 0; i < n; i++) list.add(new TranslationRecord("src " + i, "dest " + i, null, 0));
        return list;
    }

    @Test
    public void unknownConnectionStateLeavesTheLabel() throws Exception {
        MainActivity main = start();
        main.showConnectionState(32, null, 0);
        main.showConnectionState(35, null, 0);
        // The label must read connected after state 32 followed by state 35, so 35 leaves it as it
        // was.
        assertEquals(main.getString(R.string.connected), text(main, R.id.tv_state));
    }

    @Test
    public void lateDeviceStateAfterTheTranslationScreenCloses() throws Exception {
        MainActivity main = start();
        // The state arrives from a worker thread, and its UI update is still queued when switchTo
        // replaces the translation fragment; the label must then read connected.
        offUi(() -> main.showConnectionState(32, null, 0));
        switchTo(main, "func_type_trans");
        assertEquals(main.getString(R.string.connected), text(main, R.id.tv_state));
    }

    @Test
    @Config(qualifiers = "zh")
    public void lateAssistantCallbacksAfterTheAssistantScreenCloses() throws Exception {
        MainActivity main = start();
        // Under the zh qualifier the assistant fragment is the first screen, so the cast holds;
        // the three callbacks queue work that runs after switchTo("") has put a TransHDFrag in its
        // place, and that work must not fail.
        AIHDFrag ai = (AIHDFrag) shown(main)[0];
        MultiOption song = new MultiOption();
        offUi(() -> {
            main.showConnectionState(32, null, 0);
            ai.showAssistantState(song, null, null, "");
            ai.showPlayback(song, 1);
        });
        switchTo(main, "");
        assertTrue(shown(main)[0] instanceof TransHDFrag);
    }

    @Test
    public void recordsDeliveredOffTheUiThreadWhileTheListScrolls() throws Exception {
        MainActivity main = start();
        TransHDFrag trans = (TransHDFrag) shown(main)[0];
        // Thirty rows come first so the list can scroll; the one-row update posted from another
        // thread lands while scrollBy runs, and the adapter must end with exactly that row.
        trans.showRecords(records(30), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        offUi(() -> trans.showRecords(records(1), false));
        RecyclerView list = main.findViewById(R.id.rv_list_src);
        list.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void scrollDueAfterTheTranslationScreenCloses() throws Exception {
        MainActivity main = start();
        TransHDFrag trans = (TransHDFrag) shown(main)[0];
        // Passing true leaves work due after the switch; the container must then hold a new
        // fragment and nothing may fail.
        trans.showRecords(records(1), true);
        switchTo(main, "func_type_trans");
        assertTrue(shown(main)[0] != trans);
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseSystemShowsAssistantAndTheDeviceKeySwitches() throws Exception {
        Launch.prepare();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no device bound the label offers to add one, and tapping it opens
        // DeviceBindActivity.
        assertEquals(main.getString(R.string.add_new_device), text(main, R.id.tv_state));
        click(main, R.id.tv_state);
        assertEquals(DeviceBindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(main)[0] instanceof AIHDFrag);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        // bleListener is BleService's static listener; one-byte notifications act as the device
        // key: 0x10 must bring the translation fragment in landscape and 0x20 the assistant back.
        BleService.BleEventListener device = ReflectionHelpers.getStaticField(BleService.class, "bleListener");
        device.onNotifyData(new byte[]{0x10});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main)[0] instanceof TransHDFrag);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        device.onNotifyData(new byte[]{0x20});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main)[0] instanceof AIHDFrag);

        // After recreate exactly one fragment must sit in fr_container, so restoring state must
        // not stack a second one.
        main = controller.recreate().get();
        assertEquals(1, shown(main).length);
    }

    @Test
    public void failedBindBringsTheBindButtonBack() throws Exception {
        // the adapter BtConnectionManager holds is an earlier test's: Robolectric keeps that singleton
        ReflectionHelpers.setField(BtConnectionManager.getInstance(), "btAdapter", BluetoothAdapter.getDefaultAdapter());
        // BindTest's helpers make a headset appear in the bind list; StandIn.authCode(1010) makes
        // the server answer the bind with that code, after which an alert shows and the row must
        // show its bind button again and hide the progress.
        BindTest.headsetOn();
        Launch.start();
        DeviceBindActivity bind = Robolectric.buildActivity(DeviceBindActivity.class).setup().get();
        BindTest.advertise();
        RecyclerView list = bind.findViewById(R.id.rv_list);
        BindTest.waitFor(() -> list.getChildCount() == 1);
        StandIn.authCode(1010);
        list.getChildAt(0).findViewById(R.id.item_device_bind_bind).performClick();
        BindTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_device_bind_bind).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.item_device_bind_progress).getVisibility());
    }
}
