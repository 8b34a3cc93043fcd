/*
 * Bound service that periodically checks the connected Bluetooth device with a remote
 * authentication call. A client binds, gets the instance through LocalBinder, and calls
 * startTimer. Every five minutes, while a user ID is stored, the timer task sends the device
 * address for authentication. Success stops the timer and prepares audio upload. After seven
 * failures in a row, the saved device id and auth code are cleared and an ACTION_DEVICE_INVALID
 * event is posted. Unbinding stops the timer.
 */
package com.belvorio.hub.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.bean.event.TextEvent;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.UserStorage;
import com.belvorio.hub.transport.SpeechTranslator;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ValidateService extends Service {

    private LocalBinder binder = new LocalBinder();
    private Timer timer;
    private TimerTask timerTask;


    public class LocalBinder extends Binder {
        public ValidateService getService() {
            return ValidateService.this;
        }
    }
    /**
     * Static, so the count survives stopTimer and new service instances; it resets on success and
     * when the limit is hit. For example, errors one to six only count up, and the seventh makes
     * it 7 > 6, which invalidates the device.
     */
    private static int failCount;

    public ValidateService() {
    }

    /**
     * Nulling both fields lets a later startTimer build a fresh Timer, because a cancelled
     * java.util.Timer cannot schedule again.
     */
    public void stopTimer(){
        if (timer != null){
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Polling ends with the binding, so no authentication runs after the client unbinds.
        stopTimer();
        return super.onUnbind(intent);
    }

    public void startTimer(){
        // Repeated calls do nothing while a timer is already running.
        if (timer == null){
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Without a stored user ID the tick does nothing and waits for the next
                    // period.
                    if (!TextUtils.isEmpty(UserStorage.getInstance().getUserID())){
                        String deviceAddress = BtConnectionManager.getInstance().getDeviceAddress();
                        // Colons are removed and letters lower-cased, so "AB:CD" becomes "abcd".
                        deviceAddress = deviceAddress.replace(":", "").toLowerCase();
                        Logger.logDebug("ValidateService", "onConnectStateChanged: --准备请求-->");
                        SpeechTranslator.getInstance().authenticate(deviceAddress, new UserStorage.ResultCallback() {
                            @Override
                            public void onSuccess(String msg) {
                                failCount = 0;
                                // Once the device is accepted, polling stops before upload is
                                // prepared.
                                stopTimer();
                                SpeechTranslator.getInstance().prepareAudioUpload();
                            }

                            @Override
                            public void onError(String error) {
                                failCount++;
                                if (failCount > 6){
                                    failCount = 0;
                                    stopTimer();
                                    // The stored device id and auth code are cleared before the
                                    // event is posted, so subscribers reacting to it see the
                                    // cleared values.
                                    HubPrefs.getInstance().saveDeviceId(ValidateService.this, null);
                                    HubPrefs.getInstance().setAuthCode(ValidateService.this, null);
                                    EventBus.getDefault().post(new TextEvent("ACTION_DEVICE_INVALID"));
                                }
                            }
                        });
                    }
                }
            };

           // Runs with no initial delay, then every 300000 ms (5 minutes).
           timer.schedule(timerTask, 0, 5 * 60 * 1000);
        }
    }
}
