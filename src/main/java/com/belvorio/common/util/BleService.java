/*
 * Runs a foreground service that finds one BLE peripheral, connects, discovers services and turns
 * on notifications, reporting each stage to one static BleEventListener through message codes
 * handled by BleHandler. onStartCommand calls initBluetooth, which sets the context, callbacks and
 * handler every other method uses, so it must run first. prepareConnecting checks preconditions,
 * then reuses a connected GATT server or scans; a result advertising targetMac is connected, a
 * timer drives service discovery, and EnableNotifyTask with DescriptorWriter finish by sending
 * code 11. The connection, handler, listener and counters are static and shared with those
 * helpers; a GATT disconnect schedules prepareConnecting again after 1500 ms.
 */
package com.belvorio.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.jetvox.trusonus.R;
import com.belvorio.hub.base.PicoApplication;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleService extends Service implements CommonApplication.BtStateListener {

    /**
     * Created by initBluetooth; every message in this class and in DescriptorWriter goes through
     * it, so prepareConnecting, disconnect and the Bluetooth state callbacks need initBluetooth to
     * have run first.
     */
    static BleHandler handler;

    /**
     * These static initialisers run when the class loads, so the application instance must already
     * exist; its string resources supply the names and UUIDs below.
     */
    private static Context appContext = PicoApplication.getInstance().getAppContext();

    /**
     * Comma-separated list of accepted device names, checked with matchesCommaList against
     * advertised names in onScanResult and against connected GATT servers in prepareConnecting.
     */
    private static final String serverName = appContext.getString(R.string.BLE_SERVER_NAME);
    public static final String deviceName = appContext.getString(R.string.BT_DEVICE_NAME);
    private static final String serviceUuidString = appContext.getString(R.string.SERVICE_NOTIFY_UUID);
    private static final String characteristicUuidString = appContext.getString(R.string.CHARACTERISTIC_NOTIFY_UUID);

    /**
     * Used only by readCustomCharacteristic; onCharacteristicRead compares read UUIDs against the
     * lower-case text of the characteristic UUID below.
     */
    private static final UUID customServiceUuid = UUID.fromString("5052494d-2DAB-0241-6972-6F6861421000");
    private static final UUID customCharacteristicUuid = UUID.fromString("5052494d-2DAB-0241-6972-6F6861421001");

    /**
     * When false, prepareConnecting stops right after the BLE feature check and sends no message;
     * being static, it applies across instances.
     */
    private static boolean connectEnabled = true;

    private final IBinder binder = new LocalBinder();

    /**
     * Null while idle; the start methods test for null, so at most one wake timer and one
     * discovery timer run per instance.
     */
    private Timer wakeTimer, discoverTimer;

    private TimerTask wakeTask, discoverTask;

    /**
     * Set by connectIfMatched when an advertised MAC equals targetMac; while non-null,
     * onScanResult ignores further results, the 5-second scan timeout stops restarting scans, and
     * prepareConnecting neither scans nor connects. disconnect clears it.
     */
    private BluetoothDevice targetDevice;
    /**
     * Set by onServicesDiscovered and cleared by disconnect; once true, the discovery timer stops
     * at its next tick.
     */
    private static boolean servicesDiscovered;
    /**
     * Shared counter: it counts scan rounds (limit 5) and service discovery attempts (limit 20),
     * and resetAttempts zeroes it for both.
     */
    private static int attemptCount;

    /**
     * Filled by initConfig from string resources; the same service and characteristic serve both
     * notifications and writes.
     */
    private static UUID notifyServiceUuid;
    private static UUID notifyCharacteristicUuid;

    private static UUID writeServiceUuid;
    private static UUID writeCharacteristicUuid;

    private Context context;

    /**
     * Static so the static BleHandler can reach it; setBleListener replaces it, so only one
     * listener receives events.
     */
    private static BleEventListener bleListener;
    private CustomDataListener customListener;

    private static BluetoothManager bluetoothManager;
    private static BluetoothAdapter bluetoothAdapter;
    private static BluetoothLeScanner leScanner;
    private static List<ScanFilter> scanFilters;
    private static ScanSettings scanSettings;

    /**
     * Current client connection: stored on STATE_CONNECTED, closed by disconnect and set to null
     * 500 ms later. EnableNotifyTask and DescriptorWriter read this field directly instead of a
     * passed reference.
     */
    static BluetoothGatt gatt;

    private static BluetoothGattCallback gattCallback;
    private static ScanCallback scanCallback;

    /**
     * Compared in connectIfMatched after colons are removed and letters lower-cased; while it is
     * empty, no scan result is selected.
     */
    private String targetMac;

    private BroadcastReceiver closeReceiver;

    /**
     * True while a discoverServices call has been accepted, so the discovery timer does not issue
     * another one.
     */
    private boolean discovering;

    // Forwards the service's message codes to the registered BleEventListener.
    static class BleHandler extends Handler {

        /**
         * A soft reference lets the service be collected under memory pressure; once it is
         * cleared, incoming messages are dropped.
         */
        private SoftReference<BleService> serviceRef;

        BleHandler(SoftReference<BleService> serviceRef) {
            this.serviceRef = serviceRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.logDebug(TAG, "msg get " + msg.what);
            if (serviceRef.get() == null || bleListener == null) {
                return;
            }

            // Codes map to listener calls: 15 (adapter off) gives state 6, 18 (adapter on) 5, 13
            // (hasConnectedTargetDevice false or Bluetooth disconnected) 8, and 14 (Bluetooth
            // connected) 7; 12 reports a disconnect and 11 a ready connection with the current
            // gatt.
            switch (msg.what) {
                case 15:
                    bleListener.onStateChanged(6);
                    break;
                case 18:
                    bleListener.onStateChanged(5);
                    break;
                case 13:
                    bleListener.onStateChanged(8);
                    break;
                case 14:
                    bleListener.onStateChanged(7);
                    break;
                case 17:
                    bleListener.onBleUnsupported();
                    break;
                case 19:
                    bleListener.onScanning();
                    break;
                case 16:
                    bleListener.onConnectFailed();
                    break;
                case 12:
                    bleListener.onConnected(false, null);
                    break;
                case 11:
                    Logger.logDebug(TAG, "msg get HANDLE_BLE_CONNECTED");
                    bleListener.onConnected(true, gatt);
                    Logger.logDebug(TAG, "msg get HANDLE_BLE_CONNECTED 2");
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Registers this service for Bluetooth state callbacks, builds the scan settings and an empty
     * filter list, and resolves the notify and write UUIDs; initBluetooth calls it before
     * initCallbacks.
     */
    private void initConfig() {
        context = PicoApplication.getInstance().getAppContext();

        CommonApplication.getInstance().setBtStateListener(this);

        // Low-latency settings apply only to the first two scan rounds; because scanFilters stays
        // empty, those rounds report every advertiser, just like the plain scan used later.
        scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanFilters = new ArrayList<>();

        notifyServiceUuid = UUID.fromString(serviceUuidString);
        notifyCharacteristicUuid = UUID.fromString(characteristicUuidString);
        // Commands (answer 0x10, hang up 0x11) are written to the notify characteristic.
        writeServiceUuid = notifyServiceUuid;
        writeCharacteristicUuid = notifyCharacteristicUuid;
    }

    /**
     * Stores the GATT and scan callbacks in static fields; calling it again replaces them.
     */
    private void initCallbacks() {

        gattCallback = new BluetoothGattCallback() {

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                // Every notification is relayed raw to bleListener, whichever characteristic sent
                // it; when no listener is set, the data is dropped.
                byte[] value = characteristic.getValue();
                Logger.logDebug(TAG, "onCharacteristicChanged: --收到消息-->" + CommonUtil.getInstance().bytesToHex(value));
                if (bleListener != null) {
                    bleListener.onNotifyData(value);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                String uuid = characteristic.getUuid().toString();
                Logger.logDebug(TAG, "onCharacteristicRead: --from uuid-->" + uuid);
                Logger.logDebug(TAG, "onCharacteristicRead: ------>" + CommonUtil.getInstance().bytesToHex(characteristic.getValue()));
                // Only reads of the custom characteristic reach customListener; UUID.toString
                // yields lower case, and lowering it again keeps the comparison case-insensitive.
                if (uuid.toLowerCase().equals("5052494d-2dab-0241-6972-6f6861421001")) {
                    Logger.logDebug(TAG, "customListener " + customListener);
                    if (customListener != null) {
                        customListener.onDataReceived(characteristic.getValue());
                    }
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                Logger.logDebug(TAG, "onConnectionStateChange: --连接ble结果-->" + newState);
                // Stores this connection, starts the discovery timer and zeroes the shared
                // counter, so discovery gets its full 20 tries however many scan rounds were used;
                // the first discovery tick is 500 ms away, so the reset lands before it.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    BleService.gatt = gatt;
                    startServiceDiscovery();
                    resetAttempts();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Logger.logDebug(TAG, "onConnectionStateChange: ---BLE断开 err code--->" + status);
                    // The reporting client is closed here: an attempt that failed before
                    // connecting never became the static gatt that disconnect() closes.
                    gatt.close();
                    // The listener is told at once and the retry is queued for 1500 ms; disconnect
                    // then clears targetDevice immediately, so the retried prepareConnecting finds
                    // no chosen device and can scan again.
                    handler.sendEmptyMessage(12);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            prepareConnecting();
                        }
                    }, 1500L);
                    disconnect();
                }
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                Logger.logDebug(TAG, "onServicesDiscovered");
                // Setting this before resetAttempts makes the discovery timer's next tick stop
                // without sending code 16.
                servicesDiscovered = true;
                resetAttempts();
                super.onServicesDiscovered(gatt, status);
                enableNotifications(notifyServiceUuid, notifyCharacteristicUuid);
            }
        };

        scanCallback = new ScanCallback() {
            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Logger.logDebug("leojq", "onScanFailed: ---搜索失败---->" + errorCode);
            }

            @Override
            public synchronized void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                BluetoothDevice device = result.getDevice();
                Logger.logDebug("leojq", "onScanResult: --搜索中-->" + device.getName());
                Logger.logDebug(TAG, "onScanResult: ==搜到的mac==>" + device.getAddress());

                String bleName = device.getName();
                Logger.logDebug(TAG, "blename " + bleName + "--");

                // A result is parsed only if it has a non-empty name in the serverName list, no
                // device has been chosen yet, and a raw scan record exists.
                if (CommonUtil.getInstance().isNotEmpty(bleName) && CommonUtil.getInstance().matchesCommaList(serverName, bleName, true) && targetDevice == null
                        && result.getScanRecord() != null) {
                    byte[] scanRecord = result.getScanRecord().getBytes();
                    connectIfMatched(device, scanRecord);
                }
            }
        };
    }

    /**
     * Shared by scanning and discovery: zeroes the one counter both use and clears the
     * pending-discovery flag.
     */
    private void resetAttempts() {
        attemptCount = 0;
        discovering = false;
    }

    /**
     * Each call sends code 19, stops the running scan, starts a new one after 200 ms and, if
     * nothing was chosen by 5000 ms, stops it and calls itself again. Worked through: rounds
     * counted 0 and 1 use scanSettings, and 2 to 4 use a plain scan; the sixth call sees
     * attemptCount 5, sends 16 and resets the counter, about 25 seconds after the first.
     */
    private synchronized void startScan() {
        handler.sendEmptyMessage(19);

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            leScanner.stopScan(scanCallback);
        }

        scanFilters.clear();
        // The limit is checked when the round is queued, but the count rises only when the delayed
        // start actually runs with the adapter on.
        if (attemptCount < 5 && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.logDebug("leojq", "run: ----开始搜索ble---->");
                    if (bluetoothAdapter.isEnabled()) {
                        // the first two attempts use the scan settings, later ones a plain scan
                        if (attemptCount >= 2) {
                            Logger.logDebug(TAG, "常规搜索开始");
                            leScanner.startScan(scanCallback);
                        } else {
                            leScanner.startScan(scanFilters, scanSettings, scanCallback);
                        }
                        attemptCount++;
                    }
                }
            }, 200);
            // Once connectIfMatched has chosen a device, the chain ends here; that method has
            // already stopped the scan.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (targetDevice == null) {
                        Logger.logDebug("leojq", "run: ----结束搜索ble---->");
                        if (bluetoothAdapter.isEnabled()) {
                            leScanner.stopScan(scanCallback);
                            startScan();
                        }
                    }
                }
            }, 5000L);
        } else {
            handler.sendEmptyMessage(16);
            resetAttempts();
        }
    }

    /**
     * Ticks every 500 ms from 500 ms on. A tick calls discoverServices only when none is pending;
     * any other tick stops the timer and resets the counter. An accepted call (true) therefore
     * ends the timer on the next tick, and the timer keeps retrying only while the call returns
     * false: after 20 refusals, at 10.5 s, it sends 16. The fields are nulled so the next
     * connection can start a new timer.
     */
    private void startServiceDiscovery() {
        if (discoverTimer == null) {
            discoverTimer = new Timer();
            discoverTask = new TimerTask() {
                @Override
                public void run() {
                    if (gatt != null && !discovering && !servicesDiscovered && attemptCount < 20) {
                        discovering = gatt.discoverServices();
                        Logger.logDebug(TAG, "searchBleService " + discovering);
                        attemptCount++;
                    } else {
                        cancel();
                        // Stopping because a request was accepted, services were found or gatt
                        // became null sends nothing.
                        if (!servicesDiscovered && attemptCount >= 20) {
                            handler.sendEmptyMessage(16);
                        }
                        resetAttempts();
                        discoverTimer.cancel();
                        discoverTimer = null;
                        discoverTask = null;
                    }
                }
            };
            discoverTimer.schedule(discoverTask, 500, 500);
        }
    }

    private void stopWakeTimer() {
        if (wakeTimer != null) {
            wakeTask.cancel();
            wakeTimer.cancel();
            wakeTimer = null;
            wakeTask = null;
        }
    }

    /**
     * Every 120 s, starting after 120 s, checks whether the screen is interactive; if not, a
     * screen-bright wake lock with ACQUIRE_CAUSES_WAKEUP turns it on, and the timed acquire
     * releases the lock after 3000 ms.
     */
    private void startWakeTimer() {
        if (wakeTimer == null) {
            wakeTimer = new Timer();
            wakeTask = new TimerTask() {
                @Override
                public void run() {
                    Context context = PicoApplication.getInstance().getAppContext();
                    PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
                    if (pm != null) {
                        Logger.logDebug(TAG, "startWake exe 1");
                        boolean isScreenOn = pm.isInteractive();
                        Logger.logDebug(TAG, "startWake isScreenOn " + isScreenOn);
                        if (!isScreenOn) {
                            Logger.logDebug(TAG, "wakeUpAndUnlock: -唤醒屏幕-->");
                            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, context.getPackageName());
                            wakeLock.acquire(3000);
                        }
                    }
                }
            };
            wakeTimer.schedule(wakeTask, 120000, 120000);
            Logger.logDebug(TAG, "wakeTimer.schedule ");
        }
    }

    /**
     * Shared log tag, also used by DescriptorWriter.
     */
    static final String TAG = "BLEManager";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // LocalBinder.getService is package-private, so only classes in this package can reach the
        // service through the binder.
        return binder;
    }

    /**
     * Registers, once per instance, the receiver for the close_service action sent by the
     * notification's close button, accepting only senders that hold the app's broadcast
     * permission.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (closeReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("close_service");
            closeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (TextUtils.isEmpty(action)) {
                        return;
                    }
                    switch (action) {
                        case "close_service":
                            // Sends the exit broadcast and reports the process end to the
                            // analytics agent before System.exit(1) ends the process.
                            CommonUtil.getInstance().sendExitBroadcast(BleService.this);
                            MobclickAgent.onKillProcess(BleService.this);
                            System.exit(1);
                            onDestroy();
                            break;
                    }
                }
            };
            registerReceiver(closeReceiver, filter, CommonApplication.BROADCAST_PERMISSION, null);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the wake timer, removes the foreground notification and unregisters the close
        // receiver; closing the BLE connection is left to disconnect, which onUnbind calls.
        stopWakeTimer();
        stopForeground(true);
        Logger.logDebug(TAG, "onDestroy: ---->");
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        super.onDestroy();
    }

    /**
     * Builds an ongoing notification whose custom layout carries the close button, picks the
     * activity to open from the file_name resource, enters the foreground with id 111, then runs
     * initBluetooth and the wake timer. Connecting starts only through prepareConnecting, which
     * this class calls from onBtConnectionChanged and after a GATT disconnect.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.noti_service);
        Intent closeIntent = new Intent("close_service");
        // The close button fires the same close_service broadcast that the receiver from onCreate
        // listens for; FLAG_UPDATE_CURRENT reuses the pending intent with request code 1.
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(this, 1, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btn_close, closePendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The package name serves as the channel id here and in setChannelId below, so both
            // must stay the same.
            NotificationChannel notificationChannel = new NotificationChannel(getPackageName(), "channel one", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.WHITE);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
        Notification.Builder builder = new Notification.Builder(this);

        String fileName = getString(R.string.file_name);
        Intent contentIntent;
        if (fileName.equals("tbotb-info")) {
            contentIntent = new Intent(this, com.belvorio.tbotb.activity.MainActivity.class);
        } else {
            contentIntent = new Intent(this, com.belvorio.hub.activity.MainActivity.class);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getPackageName());
            builder.setCustomContentView(remoteViews);
        } else {
            builder.setContent(remoteViews);
        }
        builder.setContentIntent(PendingIntent.getActivity(this, 0, contentIntent, 0))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .setContentText(getString(R.string.app_name) + " " + getString(R.string.running))
                .setWhen(System.currentTimeMillis());

        Notification notification = builder.build();

        notification.defaults = Notification.DEFAULT_SOUND;
        startForeground(111, notification);

        initBluetooth();

        startWakeTimer();

        // Not sticky: if the system kills the service, it is not recreated until started again.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.logDebug(TAG, "onUnbind");
        // Dropping the binding closes the BLE connection and sends code 12.
        disconnect();
        return super.onUnbind(intent);
    }

    /**
     * Order matters: the adapter is fetched first, initConfig then sets the context and UUIDs,
     * initCallbacks builds the callbacks, and the handler is created last on the calling thread's
     * looper.
     */
    public void initBluetooth() {

        bluetoothManager = (BluetoothManager) CommonApplication.getInstance().getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        initConfig();

        initCallbacks();

        handler = new BleHandler(new SoftReference<>(BleService.this));
    }

    public void setConnectEnabled(boolean connectEnabled) {
        BleService.connectEnabled = connectEnabled;
    }

    /**
     * Clears the discovery flag, disconnects and closes gatt, clears targetDevice so scanning may
     * pick a device again, and sends 12. The field itself is nulled 500 ms later on the main
     * looper, so isConnected stays true during that window.
     */
    public void disconnect() {
        servicesDiscovered = false;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            Logger.logDebug(TAG, "断开 bluetoothGatt 连接");
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                gatt = null;
            }
        }, 500);
        targetDevice = null;
        handler.sendEmptyMessage(12);
    }

    /**
     * True from connection until 500 ms after disconnect, whether or not services or notifications
     * are ready.
     */
    public boolean isConnected() {
        return gatt != null;
    }

    /**
     * Checks run in order and the first failure ends the call: no BLE feature sends code 17,
     * adapter off sends 15, no location readiness returns silently, and hasConnectedTargetDevice
     * returning false sends 13.
     */
    public synchronized void prepareConnecting() {
        if (!context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            handler.sendEmptyMessage(17);
            return;
        }

        Logger.logDebug(TAG, "prepareConnecting exe 1");

        // A missing manager or disabled connecting ends the call without any message.
        if (bluetoothManager == null || !connectEnabled) {
            return;
        }

        Logger.logDebug(TAG, "prepareConnecting exe 2");

        leScanner = bluetoothAdapter.getBluetoothLeScanner();

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            handler.sendEmptyMessage(15);
            return;
        }

        // 检查位置服务权限获取情况
        if (!PermissionManager.getInstance().isLocationReady(context)) {
            return;
        }

        Logger.logDebug(TAG, "prepareConnecting exe 3");

        if (!BtConnectionManager.getInstance().hasConnectedTargetDevice()) {
            handler.sendEmptyMessage(13);
            return;
        }
        Logger.logDebug(TAG, "prepareConnecting exe 4");
        Logger.logDebug(TAG, "prepareConnecting: ----->" + targetDevice);
        // With a device already chosen, the call does nothing more: no scan and no new connection.
        if (targetDevice == null) {
            Logger.logDebug(TAG, "prepareConnecting: --targetDevice is null--->");

            // 如果已连接，直接获取已有连接
            List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER);
            if (devices != null && devices.size() > 0) {
                Logger.logDebug(TAG, "prepareConnecting: --现有连接--->");
                for (int i = 0; i < devices.size(); i++) {
                    BluetoothDevice device = devices.get(i);
                    Logger.logDebug(TAG, "已连上的GATT server的mac -->" + device.getAddress());
                    if (CommonUtil.getInstance().isNotEmpty(device.getName())
                            && CommonUtil.getInstance().matchesCommaList(serverName, device.getName(), true)) {
                        // autoConnect false asks for a direct connection attempt; the result
                        // arrives in onConnectionStateChange.
                        device.connectGatt(context, false, gattCallback);
                        return;
                    }
                    if (i == devices.size() - 1) {
                        startScan();
                    }
                }
            } else {
                startScan();
            }
        }
    }

    /**
     * Static field, so the listener set here replaces any earlier one for all instances.
     */
    public void setBleListener(BleEventListener bleListener) {
        BleService.bleListener = bleListener;
    }

    /**
     * Returns silently when there is no connection or the write service or characteristic is
     * missing. writeCharacteristic returns false when the write cannot start, such as while
     * another GATT operation is in progress; that result is only logged, so callers are not told.
     */
    public void sendBleMessage(byte[] bytes) {

        if (gatt == null || gatt.getService(writeServiceUuid) == null || gatt.getService(writeServiceUuid).getCharacteristic(writeCharacteristicUuid) == null) {
            return;
        }

        Logger.logDebug(TAG, "sendBLEMessage: ---发送消息--->" + CommonUtil.getInstance().bytesToHex(bytes));

        BluetoothGattCharacteristic characteristic = gatt.getService(writeServiceUuid).getCharacteristic(writeCharacteristicUuid);
        characteristic.setValue(bytes);
        boolean writeStarted = gatt.writeCharacteristic(characteristic);
        Logger.logDebug(TAG, "generateCompleteCommandAndSend: ---发送结果-->" + writeStarted);

    }

    /**
     * A Bluetooth connection sends 14 and retries prepareConnecting after 1200 ms; losing it only
     * sends 13.
     */
    @Override
    public void onBtConnectionChanged(boolean connected) {
        Logger.logDebug(TAG, "onBluetoothConnectionChanged: ---蓝牙连接变化--->" + connected);
        if (connected) {
            handler.sendEmptyMessage(14);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepareConnecting();
                }
            }, 1200L);
        } else {
            handler.sendEmptyMessage(13);
        }
    }

    /**
     * Turning the adapter off closes the BLE connection, which sends 12, and then sends 15;
     * turning it on sends only 18 and starts no connection.
     */
    @Override
    public void onBtStateChanged(boolean enabled) {
        Logger.logDebug(TAG, "onBluetoothStateChanged: --蓝牙打开-->" + enabled);
        if (enabled) {
            handler.sendEmptyMessage(18);
        } else {
            disconnect();
            handler.sendEmptyMessage(15);
        }
    }

    // Walks the advertising data structures; a manufacturer-specific one whose
    // last six bytes equal the target MAC selects the device for connecting.
    private void connectIfMatched(final BluetoothDevice device, byte[] scanRecord) {
        int index = 0;
        while (index < scanRecord.length) {
            // The length byte counts the type byte and the data, so a structure spans length + 1
            // bytes. Example: bytes 0x09 0xFF followed by eight data bytes give structureLength
            // 10; data[1] is 0xFF and the MAC is data[4] to data[9].
            int structureLength = scanRecord[index] & 0xFF;
            structureLength++;
            // A structure running past the end of the record ends parsing with no match.
            if (index + structureLength > scanRecord.length) {
                return;
            }
            // Short structures are stepped over; a zero length byte gives 1, so zero padding is
            // skipped one byte at a time.
            if (structureLength < 7) {
                index += structureLength;
                continue;
            }
            byte[] data = new byte[structureLength];
            System.arraycopy(scanRecord, index, data, 0, structureLength);
            if (data[1] == (byte) 0xFF) {
                byte[] macBytes = new byte[6];
                System.arraycopy(data, data.length - 6, macBytes, 0, 6);
                // The hex text of the six bytes, with spaces removed and lower-cased, must equal
                // targetMac with colons removed and lower-cased; e.g. target AA:BB:CC:DD:EE:FF
                // matches bytes whose hex text reads aabbccddeeff.
                String advertisedMac = CommonUtil.getInstance().bytesToHex(macBytes).replace(" ", "").toLowerCase();
                if (!TextUtils.isEmpty(targetMac) && targetMac.replace(":", "").toLowerCase().equals(advertisedMac)) {

                    // Choosing the device and stopping the scan here ends the scan-round chain;
                    // the connection is posted 200 ms later through handler.
                    this.targetDevice = device;
                    Logger.logDebug(TAG, "创建BLE连接 device bt mac >" + targetMac);
                    leScanner.stopScan(scanCallback);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!CommonUtil.getInstance().isMainThread()) {
                                // 如果调用者是非主线程，将BluetoothGatt绑定到指定线程
                                Looper.prepare();
                                Logger.logDebug(TAG, "connectGatt 非主线程");
                            }

                            device.connectGatt(context, false, gattCallback);
                        }
                    }, 200);
                    return;
                }
            }
            index += structureLength;
        }
    }

    /**
     * Enabling runs in two steps 350 ms apart, so the connected message (code 11) arrives about
     * 700 ms after discovery. If the service or characteristic is missing (also after a failed
     * discovery), code 11 is never sent.
     */
    private void enableNotifications(UUID serviceUuid, UUID characteristicUuid) {
        Logger.logDebug(TAG, "addNotifyListener bluetoothGatt is null ? ");
        if (gatt == null || gatt.getService(serviceUuid) == null) {
            return;
        }
        Logger.logDebug(TAG, "addNotifyListener exe ");
        BluetoothGattCharacteristic notifyCharacteristic = gatt.getService(serviceUuid).getCharacteristic(characteristicUuid);
        if (notifyCharacteristic == null) {
            return;
        }
        // The enable step runs on the main looper, whichever thread delivered
        // onServicesDiscovered.
        new Handler(Looper.getMainLooper()).postDelayed(new EnableNotifyTask(this, notifyCharacteristic), 350);
    }


    public class LocalBinder extends Binder {
        BleService getService() {
            return BleService.this;
        }
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    /**
     * Must be set before scanning for any advertised MAC to match; a new value applies from the
     * next scan result.
     */
    public void setTargetMac(String targetMac) {
        this.targetMac = targetMac;
    }

    /**
     * Every method except onNotifyData is called by BleHandler on its looper; onNotifyData is
     * called straight from the GATT callback.
     */
    public interface BleEventListener {
        void onStateChanged(int state);

        void onBleUnsupported();

        void onScanning();

        void onConnectFailed();

        void onNotifyData(byte[] data);

        void onConnected(boolean connected, BluetoothGatt gatt);

    }

    /**
     * onGattUnavailable is called when no connection exists; onDataReceived carries the value read
     * from the custom characteristic.
     */
    public interface CustomDataListener {

        void onDataReceived(byte[] data);

        void onGattUnavailable();

    }

    /**
     * With no connection, the listener gets onGattUnavailable at once; if the custom service is
     * absent, the call returns with no callback. Otherwise the listener replaces any earlier one,
     * and the read result arrives through onCharacteristicRead.
     */
    public void readCustomCharacteristic(CustomDataListener listener) {
        if (gatt == null) {
            if (listener != null) {
                listener.onGattUnavailable();
            }
            return;
        }
        if (gatt.getService(customServiceUuid) == null) {
            return;
        }
        customListener = listener;
        BluetoothGattCharacteristic characteristic = gatt.getService(customServiceUuid).getCharacteristic(customCharacteristicUuid);
        gatt.readCharacteristic(characteristic);
    }
}
