package com.belvorio.hub.mvp.model;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.text.TextUtils;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.BleService;
import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.common.util.CommonApplication;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.base.AudioChannelManager;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.UserStorage;
import com.belvorio.hub.contract.DeviceBindView;
import com.belvorio.hub.contract.DeviceBindPresenter;
import com.belvorio.hub.transport.SpeechTranslator;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements DeviceBindPresenter and receives BLE events; every outgoing call goes through the DeviceBindView
 * held in view.
 */
public class BindPresenterImpl implements DeviceBindPresenter, BleService.BleEventListener {


    private final String tag = BindPresenterImpl.class.getName();

    private Context context;

    private DeviceBindView view;

    /**
     * Takes the application context first and attaches itself to view as the last step.
     */
    public BindPresenterImpl(DeviceBindView view) {
        this.view = view;
        context = PicoApplication.getInstance().getAppContext();
        view.setPresenter(this);
    }

    @Override
    public void stop() {
        // start() sets it again.
        PicoApplication.getInstance().setGpsListener(null);
    }


    /**
     * Restarts the BLE service first, then branches: target connected without a GATT starts a
     * scan, with a GATT shows the device title, otherwise showNotConnected.
     */
    private void checkBleState() {
        BtConnectionManager.getInstance().restartBleService();
        if (BtConnectionManager.getInstance().hasConnectedTargetDevice()) {
            if (BtConnectionManager.getInstance().getGatt() == null) {
                view.showSearching();
                Logger.logDebug(tag, "exe  1");
            } else {
                String devId = BtConnectionManager.getInstance().getDeviceAddress().replace(":", "");
                // Keeps the last four characters, upper-cased: an address ending in ":3f:a9" gives
                // "3FA9". It needs at least four characters once the colons are removed.
                String deviceId = devId.substring(devId.length() - 4, devId.length()).toUpperCase();
                String title = BleService.deviceName + " " + deviceId;
                view.showConnectedDevice(title);
                Logger.logDebug(tag, "exe  2");
            }
        } else {
            Logger.logDebug(tag, "exe  3");
            view.showNotConnected();
        }
    }

    @Override
    public void recheckDevice() {
        checkBleState();
    }

    /**
     * The address is put in lowercase without colons, the same form saveDeviceId writes and
     * ConnectPresenterImpl compares. With no stored id, or the same one, binding goes through
     * bindReplacing; a different stored id goes to view.askReplaceDevice.
     */
    @Override
    public void bindConnectedDevice() {
        final String address = BtConnectionManager.getInstance().getDeviceAddress().replace(":", "").toLowerCase();
        final String oldDevice = HubPrefs.getInstance().getDeviceId(context);
        if (TextUtils.isEmpty(oldDevice) || address.equals(oldDevice))
            bindReplacing(address, oldDevice);
        else
            view.askReplaceDevice(address, oldDevice);
    }

    @Override
    public void onScanning() {

    }

    @Override
    public void onNotifyData(byte[] data) {

    }

    @Override
    public void start() {
        // Registers this instance with BtConnectionManager before the first checkBleState call
        // below.
        BtConnectionManager.getInstance().notifyBtConnectionChanged(true);
        BtConnectionManager.getInstance().setBleEventListener(this);
        // Only a GPS switch to on triggers a new check; switching off is ignored.
        PicoApplication.getInstance().setGpsListener(new CommonApplication.GpsStateListener() {
            @Override
            public void onGpsStateChanged(boolean state) {
                if (state) {
                    checkBleState();
                }
            }
        });
        checkBleState();
    }


    /**
     * 蓝牙不支持
     */
    @Override
    public void onBleUnsupported() {
    }


    @Override
    public void onConnectFailed() {
        view.showConnectFailed();
    }


    /**
     * On success the lowercase, colon-free address is saved as the device id and ActionEvent -31
     * is posted, which ConnectPresenterImpl turns into showConnectionState(32). On error the availability
     * is reset to null.
     */
    private void bindDevice(final String address, final String oldDeviceId) {

        UserStorage.getInstance().authenticate(context, address, oldDeviceId, new UserStorage.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                SpeechTranslator.getInstance().prepareAudioUpload();
                AudioChannelManager.getInstance().switchChannel(1, null);
                HubPrefs.getInstance().saveDeviceId(context, address);
                HubPrefs.getInstance().setAvailable(context, result);
                EventBus.getDefault().post(new ActionEvent(-31));
                view.showBindSuccess();
            }

            @Override
            public void onError(String error) {
                HubPrefs.getInstance().setAvailable(context, null);
                view.onBindError(error);
            }
        });
    }

    /**
     * An empty second argument binds at once; otherwise unlinkDevice with the user id must
     * succeed before bindDevice runs.
     */
    @Override
    public void bindReplacing(final String address,final String oldDeviceId) {
        if (TextUtils.isEmpty(oldDeviceId)) {
            bindDevice(address, oldDeviceId);
            return;
        }
        UserStorage.getInstance().unlinkDevice(UserStorage.getInstance().getUserID(), address, new UserStorage.ResultCallback() {
            @Override
            public void onSuccess(String result) {

                bindDevice(address, oldDeviceId);
            }

            @Override
            public void onError(String error) {

                // "net" or "timeout" give the network message, "1005" gives not_your_device, and
                // anything else, including null or empty, keeps unbind_failed.
                String message = context.getString(R.string.unbind_failed);
                if (!TextUtils.isEmpty(error)) {
                    if (error.equals("net") || error.equals("timeout")) {
                        message = context.getString(R.string.unbind_failed_net);
                    } else if (error.equals("1005")) {
                        message = context.getString(R.string.not_your_device);
                    }
                }
                view.onBindError(message);
            }
        });
    }

    /**
     * Builds the same title as checkBleState on connect; a disconnect reports through
     * showConnectFailed.
     */
    @Override
    public void onConnected(boolean connected, BluetoothGatt gatt) {
        Logger.logDebug(tag, "收到连接通知 " + connected);
        if (connected) {
            String devId = BtConnectionManager.getInstance().getDeviceAddress().replace(":", "");
            String deviceId = devId.substring(devId.length() - 4, devId.length()).toUpperCase();
            String title = BleService.deviceName + " " + deviceId;
            view.showConnectedDevice(title);
            Logger.logDebug(tag, "收到连接通知 2");

        } else {
            view.showConnectFailed();
        }
    }

    /**
     * Only states 7, 6 and 8 are handled; others are ignored. For 7 with the target connected,
     * showSearching runs before checkBleState, which restarts the BLE service.
     */
    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case 7:
                if (BtConnectionManager.getInstance().hasConnectedTargetDevice()) {
                    view.showSearching();
                    checkBleState();
                    Logger.logDebug(tag, "蓝牙连接到设备了，开始搜索BLE");
                } else {
                   view.showNotConnected();
                }
                return;
            case 6:
            case 8:
                Logger.logDebug(tag, "onBluetoothChanged " + state);
               view.showNotConnected();
                return;
        }
    }

}
