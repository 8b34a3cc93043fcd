/*
 * Starts the app with a device id already saved, so the main screen skips binding and connects
 * directly to the headset set up by BindTest. The first test follows the label from connecting to
 * connected, waits for the licence check to store an auth code, then checks a command write and a
 * key notification. The second test removes the device id and drops the link, and expects exactly
 * one add dialog. The third test covers a failed attempt and a headset that lacks the notify
 * service. All three share BindTest's static ble and keys fields, so each test calls headsetOn
 * first.
 */
package com.belvorio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;

import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.hub.dialog.DeviceAddDialog;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.UserStorage;
import com.jetvox.trusonus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.util.UUID;

import standin.StandIn;

import static com.belvorio.BindTest.advertise;
import static com.belvorio.BindTest.gatt;
import static com.belvorio.BindTest.keys;
import static com.belvorio.BindTest.label;
import static com.belvorio.BindTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hub main screen connects to the bound headset, re-checks the licence, writes call commands to it, and a headset key starts translating. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void mainScreenConnectsToBoundHeadsetAndItsKeyStartsTranslation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BindTest.headsetOn();
        // Saving the id before Launch.start means the app does not open the add dialog.
        HubPrefs.getInstance().saveDeviceId(app, "001122aabbcc");
        Activity main = Launch.start();
        // The label reads connecting before the headset is seen, so the advertisement is sent only
        // after that.
        waitFor(() -> label(main).equals(main.getString(R.string.connecting)));
        advertise();
        waitFor(() -> label(main).equals(main.getString(R.string.connected)));
        // An auth code is stored only after the licence check answers.
        waitFor(() -> !HubPrefs.getInstance().getAuthCode(main).isEmpty());
        assertEquals(UserStorage.getInstance().getUserID(), StandIn.bindings().get("001122aabbcc"));
        BtConnectionManager.getInstance().sendBleData(new byte[]{0x10}); // answer a call, as WakeupManager does
        assertArrayEquals(new byte[]{0x10}, shadowOf(gatt()).getLatestWrittenBytes());

        // Setting the value and calling onCharacteristicChanged directly imitates the headset
        // notifying a key press.
        keys.setValue(new byte[]{0x01});
        shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), keys);
        // Reports the SCO audio link as up, which the translation start waits for.
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        // A background on ll_src marks the translation screen as running.
        waitFor(() -> main.findViewById(R.id.ll_src).getBackground() != null);
    }

    @Test
    public void headsetOffWithNoDeviceIdShowsTheAddDialogOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BindTest.headsetOn();
        HubPrefs.getInstance().saveDeviceId(app, "001122aabbcc");
        FragmentActivity main = (FragmentActivity) Launch.start();
        advertise();
        waitFor(() -> label(main).equals(main.getString(R.string.connected)));
        HubPrefs.getInstance().saveDeviceId(app, null); // as ValidateService's seventh refusal does
        // The headset is switched off: its link is gone, then the stack reports it.
        Field link = ShadowBluetoothGatt.class.getDeclaredField("isConnected");
        link.setAccessible(true);
        link.set(shadowOf(gatt()), false);
        shadowOf(gatt()).getGattCallback().onConnectionStateChange(gatt(), BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("deviceadddialog") != null);
        // Counts every DeviceAddDialog, not only the one with the tag, so a second copy would fail
        // the test.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof DeviceAddDialog).count());
    }

    @Test
    public void aFailedAttemptIsClosedAndAHeadsetWithoutTheNotifyServiceDoesNotCrash() throws Exception {
        BindTest.headsetOn();
        HubPrefs.getInstance().saveDeviceId(RuntimeEnvironment.getApplication(), "001122aabbcc");
        // its BLE side offers only the battery service, and the first attempt fails before connecting
        BluetoothGattService battery = new BluetoothGattService(UUID.fromString("5052494d-2dab-0241-6972-6f6861421000"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // This interceptor never calls connect, so the first attempt stays unconnected.
        shadowOf(BindTest.ble).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(battery));
        Launch.start();
        advertise();
        waitFor(() -> !shadowOf(BindTest.ble).getBluetoothGatts().isEmpty());
        BluetoothGatt failed = gatt();
        // A non-success status together with a disconnect; the app must close that GATT.
        shadowOf(failed).getGattCallback().onConnectionStateChange(failed, 133, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(failed).isClosed());

        shadowOf(BindTest.ble).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(battery);
            gatt.connect();
        });
        advertise();
        waitFor(() -> BtConnectionManager.getInstance().isDeviceConnected());
        // Taken from the manager because gatt() would return the failed first GATT at index 0.
        BluetoothGatt link = BtConnectionManager.getInstance().getGatt();
        waitFor(() -> !link.getServices().isEmpty()); // the service's own discovery ran
        // The discovery result is reported as failed after services were found, and the app must
        // not write after it.
        shadowOf(link).getGattCallback().onServicesDiscovered(link, BluetoothGatt.GATT_FAILURE);
        BtConnectionManager.getInstance().sendBleData(new byte[]{0x10}); // answer a call, as WakeupManager does
        // Nothing is written and sendBleData does not throw.
        assertNull(shadowOf(link).getLatestWrittenBytes());
        // switched off, once the discovery timer ended: the service forgets this link, as the next test's headset needs
        Thread.sleep(600);
        // Without this disconnect the service keeps the link, and a later test's headset cannot
        // connect.
        shadowOf(link).getGattCallback().onConnectionStateChange(link, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }
}
