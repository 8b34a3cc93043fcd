package com.belvorio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;

import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.UserStorage;
import com.jetvox.trusonus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

import static com.belvorio.BindTest.advertise;
import static com.belvorio.BindTest.gatt;
import static com.belvorio.BindTest.keys;
import static com.belvorio.BindTest.label;
import static com.belvorio.BindTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The hub main screen connects to the bound headset, re-checks the licence, writes call commands to it, and a headset key starts translating. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void mainScreenConnectsToBoundHeadsetAndItsKeyStartsTranslation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BindTest.headsetOn();
        HubPrefs.getInstance().saveDeviceId(app, "001122aabbcc");
        Activity main = Launch.start();
        waitFor(() -> label(main).equals(main.getString(R.string.connecting)));
        advertise();
        waitFor(() -> label(main).equals(main.getString(R.string.connected)));
        waitFor(() -> !HubPrefs.getInstance().getAuthCode(main).isEmpty());
        assertEquals(UserStorage.getInstance().getUserID(), StandIn.bindings().get("001122aabbcc"));
        BtConnectionManager.getInstance().sendBleData(new byte[]{0x10}); // answer a call, as WakeupManager does
        assertArrayEquals(new byte[]{0x10}, shadowOf(gatt()).getLatestWrittenBytes());

        keys.setValue(new byte[]{0x01});
        shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), keys);
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        waitFor(() -> main.findViewById(R.id.ll_src).getBackground() != null);
    }
}
