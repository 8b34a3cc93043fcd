/*
 * Tracks the device connection and reports it as state codes: 34 with no saved device id, 32 when
 * the connected address matches the saved id, and 33 otherwise. start registers this object as the
 * BLE listener, while EventBus delivers ActionEvent, BottomDialogEvent and MicStateEvent posts
 * from construction on. onNotifyData maps the last byte of device data to ActionEvent codes, and
 * -33 comes back through onBTActionGet. Connecting to the saved device binds ValidateService; a
 * disconnect or stop unbinds it.
 */
package com.belvorio.hub.mvp.model;

import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.BleService;
import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.base.AudioChannelManager;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.bean.TranslationRecord;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.bean.event.BottomDialogEvent;
import com.belvorio.hub.bean.event.MicStateEvent;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.MusicPlayer;
import com.belvorio.hub.contract.ConnectView;
import com.belvorio.hub.contract.ConnectPresenter;
import com.belvorio.hub.service.ValidateService;
import com.belvorio.hub.transport.MqttManager;
import com.belvorio.hub.transport.SpeechTranslator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ConnectPresenter and receives BLE and EventBus events; every outgoing call goes through
 * the ConnectView held in view.
 */
public class ConnectPresenterImpl implements ConnectPresenter, BleService.BleEventListener {

    private final String tag = ConnectPresenterImpl.class.getName();

    private Context context;

    /**
     * Assigned only in onServiceConnected and null before the first bind completes, hence the null
     * check in onServiceDisconnected.
     */
    private ValidateService service;

    /**
     * Built once in initServiceConnection; setServiceBound passes this same instance to
     * bindService and unbindService, which Android requires for the unbind to match.
     */
    private ServiceConnection connection;

    /**
     * Static, so every instance shares it; it turns true only in onServiceConnected, so a bind
     * request made before that callback still calls bindService.
     */
    private static boolean bound = false;

    private ConnectView view;

    /**
     * EventBus registration and the ServiceConnection are set up before the BLE service starts,
     * and setPresenter comes last.
     */
    public ConnectPresenterImpl(ConnectView view) {
        this.view = view;
        context = PicoApplication.getInstance().getAppContext();
        initServiceConnection();
        registerPhoneStateListener();
        initBleManager();
        view.setPresenter(this);

    }

    /**
     * Idle moves audio to channel 1 and resumes the stream; ringing or off-hook moves it to
     * channel 3 and pauses playback.
     */
    private void registerPhoneStateListener() {
        PicoApplication.getInstance().setPhoneStateListener(new PicoApplication.PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        AudioChannelManager.getInstance().switchChannel(1, null);
                        MusicPlayer.getInstance().resumeStream(true);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        AudioChannelManager.getInstance().switchChannel(3, null);
                        MusicPlayer.getInstance().pausePlayback();
                        break;
                }
            }
        });
    }

    private void initBleManager() {
        BtConnectionManager.getInstance().startBleService();
    }

    /**
     * Reports state 31 with no message and snackbar type 0 while the scan runs.
     */
    @Override
    public void onScanning() {
        view.showConnectionState(31, null, 0);
    }

    /**
     * Restarts the BLE service only when a device id is saved; with none, the call just logs.
     */
    @Override
    public void connectDevice() {
        Logger.logDebug(tag, "connectBTDevice");
        if (!TextUtils.isEmpty(HubPrefs.getInstance().getDeviceId(context))) {
            Logger.logDebug(tag, "connectBTDevice");
            BtConnectionManager.getInstance().restartBleService();
        }
    }

    /**
     * No saved id gives state 34 with an empty message, otherwise 33 with the not-supported text;
     * both use snackbar type 4.
     */
    @Override
    public void onBleUnsupported() {
        // 蓝牙不支持
        if (TextUtils.isEmpty(HubPrefs.getInstance().getDeviceId(context))) {
            view.showConnectionState(34, "", 4);
        } else {
            view.showConnectionState(33, context.getString(R.string.not_support_ble), 4);
        }
    }

    /**
     * -33 is posted by onNotifyData in this class and -31 by BindPresenterImpl after a successful
     * bind. Both are built with ActionEvent(int), so switchFunction receives null text and extras.
     * Delivered on the main thread, where switchFunction replaces fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBTActionGet(ActionEvent event) {
        switch (event.getAction()) {
            case -33:
                Logger.logDebug(tag, "APP_SWITCH_FUNC RECEIVE");
                view.switchFunction(event.getText(), event.getExtras());
                break;
            case -31:
                Logger.logDebug(tag, "APP_DEVICE_CONNECTED RECEIVE");
                // Snackbar type -1 here, while start and onConnected use 0 for the same state 32.
                view.showConnectionState(32, null, -1);
                break;
        }
    }

    /**
     * No thread mode is given, so EventBus uses its posting mode and showBottomDialog runs on the
     * thread that posted the event.
     */
    @Subscribe
    public void onBottomDialog(BottomDialogEvent event) {
        view.showBottomDialog(event.getCode(), event.getLabel());
    }

    @Subscribe
    public void onMicStateGet(MicStateEvent event) {
        view.onMicStateChanged(event.getState(), event.getLevel());
    }

    /**
     * Registers as BLE listener, then picks the first state. Example: a connected address
     * AA:BB:CC:DD:EE:FF becomes aabbccddeeff, giving 32 if that equals the saved id and 33 if not;
     * with no saved id it is 34 whatever is connected.
     */
    @Override
    public void start() {
        BtConnectionManager.getInstance().setBleEventListener(this);
        if (TextUtils.isEmpty(HubPrefs.getInstance().getDeviceId(context))) {
            view.showConnectionState(34, null, 0);
        } else if (BtConnectionManager.getInstance().isDeviceConnected()) {
            String devId = BtConnectionManager.getInstance().getDeviceAddress().replace(":", "").toLowerCase();
            if (devId.equals(HubPrefs.getInstance().getDeviceId(context))) {
                view.showConnectionState(32, null, 0);
            } else {
                view.showConnectionState(33, null, 0);
            }
        } else {
            view.showConnectionState(33, null, 0);
        }
    }

    @Override
    public void onConnectFailed() {
        if (TextUtils.isEmpty(HubPrefs.getInstance().getDeviceId(context))) {
            view.showConnectionState(34, "", 4);
        } else {
            view.showConnectionState(33, context.getString(R.string.can_not_find_ble), 4);
        }
    }


    /**
     * EventBus registration sits here, not in start, so events arrive from construction until the
     * worker thread in stop unregisters.
     */
    private void initServiceConnection() {
        EventBus.getDefault().register(this);
        connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                bound = true;
                // The cast assumes the service hands back its LocalBinder; the timer starts on
                // every connection.
                ValidateService.LocalBinder binder = (ValidateService.LocalBinder) service;
                ConnectPresenterImpl.this.service = binder.getService();
                ConnectPresenterImpl.this.service.startTimer();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Android calls this when the connection is lost, not after unbindService; if a
                // service was obtained, its timer and the service stop.
                bound = false;
                if (ConnectPresenterImpl.this.service != null) {
                    ConnectPresenterImpl.this.service.stopTimer();
                    ConnectPresenterImpl.this.service.stopSelf();
                }
            }
        };
    }

    /**
     * Synchronized because stop calls it from its worker thread. Unbinding clears the flag
     * directly, since onServiceDisconnected does not follow a normal unbind.
     */
    public synchronized void setServiceBound(boolean bind) {
        if (bind) {
            if (!bound) {
                Intent intent = new Intent(context, ValidateService.class);
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
        } else {
            if (bound) {
                context.unbindService(connection);
                bound = false;
            }
        }
    }

    /**
     * Only stopBleService runs on the calling thread; the rest runs on a new thread, so stop
     * returns before MQTT closes or EventBus unregisters, and events posted meanwhile can still
     * reach this instance.
     */
    @Override
    public void stop() {
        BtConnectionManager.getInstance().stopBleService();
        new Thread(new Runnable() {
            @Override
            public void run() {
                MqttManager.getInstance().close();
                clearState();
                SpeechTranslator.getInstance().releaseRecorder();
                EventBus.getDefault().unregister(ConnectPresenterImpl.this);
                setServiceBound(false);
                TranslationRecord.deleteAll();

            }
        }).start();
    }

    /**
     * Dispatches on the last byte: 1 or 5 post -21, 2 posts -22, 3 or 6 post -23, 4 posts -24, 16
     * or 32 post -33, other values post nothing. Example: data ending in 0x20 posts -33. An empty
     * array throws on the index.
     */
    @Override
    public void onNotifyData(byte[] data) {
        // 当前功能通道
        byte channel = data[data.length - 1];
        switch (channel) {
            case 1:
            case 5:
                EventBus.getDefault().post(new ActionEvent(-21));
                break;
            case 2:
                EventBus.getDefault().post(new ActionEvent(-22));
                break;
            case 3:
            case 6:
                EventBus.getDefault().post(new ActionEvent(-23));
                break;
            case 4:
                EventBus.getDefault().post(new ActionEvent(-24));
                break;
            case 16:
            case 32:
                EventBus.getDefault().post(new ActionEvent(-33));
                break;
        }

    }

    @Override
    public void onConnected(boolean connected, BluetoothGatt gatt) {
        // For the saved device, ValidateService is bound and, 400 ms later on the main looper,
        // state 32 is shown; any other device gets bottom dialog 22. Audio focus is requested in
        // both cases.
        if (connected) {
            String devId = BtConnectionManager.getInstance().getDeviceAddress().replace(":", "").toLowerCase();
            if (devId.equals(HubPrefs.getInstance().getDeviceId(context))) {
                setServiceBound(true);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.showConnectionState(32, null, 0);
                        //连接成功 并且是当前设备app才切换到连接状态
                        AudioChannelManager.getInstance().switchChannel(1, null);
                    }
                }, 400);

            } else {
                view.showBottomDialog(22, null);
            }
            MusicPlayer.getInstance().requestAudioFocus();
            onServiceReady();
        } else {
            MusicPlayer.getInstance().pausePlayback();

            // -25 goes to other subscribers; onBTActionGet in this class ignores it.
            SpeechTranslator.setStatusCode(-1);
            EventBus.getDefault().post(new ActionEvent(-25));
            AudioChannelManager.getInstance().switchChannel(3, null);
            setServiceBound(false);
            if (TextUtils.isEmpty(HubPrefs.getInstance().getDeviceId(context))) {
                view.showConnectionState(34, "", 4);
            } else {
                view.showConnectionState(33, context.getString(R.string.can_not_find_ble), 4);
            }
            clearState();
            MqttManager.getInstance().disconnect();
        }
    }

    @Override
    public void onStateChanged(int state) {
        // For 7, a message appears only without a connected target device, and it is 33 with the
        // connect-bluetooth text even when no id is saved. 6 and 8 use the 34 or 33 split; other
        // states do nothing.
        switch (state) {
            case 7:
                if (!BtConnectionManager.getInstance().hasConnectedTargetDevice()) {
                    view.showConnectionState(33, context.getString(R.string.connect_bt), 4);
                }
                return;

            case 6:
            case 8:
                if (TextUtils.isEmpty(HubPrefs.getInstance().getDeviceId(context))) {
                    view.showConnectionState(34, "", 4);
                } else {
                    view.showConnectionState(33, context.getString(R.string.connect_bt), 4);
                }
        }
    }


    private void onServiceReady() {
    }


    private void clearState() {
    }

}
