/*
 * Starts the app through Launch.start under Robolectric and checks the first screen. The returned
 * activity must be the hub MainActivity, and its fl_container must already hold a TransFrag.
 */
package com.belvorio;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.belvorio.hub.activity.MainActivity;
import com.belvorio.hub.fragment.TransFrag;
import com.jetvox.trusonus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensHubMainScreenOnTranslation() throws Exception {
        Activity main = Launch.start();
        assertTrue(main instanceof MainActivity);
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof TransFrag);
    }
}
