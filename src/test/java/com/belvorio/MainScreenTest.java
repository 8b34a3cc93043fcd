package com.belvorio;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belvorio.hub.activity.HelpActivity;
import com.belvorio.hub.activity.SetActivity;
import com.belvorio.hub.activity.VWListActivity;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.fragment.AIFrag;
import com.belvorio.hub.fragment.TransFrag;
import com.belvorio.hub.fragment.VoiceWriteFrag;
import com.belvorio.hub.media.HubPrefs;
import com.jetvox.trusonus.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hub main screen from the start: its buttons, the drawer with the headset's battery, the command list. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenButtonsDrawerAndCommandList() throws Exception {
        // The app's own sounds (the listening cue) play for a moment.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // The headset: classic side bonded and connected, BLE side a connected GATT server.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN", "android.permission.INTERNET");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothManager manager = app.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = manager.getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setName("Trusonus");
        shadowOf(headset).setConnected(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
        BluetoothDevice ble = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(ble).setName("Trusonus-BLE");
        shadowOf(manager).addDevice(BluetoothProfile.GATT_SERVER, BluetoothProfile.STATE_CONNECTED, ble);

        FragmentActivity main = (FragmentActivity) Launch.start();
        assertTrue(shown(main) instanceof TransFrag);

        // No device bound yet: the state label asks for one and the device-add dialog opens.
        idle(500);
        assertEquals(main.getString(R.string.add_new_device), text(main, R.id.tv_state));
        DialogFragment addDevice = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("deviceadddialog");
        assertTrue(addDevice.isAdded());

        // Once the headset is bound and the dialog closes, the main screen connects its GATT client to the
        // headset's BLE side, which offers its services.
        HubPrefs.getInstance().saveDeviceId(app, "001122334455");
        addDevice.dismiss();
        idle(1000);
        assertEquals(main.getString(R.string.disconnected), text(main, R.id.tv_state));
        assertFalse("the app opens no GATT connection", shadowOf(ble).getBluetoothGatts().isEmpty());
        for (BluetoothGatt gatt : shadowOf(ble).getBluetoothGatts()) {
            shadowOf(gatt).addDiscoverableService(service(main.getString(R.string.SERVICE_NOTIFY_UUID),
                    main.getString(R.string.CHARACTERISTIC_NOTIFY_UUID), BluetoothGattCharacteristic.PROPERTY_NOTIFY, null));
            shadowOf(gatt).addDiscoverableService(service("5052494d-2dab-0241-6972-6f6861421000",
                    "5052494d-2dab-0241-6972-6f6861421001", BluetoothGattCharacteristic.PROPERTY_READ, new byte[]{80, 55, 20}));
        }
        shadowOf(ble).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        await(() -> shadowOf(ble).getBluetoothGatts().stream().anyMatch(gatt -> !gatt.getServices().isEmpty()));
        // A connection state the screen doesn't know leaves its label as it is.
        String state = text(main, R.id.tv_state);
        ((com.belvorio.hub.activity.MainActivity) main).showConnectionState(35, null, 0);
        assertEquals(state, text(main, R.id.tv_state));

        // Function buttons: voice note, close function (home: translation), TransFrag's AI button.
        main.findViewById(R.id.bt_vw).performClick();
        idle(100);
        assertTrue(shown(main) instanceof VoiceWriteFrag);
        main.findViewById(R.id.img_closefunc).performClick();
        idle(100);
        assertTrue(shown(main) instanceof TransFrag);
        shown(main).getView().findViewById(R.id.img_ai).performClick();
        idle(100);
        assertTrue(shown(main) instanceof AIFrag);

        // A headset key's switch (no function named) arrives off the UI thread and changes nothing.
        ShadowLog.clear();
        Thread key = new Thread(() -> EventBus.getDefault().post(new ActionEvent(-33)));
        key.start();
        key.join();
        idle(100);
        assertTrue(shown(main) instanceof AIFrag);
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.type == Log.ERROR));

        // The AI key on the AI function opens the command list with the example commands; its close button hides it.
        EventBus.getDefault().post(new ActionEvent(-21));
        idle(300);
        View bottom = main.findViewById(R.id.cl_bottom_dialog);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        RecyclerView commands = main.findViewById(R.id.rv_cmd_list);
        String[] examples = main.getResources().getStringArray(R.array.cmd_examples);
        assertEquals(examples.length, commands.getAdapter().getItemCount());
        assertEquals(examples[0], ((TextView) commands.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        main.findViewById(R.id.img_set).performClick();
        idle(100);
        assertEquals(View.INVISIBLE, bottom.getVisibility());

        // The drawer: its button opens it and the battery is read from the headset [box, left, right].
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.img_spe).performClick();
        await(() -> frame(main) && "55%".equals(text(main, R.id.txt_left_battery)));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("20%", text(main, R.id.txt_right_battery));
        assertEquals("75%", text(main, R.id.txt_box_battery));
        // Back closes the drawer first.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> frame(main) && !drawer.isDrawerVisible(GravityCompat.START));

        // The drawer menu opens the voice notes, help and settings.
        NavigationView nav = main.findViewById(R.id.nav_left);
        int[] items = {R.id.nav_vw_list, R.id.nav_help, R.id.nav_set};
        Class<?>[] screens = {VWListActivity.class, HelpActivity.class, SetActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    static Fragment shown(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static BluetoothGattService service(String service, String characteristic, int properties, byte[] value) {
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(characteristic), properties, 0);
        c.setValue(value);
        s.addCharacteristic(c);
        return s;
    }

    /** Draws a frame of the screen, as the display does: the drawer slides on frames. */
    static boolean frame(Activity main) {
        View root = main.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Bounded wait for the app's background threads, running the main looper meanwhile. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
