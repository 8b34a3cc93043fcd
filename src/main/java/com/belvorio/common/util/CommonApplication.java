/*
 * Application class that stores itself in a static field on creation and registers one receiver
 * for Bluetooth adapter state, Bluetooth connection state, network connectivity, location provider
 * changes and the app's own exit action. The receiver hands each action to a handler that turns
 * the broadcast into a call on one of three listener interfaces. Each listener lives in a single
 * field, so a later setter call replaces the earlier one, and no call is made while it is null.
 * The exit action runs releaseResources, which disconnects BLE through BtConnectionManager and
 * unregisters the receiver.
 */
package com.belvorio.common.util;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonApplication extends Application {
    /**
     * Set in onCreate and null before it; BtConnectionManager reads it when its singleton is
     * built.
     */
    public static CommonApplication instance;
    /**
     * Signature permission the manifest declares; the receivers of the app's own exit and close
     * broadcasts require it of the sender.
     */
    public static final String BROADCAST_PERMISSION = "com.jetvox.trusonus.permission.APP_BROADCAST";
    /**
     * Non-null while registered. The null check in registerReceivers keeps it from being
     * registered twice, and releaseResources sets it back to null.
     */
    private BroadcastReceiver stateReceiver;
    private final String tag = this.getClass().getName();

    private NetworkStateListener networkListener;
    private GpsStateListener gpsListener;

    /**
     * A null active network reports onNoNetwork. The mobile and Wi-Fi types map to their own
     * callbacks, and any other type, such as Ethernet, produces no call.
     */
    private void onNetworkChanged() {
        ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (null != conn) {
            NetworkInfo info = conn.getActiveNetworkInfo();
            if (null == info) {
                // 没有网络
                if (networkListener != null)
                    networkListener.onNoNetwork();
                return;
            }

            if (networkListener == null)
                return;
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    // 蜂窝网络
                    networkListener.onMobileConnected();
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    // wifi网络
                    networkListener.onWifiConnected();
                    break;
            }
        }
    }

    private void registerReceivers() {
        if (stateReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            stateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (CommonUtil.getInstance().isNotEmpty(action)) {
                        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                            handleBtStateChange(intent);
                        } else if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                            Logger.logDebug(tag, "onReceive: ---蓝牙连接变化-->");
                            handleBtConnectionChange(intent);
                        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                            onNetworkChanged();
                        } else if (action.equals("com.belvorio.common.exitapp")) {
                            releaseResources();
                        } else if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                            onLocationProvidersChanged();
                        }
                    }
                }
            };
            // This registration carries the system broadcasts and requires no permission of the
            // sender.
            registerReceiver(stateReceiver, intentFilter);
            // The app's own exit action, taken only from senders holding the app's signature
            // permission. It leads to releaseResources, which unregisters both registrations.
            registerReceiver(stateReceiver, new IntentFilter("com.belvorio.common.exitapp"), BROADCAST_PERMISSION, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerReceivers();
    }

    /**
     * Only the GPS provider is checked, and a missing LocationManager counts as GPS off.
     */
    private void onLocationProvidersChanged() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (gpsListener != null)
            if (lm == null)
                gpsListener.onGpsStateChanged(false);
            else {
                gpsListener.onGpsStateChanged(lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
            }
    }

    private void handleBtStateChange(Intent intent) {
        // Without the extra the state reads as 0, which is neither STATE_ON nor STATE_OFF, so it
        // is ignored in the same way as the turning-on and turning-off states.
        int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
        Logger.logDebug(tag, "handleBTSwitchBrod " + bluetoothState);
        switch (bluetoothState) {
            case BluetoothAdapter.STATE_ON:
                Logger.logDebug(tag, "onReceive: --蓝牙是打开的--->");
                if (btStateListener != null)
                    btStateListener.onBtStateChanged(true);
                break;
            case BluetoothAdapter.STATE_OFF:
                Logger.logDebug(tag, "onReceive: --蓝牙是关闭的--->");
                if (btStateListener != null)
                    btStateListener.onBtStateChanged(false);
                break;
        }
    }

    private void handleBtConnectionChange(Intent intent) {
        // BluetoothAdapter.STATE_DISCONNECTED is 0, so an intent lacking the extra is reported as
        // a disconnect; the connecting and disconnecting states produce no call.
        int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
        Logger.logDebug(tag, "handleBTConnectionStateBrod " + connectionState);
        switch (connectionState) {
            case BluetoothAdapter.STATE_CONNECTED:
                Logger.logDebug(tag, "onReceive: ---蓝牙有连接-->");
                if (btStateListener != null)
                    btStateListener.onBtConnectionChanged(true);
                break;
            case BluetoothAdapter.STATE_DISCONNECTED:
                Logger.logDebug(tag, "onReceive: ---蓝牙未连接-->");
                if (btStateListener != null)
                    btStateListener.onBtConnectionChanged(false);
                break;
        }
    }

    public static CommonApplication getInstance() {
        return instance;
    }

    public void releaseResources() {
        // One unregisterReceiver call removes both registrations because they share this receiver
        // object, and nothing in this class registers it again.
        BtConnectionManager.getInstance().disconnectBle();
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
        Logger.logDebug(tag, "releaseResources: --释放app资源-->");
    }

    private BtStateListener btStateListener;

    public void setBtStateListener(BtStateListener listener) {
        btStateListener = listener;
    }

    public interface BtStateListener {
        void onBtStateChanged(boolean enabled);

        void onBtConnectionChanged(boolean connected);
    }

    public void setNetworkListener(NetworkStateListener listener) {
        networkListener = listener;
    }

    public void setGpsListener(GpsStateListener listener) {
        gpsListener = listener;
    }

    public interface NetworkStateListener {
        void onNoNetwork();

        void onWifiConnected();

        void onMobileConnected();
    }

    public interface GpsStateListener {
        void onGpsStateChanged(boolean enabled);
    }
}
