/*
 * Runs the te02 flow end to end: SppService holds a Bluetooth socket to a TE-02 headset, and the
 * socket's shadow lets the test read what the app writes and feed frames the app reads. Device
 * frames start and end an utterance and change the source language on the trusonuste02
 * MainActivity, while pausing and resuming the screen writes power commands that depend on the
 * process's foreground state. The service must also take a repeated start without writing again,
 * stop when Bluetooth goes off, and work again through a new service and socket. The microphone,
 * looper and view helpers come from TranslationTest.
 */
package com.belvorio;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.common.util.SppService;
import com.belvorio.hub.enums.StdLan;
import com.belvorio.hub.transport.SpeechTranslator;
import com.belvorio.trusonuste02.activity.MainActivity;
import com.jetvox.trusonus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import static com.belvorio.TranslationTest.idle;
import static com.belvorio.TranslationTest.speak;
import static com.belvorio.TranslationTest.texts;
import static com.belvorio.TranslationTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Te02Test {
    /**
     * Six-byte commands read back from the app's writes: POWER_ON on the first start and on resume
     * in the foreground, POWER_OFF on pause in the background.
     */
    static final byte[] POWER_ON = {0x50, 0x41, 0x08, 0x00, 0x01, (byte) 0xF0}, POWER_OFF = {0x50, 0x41, 0x08, 0x00, 0x01, 0x0F};

    /** A 15-byte device frame: byte 8 the event, byte 10 the trigger mode, byte 11 the language index. */
    static byte[] frame(int event, int mode, int language) {
        // Other bytes stay zero; mode and language are cast to byte, so 0xA0 is stored as a
        // negative byte.
        return new byte[]{0x50, 0x49, 0x08, 0, 0, 0, 0, 0, (byte) event, 0, (byte) mode, (byte) language, 0, 0, 0};
    }

    static byte[] read6(InputStream in) throws Exception {
        byte[] b = new byte[6];
        // Waits until six bytes are buffered so read cannot return fewer; six is the length of
        // each power command.
        until(() -> available(in) >= 6);
        assertEquals(6, in.read(b));
        return b;
    }

    static int available(InputStream in) {
        try {
            // Wrapped so it can run inside a BooleanSupplier, which cannot throw checked
            // exceptions.
            return in.available();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void foreground(Application app, boolean front) {
        // Makes the app's package the only running process, with pid 1; the test changes its
        // importance before each pause and resume because the power command written depends on it.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void deviceFramesTranslateAndChangeTheSourceAndPowerFollowsTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TranslationTest.connectHeadset(app, "D\u2019gettie\u3000TE-02");
        Launch.prepare();
        // as SplashActivity does in the te02 build: a bonded, connected TE-02 starts SppService
        assertNotNull(BtConnectionManager.getInstance().findTargetDevice());
        // startSppService only requests the start; the intent it produced is taken, the instance
        // Launch.HOSTED holds under that intent's action is looked up, and onStartCommand is
        // called by hand. Status -1 clears an earlier licence, and the wait for 0 covers the
        // licence check made once the screen is up.
        BtConnectionManager.getInstance().startSppService(null);
        Intent started = shadowOf(app).getNextStartedService();
        SppService spp = (SppService) Launch.HOSTED.get(started.getAction());
        spp.onStartCommand(started, 0, 1);
        SpeechTranslator.setStatusCode(-1);
        foreground(app, true);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> SpeechTranslator.getStatusCode() == 0);

        // The socket is read by reflection; its shadow's output sink holds what the app wrote and
        // its input feeder is what the app will read. The first write must be POWER_ON.
        Field f = SppService.class.getDeclaredField("socket");
        f.setAccessible(true);
        BluetoothSocket socket = (BluetoothSocket) f.get(spp);
        ShadowBluetoothSocket device = Shadow.extract(socket);
        InputStream fromApp = device.getOutputStreamSink();
        OutputStream toApp = device.getInputStreamFeeder();
        assertArrayEquals(POWER_ON, read6(fromApp));

        // The microphone plays 1 s of tone, the first event frame starts listening and SCO is
        // brought up; after 0.6 s of quiet (19200 bytes) the same frame again ends the utterance,
        // and one row with 1.00 s of ZH speech must follow.
        speak();
        toApp.write(frame(1, 0xA0, 0));
        TranslationTest.scoUp(app);
        until(() -> TranslationTest.quietBytes >= 19200);
        toApp.write(frame(1, 0xA0, 0));
        RecyclerView list = screen.get().findViewById(R.id.rv_list);
        until(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        String from = StdLan.ZH.getLanCode().toLowerCase();
        java.util.List<String> row = texts(list, new java.util.ArrayList<>());
        assertTrue(row.toString(), row.contains("[" + from + " speech 1.00 s]"));

        // Event 2 with language index 0x11 must set the source label to JA's code.
        toApp.write(frame(2, 0, 0x11));
        TextView source = screen.get().findViewById(R.id.tv_src_lan);
        until(() -> source.getText().toString().equals(StdLan.JA.getLanCode()));

        // Importance is changed before each lifecycle call, and each pair must write exactly one
        // six-byte command.
        foreground(app, false);
        screen.pause();
        assertArrayEquals(POWER_OFF, read6(fromApp));
        foreground(app, true);
        screen.resume();
        assertArrayEquals(POWER_ON, read6(fromApp));

        // the app is launched again while the service runs: its splash starts the service once more, which keeps
        // its connection (a second one would power the headset on again)
        BtConnectionManager.getInstance().startSppService(null);
        spp.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // After 300 ms no byte may be waiting in the sink.
        TranslationTest.sleep(300);
        assertEquals(0, available(fromApp));

        // Bluetooth off: the link's end and the adapter's each stop the service. As on Android, unbinding calls no
        // onServiceDisconnected and, once nothing is bound, throws; then the system destroys the service.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED));
        idle(100);
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle(100);
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(false);
        // Throwing is turned off again before onDestroy, which the test calls as the system would;
        // the socket must be closed afterwards.
        spp.onDestroy();
        assertFalse(socket.isConnected());

        // on again, the headset reconnects: the system runs a new service, whose device frames reach the screen
        spp = Launch.host(app, SppService.class, started);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED));
        idle(100);
        ShadowBluetoothDevice.reset(); // the host hands out one socket until then: a new one for the new link
        spp.onStartCommand(started, 0, 1);
        device = Shadow.extract((BluetoothSocket) f.get(spp));
        // The new socket must again open with POWER_ON, and event 2 with index 0x03 must set the
        // source label to HR's code.
        assertArrayEquals(POWER_ON, read6(device.getOutputStreamSink()));
        device.getInputStreamFeeder().write(frame(2, 0, 0x03));
        until(() -> source.getText().toString().equals(StdLan.HR.getLanCode()));
    }
}
