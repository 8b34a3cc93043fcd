/*
 * Shows a splash layout, then after two seconds picks which main screen to open by comparing the
 * file_name string resource against two known values. For "trusonus-te02-info" it looks up a
 * target Bluetooth device first and starts the SPP service when one is found. Without a device,
 * that branch finishes the splash and opens no screen. Each branch that opens a screen first
 * stores the Ptt flag in HubPrefs.
 */
package com.belvorio.hub.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.hub.media.HubPrefs;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set only in onCreate for the "trusonus-te02-info" resource value, otherwise stays null; the
     * delayed runnable reads it to choose between opening that screen and just finishing.
     */
    private BluetoothDevice bluetoothDevice;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        CommonUtil.getInstance().getSystemLanguage(this);
        if (getString(R.string.file_name).equals("trusonus-te02-info")) {
            // The device lookup and SPP start happen before the delay, so the service can start
            // while the splash is still showing.
            bluetoothDevice = BtConnectionManager.getInstance().findTargetDevice();
            if (bluetoothDevice != null) {
                BtConnectionManager.getInstance().startSppService(null);
            }
        }

        // The Handler is created on the main thread in onCreate, so run executes on the UI thread
        // 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getString(R.string.file_name).equals("tbotb-info")) {
                    HubPrefs.getInstance().setPtt(SplashActivity.this, false);
                    startActivity(new Intent(SplashActivity.this, com.belvorio.tbotb.activity.MainActivity.class));
                } else if ((getString(R.string.file_name).equals("trusonus-te02-info"))) {
                    if (bluetoothDevice != null) {
                        HubPrefs.getInstance().setPtt(SplashActivity.this, true);
                        startActivity(new Intent(SplashActivity.this,
                                com.belvorio.trusonuste02.activity.MainActivity.class));
                    } else
                        finish();
                } else {
                    HubPrefs.getInstance().setPtt(SplashActivity.this, true);
                    HubPrefs.getInstance().setWakeup(SplashActivity.this, false);
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }
                // Reached in every branch, so the splash leaves the back stack once the next
                // activity has been started.
                finish();
            }
        }, 2000);
    }
}
