package com.belvorio;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.belvorio.common.util.BleService;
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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static com.belvorio.SettingsTest.click;
import static com.belvorio.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TbotbTest {

    /** The fragments fr_container holds. */
    static Fragment[] shown(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.fr_container).toArray(Fragment[]::new);
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseSystemShowsAssistantAndTheDeviceKeySwitches() throws Exception {
        Launch.prepare();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(main.getString(R.string.add_new_device), text(main, R.id.tv_state));
        click(main, R.id.tv_state);
        assertEquals(DeviceBindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(main)[0] instanceof AIHDFrag);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        BleService.BleEventListener device = ReflectionHelpers.getStaticField(BleService.class, "bleListener");
        device.onScanData(new byte[]{0x10});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main)[0] instanceof TransHDFrag);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        device.onScanData(new byte[]{0x20});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main)[0] instanceof AIHDFrag);

        main = controller.recreate().get();
        assertEquals(1, shown(main).length);
    }
}
