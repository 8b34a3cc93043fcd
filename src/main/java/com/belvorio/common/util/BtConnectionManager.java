/*
 * Singleton that links the app to two local services, BleService and SppService, and forwards
 * calls to whichever one is bound. Each start method starts its service, as a foreground service
 * on API 26 and up, and binds it unless its bound flag is set. The matching ServiceConnection
 * stores the service, hands it the listener saved earlier and sets the flag, and each stop method
 * unbinds only while that flag is set. Forwarding methods do nothing, or return false or null,
 * while their service is unbound. Bonded devices are searched for a connected target through the
 * hidden BluetoothDevice.isConnected method, and the found address is kept.
 */
package com.belvorio.common.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.belvorio.hub.base.PicoApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class BtConnectionManager {
    /**
     * Static, but filled by the private constructor; btAdapter stays null when getSystemService
     * gives no BluetoothManager, and both device searches then return null at once.
     */
    private static BluetoothManager btManager;
    private static BluetoothAdapter btAdapter;
    /**
     * Set in bleConnection.onServiceConnected and cleared by onServiceDisconnected or
     * stopBleService; every BLE forwarding method checks it for null first.
     */
    private BleService bleService;
    private static final BtConnectionManager INSTANCE = new BtConnectionManager();
    private SppService sppService;
    /**
     * bleServiceBound belongs to the BLE service and sppServiceBound to the SPP one. Each is set by its
     * onServiceConnected and cleared by its stop method after unbinding; while it is set, that
     * service's start method skips binding and its stop method goes on to unbind.
     */
    private static boolean bleServiceBound = false;
    private static boolean sppServiceBound = false;
    /**
     * Written only by hasConnectedTargetDevice and findTargetDevice when they find a connected
     * target. It is null until the first such find, and nothing here clears it, so it keeps the
     * last address found.
     */
    private String deviceAddress;
    /**
     * Both listeners are kept here so that one set before binding is still applied in
     * onServiceConnected; one set while bound also reaches the service at once.
     */
    private SppService.SppMessageListener sppListener;
    private BleService.BleEventListener bleListener;

    public static BtConnectionManager getInstance() {
        return INSTANCE;
    }

    private BtConnectionManager() {
        // Runs once, from the INSTANCE initializer, and needs CommonApplication.getInstance() to
        // be set already, which happens in that application's onCreate.
        btManager = (BluetoothManager) CommonApplication.getInstance().getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (btManager != null)
            btAdapter = btManager.getAdapter();
    }

    /**
     * Answers only from a bound BleService; while unbound the result is false, whatever the
     * adapter's state.
     */
    public boolean isDeviceConnected() {
        Logger.logDebug("BTManager", "isConnectToDevice  bleService " + bleService);
        if (bleService != null) {
            return bleService.isConnected();
        }
        return false;
    }

    /**
     * Returns the first bonded device whose non-empty name passes CommonUtil.matchesCommaList
     * against names and whose hidden isConnected returns true. It returns null when the adapter is
     * missing or off, nothing is bonded, or no device qualifies. A reflection failure on one
     * device is printed and the loop moves on to the next. With several qualifying devices, the
     * set's iteration order decides which one is returned.
     */
    private BluetoothDevice findConnectedDeviceByName(String names) {
        Logger.logDebug("BTManager", "isConnectToTargetDevice bluetoothAdapter " + btAdapter + " 蓝牙是否打开 "
                + (btAdapter != null && btAdapter.isEnabled()));
        if (btAdapter == null || !btAdapter.isEnabled()) {
            return null;
        }
        Set<BluetoothDevice> bondedDevices = btAdapter.getBondedDevices();
        Logger.logDebug("BTManager", "isConnectToTargetDevice boundedDevices " + bondedDevices.toString());
        if (bondedDevices.size() > 0) {
            Boolean isConnected;
            for (BluetoothDevice device : bondedDevices) {
                try {
                    String deviceName = device.getName();
                    if (CommonUtil.getInstance().isNotEmpty(deviceName)) {
                        if (CommonUtil.getInstance().matchesCommaList(names, deviceName, true)) {
                            // 通过反射调用隐藏的 isConnected 方法
                            Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                            // isConnected is not part of the public SDK, so the Method is made
                            // accessible before invoke, and its result comes back boxed as a
                            // Boolean.
                            isConnectedMethod.setAccessible(true);
                            isConnected = (Boolean) isConnectedMethod.invoke(device);
                            Logger.logDebug("BTManager", "isConnectToTargetDevice isConnectedMethod " + isConnected);
                            if (isConnected) {
                                return device;
                            }
                        }
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 查找已配对且已连接的目标蓝牙设备，找到时记录其地址
     */
    public boolean hasConnectedTargetDevice() {
        // BleService.deviceName serves as the comma list of accepted names.
        BluetoothDevice device = findConnectedDeviceByName(BleService.deviceName);

        if (device != null) {
            deviceAddress = device.getAddress();
            // While the BLE service is unbound, the address is kept only in deviceAddress.
            if (bleService != null)
                bleService.setTargetMac(deviceAddress);
            return true;
        }

        return false;
    }

    /**
     * Same search as findConnectedDeviceByName, but matches on the hex form of the name's bytes instead of
     * a name list. It also records the address of the device it returns.
     */
    public BluetoothDevice findTargetDevice() {
        if (btAdapter == null || !btAdapter.isEnabled()) {
            return null;
        }
        Set<BluetoothDevice> bondedDevices = btAdapter.getBondedDevices();
        Logger.logDebug("BTManager", "isConnectToTargetDevice boundedDevices " + bondedDevices.toString());
        if (bondedDevices.size() > 0) {
            Boolean isConnected;
            for (BluetoothDevice device : bondedDevices) {
                try {
                    String deviceName = device.getName();
                    if (CommonUtil.getInstance().isNotEmpty(deviceName)) {
                        String nameHex = CommonUtil.getInstance().bytesToHex(deviceName.getBytes());
                        // The name's bytes, from getBytes() in the platform default charset, are
                        // turned into hex text by bytesToHex. After trim, that text must equal the
                        // fixed spaced hex string exactly, so a name that differs in any byte or
                        // in its encoding does not match.
                        if (nameHex.trim().equals("44 e2 80 99 67 65 74 74 69 65 e3 80 80 54 45 2d 30 32")) {
                            Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                            isConnectedMethod.setAccessible(true);
                            isConnected = (Boolean) isConnectedMethod.invoke(device);
                            Logger.logDebug("BTManager", "isConnectToTargetDevice isConnectedMethod " + isConnected);
                            if (isConnected) {
                                // Unlike findConnectedDeviceByName, this search records the
                                // address itself; SppService.connectSocket opens its socket on the
                                // device returned here.
                                deviceAddress = device.getAddress();
                                return device;
                            }
                        }
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Reinitializes the bound BleService and then has it prepare a new connection. Synchronized,
     * so two callers do not interleave these steps; does nothing while unbound.
     */
    public synchronized void restartBleService() {
        if (bleService != null) {
            bleService.initBluetooth();
            bleService.prepareConnecting();
        }
    }

    public void disconnectBle() {
        if (bleService != null)
            bleService.disconnect();
    }


    /**
     * Starting the service before binding keeps it alive after an unbind until stopBleService
     * stops it. On API 26 and up, startForegroundService requires the service to call
     * startForeground shortly afterwards.
     */
    public void startBleService() {
        Context context = PicoApplication.getInstance().getAppContext();
        Intent intent = new Intent();
        // setPackage limits the action to this app's own package, which makes the service intent
        // explicit enough for bindService on API 21 and up.
        intent.setAction("com.belvorio.common.util.BleService");
        String pkgName = context.getPackageName();
        Logger.logDebug("BTManager", "start pkgName " + pkgName);
        intent.setPackage(pkgName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);

        // bleServiceBound turns true only when onServiceConnected runs, not when bindService
        // returns.
        if (!bleServiceBound) {
            Intent bindIntent = new Intent();
            bindIntent.setAction("com.belvorio.common.util.BleService");
            bindIntent.setPackage(PicoApplication.getInstance().getAppContext().getPackageName());
            context.bindService(bindIntent, bleConnection, Context.BIND_AUTO_CREATE);
            Logger.logDebug("BTManager", "service bind " + pkgName);
        }
    }

    /**
     * A service that is both started and bound is destroyed only once it is stopped and its last
     * client has unbound, so the unbind below completes what stopService starts.
     */
    public void stopBleService() {
        String pkgName;
        Intent intent = new Intent();
        intent.setAction("com.belvorio.common.util.BleService");
        pkgName = PicoApplication.getInstance().getAppContext().getPackageName();

        Logger.logDebug("BTManager", "stop pkgName " + pkgName);
        intent.setPackage(pkgName);
        PicoApplication.getInstance().getAppContext().stopService(intent);
        // Unbinding a connection that was never bound throws IllegalArgumentException, so
        // unbinding waits for its flag.
        if (!bleServiceBound) {
            return;
        }
        PicoApplication.getInstance().getAppContext().unbindService(bleConnection);
        // Cleared by hand because unbindService does not call onServiceDisconnected, which runs
        // only when the service's process goes away.
        bleServiceBound = false;
        bleService = null;
        Logger.logDebug("BTManager", "service unbind " + pkgName);
    }

    /**
     * Follows the same steps as stopBleService; closing the RFCOMM socket is left to
     * SppService.onDestroy.
     */
    public void stopSppService() {
        String pkgName;
        Intent intent = new Intent();
        intent.setAction("com.belvorio.common.util.SppService");
        pkgName = PicoApplication.getInstance().getAppContext().getPackageName();
        intent.setPackage(pkgName);
        PicoApplication.getInstance().getAppContext().stopService(intent);
        if (!sppServiceBound) {
            return;
        }
        PicoApplication.getInstance().getAppContext().unbindService(sppConnection);
        sppServiceBound = false;
        sppService = null;
        Logger.logDebug("BTManager", "spp service unbind " + pkgName);
    }

    public void setSppMessageListener(SppService.SppMessageListener listener) {
        sppListener = listener;
        if (sppService != null) {
            sppService.setOnSppMessageListener(listener);
        }
    }


    /**
     * A null listener keeps the one stored earlier. Every call delivers a start command, and
     * SppService opens a socket on it only when it has none.
     */
    public void startSppService(SppService.SppMessageListener listener) {
        if (listener != null)
            sppListener = listener;
        Context context = PicoApplication.getInstance().getAppContext();
        Intent intent = new Intent();
        intent.setAction("com.belvorio.common.util.SppService");
        String pkgName = context.getPackageName();
        intent.setPackage(pkgName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);

        if (!sppServiceBound) {
            Intent bindIntent = new Intent();
            bindIntent.setAction("com.belvorio.common.util.SppService");
            bindIntent.setPackage(PicoApplication.getInstance().getAppContext().getPackageName());
            context.bindService(bindIntent, sppConnection, Context.BIND_AUTO_CREATE);
            Logger.logDebug("BTManager", "spp service bind " + pkgName);
        }
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void notifyBtConnectionChanged(boolean connected) {
        if (bleService != null)
            bleService.onBtConnectionChanged(connected);
    }

    /**
     * The cast to BleService.LocalBinder works only because the service runs in this process and
     * returns its local binder.
     */
    private final ServiceConnection bleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BleService.LocalBinder binder = (BleService.LocalBinder) service;
            bleService = binder.getService();
            bleService.setBleListener(bleListener);
            bleServiceBound = true;
            Logger.logDebug("BTManager", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this when the service's process is lost; clearing the flag lets the
            // next startBleService bind again.
            bleServiceBound = false;
            bleService = null;
            Logger.logDebug("BTManager", "onServiceDisconnected");
        }
    };

    /**
     * Data is dropped while unbound, and SppService.write also drops it while its socket is absent
     * or not connected.
     */
    public void sendSppData(byte[] msg) {
        if (sppService == null) {
            return;
        }
        sppService.write(msg);
    }

    private final ServiceConnection sppConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SppService.SppBinder binder = (SppService.SppBinder) service;
            sppService = binder.getService();
            sppService.setOnSppMessageListener(sppListener);
            sppServiceBound = true;
            Logger.logDebug("BTManager", " spp onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sppServiceBound = false;
            sppService = null;
            Logger.logDebug("BTManager", "onServiceDisconnected");
        }
    };

    public void setBleEventListener(BleService.BleEventListener listener) {
        bleListener = listener;
        if (bleService != null)
            bleService.setBleListener(listener);
    }

    public void sendBleData(byte[] data) {
        if (null != bleService) {
            bleService.sendBleMessage(data);
        }
    }

    public void readCustomCharacteristic(BleService.CustomDataListener listener) {
        if (bleService != null)
            bleService.readCustomCharacteristic(listener);
    }

    public BluetoothGatt getGatt() {
        if (bleService != null)
            return bleService.getGatt();
        return null;
    }
}
