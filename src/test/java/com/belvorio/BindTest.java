/*
 * Checks that binding a headset from the main screen survives a refused first attempt. headsetOn
 * sets up the Bluetooth shadows and fills the static fields, and advertise feeds a scan result to
 * every registered scan callback. waitFor advances the main looper while the app's background
 * threads catch up. The test walks the add dialog's steps in order: start, scan, list entry, a
 * bind that the server refuses, then a bind that succeeds. ConnectTest reuses these helpers and
 * fields, so headsetOn must run before any of them.
 */
package com.belvorio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.UserStorage;
import com.jetvox.trusonus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Binding the headset from the hub main screen's "add a device" label, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

    /**
     * The classic device's address; a successful bind stores it lower-cased without colons, as
     * "001122aabbcc".
     */
    static final String MAC = "00:11:22:AA:BB:CC";
    /**
     * Set by headsetOn and read by advertise, gatt and ConnectTest, so it is null until headsetOn
     * has run.
     */
    static BluetoothDevice ble;
    /**
     * The notify characteristic; ConnectTest sets its value to imitate a headset key press.
     */
    static BluetoothGattCharacteristic keys;

    /**
     * The headset: Bluetooth on, the classic device bonded and connected under a name from BT_DEVICE_NAME,
     * and a BLE peripheral named BLE_SERVER_NAME whose notify service and characteristic accept a connection.
     */
    static void headsetOn() {
        // Must run before Launch.start, since the app reads the adapter, bonds and permissions
        // while it starts.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH", "android.permission.INTERNET");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice classic = adapter.getRemoteDevice(MAC);
        // Takes the text before the first comma of BT_DEVICE_NAME, or the whole string if it has
        // none.
        shadowOf(classic).setName(app.getString(R.string.BT_DEVICE_NAME).split(",")[0]);
        shadowOf(classic).setConnected(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(classic));
        ble = adapter.getRemoteDevice("C0:FF:EE:00:00:01");
        shadowOf(ble).setName(app.getString(R.string.BLE_SERVER_NAME));
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString(app.getString(R.string.SERVICE_NOTIFY_UUID)), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        keys = new BluetoothGattCharacteristic(UUID.fromString(app.getString(R.string.CHARACTERISTIC_NOTIFY_UUID)),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The standard client characteristic configuration descriptor, which a notification
        // subscription writes to.
        keys.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(keys);
        // Runs for each GATT the app opens to ble, so every new attempt gets the service again.
        // Without gatt.connect() the attempt stays unconnected, and ConnectTest relies on that to
        // make a first attempt fail.
        shadowOf(ble).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(keys);
            gatt.connect();
        });
    }

    /** The peripheral's advertisement reaches the running scans: manufacturer data ending in the classic MAC. */
    static void advertise() throws InterruptedException {
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // Results sent before the app registers a scan would reach no callback.
        waitFor(() -> !scanner.getScanCallbacks().isEmpty());
        byte[] record = {2, 1, 6, 9, (byte) 0xFF, 0x5d, 0x00, 0x00, 0x11, 0x22, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC};
        ScanResult result = new ScanResult(ble, ScanRecord.parseFromBytes(record), -50, 0);
        // Iterates over a copy so that a callback which stops its scan while handling the result
        // does not change the list being walked.
        for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * Returns the first GATT the app opened on ble and throws if it has opened none; later
     * attempts sit at higher indexes.
     */
    static BluetoothGatt gatt() {
        return shadowOf(ble).getBluetoothGatts().get(0);
    }

    /** Runs the main looper until done holds, for at most 20 s (the app's own timers run on threads). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop runs at least one pass before checking done, and each pass takes at least 20 ms
        // of real time. That allows no more than about 1000 passes, about 100 s of looper time.
        long end = System.currentTimeMillis() + 20000;
        do {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (!done.getAsBoolean());
    }

    /**
     * The main screen's state label, which tests compare with string resources to follow the
     * connection.
     */
    static String label(Activity main) {
        return ((TextView) main.findViewById(R.id.tv_state)).getText().toString();
    }

    @Test
    public void foundHeadsetIsBoundAfterAWrongServerAnswer() throws Exception {
        headsetOn();
        Activity main = Launch.start();
        // No device id is saved yet, so the label offers to add a device.
        assertEquals(main.getString(R.string.add_new_device), label(main));
        main.findViewById(R.id.tv_state).performClick();
        // The dialog is added by tag after the click, so the test waits before reading its view.
        waitFor(() -> ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("deviceadddialog") != null);
        View dialog = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("deviceadddialog").getView();

        dialog.findViewById(R.id.tv_start_bind).performClick();
        waitFor(() -> dialog.findViewById(R.id.ll_step21).isShown());
        advertise();
        RecyclerView list = dialog.findViewById(R.id.rv_list);
        // One advertisement gives exactly one list entry.
        waitFor(() -> list.isShown() && list.getChildCount() == 1);
        // The suffix matches the last two bytes of MAC.
        assertEquals(main.getString(R.string.d_name) + " BBCC",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // With 1010 the bind ends in the device_invalid alert; with 0 it succeeds.
        StandIn.authCode(1010);
        list.getChildAt(0).findViewById(R.id.item_device_bind_bind).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.device_invalid),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the alert leaves the list entry in place, so the retry clicks the same row.
        alert.dismiss();

        StandIn.authCode(0);
        list.getChildAt(0).findViewById(R.id.item_device_bind_bind).performClick();
        waitFor(() -> dialog.findViewById(R.id.ll_step3).isShown());
        // "00:11:22:AA:BB:CC" is saved as "001122aabbcc".
        assertEquals("001122aabbcc", HubPrefs.getInstance().getDeviceId(main));
        // The server now maps that device id to the logged-in user.
        assertEquals(UserStorage.getInstance().getUserID(), StandIn.bindings().get("001122aabbcc"));
        waitFor(() -> label(main).equals(main.getString(R.string.connected)));
    }
}
