/*
 * Foreground service that opens an RFCOMM socket to the connected target found by
 * BtConnectionManager.findTargetDevice. It sends a fixed opening sequence, then reads on a
 * background thread and hands each read to the listener. In-process clients bind through SppBinder
 * to call write and set the listener. Every start command posts the ongoing notification, and its
 * close button sends a broadcast that the receiver registered in onCreate turns into a process
 * exit. The socket and streams are shared by the reader thread, write and onDestroy, and the
 * stopped flag ends the read loop.
 */
package com.belvorio.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.jetvox.trusonus.R;
import com.belvorio.tbotb.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class SppService extends Service {
    private SppMessageListener messageListener;
    private BluetoothSocket socket;
    private InputStream inputStream;
    /**
     * Starts true. connectSocket clears it before starting the reader thread, and onDestroy and
     * the reader's finally block set it again.
     */
    private boolean stopped = true;
    private BroadcastReceiver closeReceiver;
    private OutputStream outputStream;
    private IBinder binder = new SppBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (closeReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("close_service");
            closeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (TextUtils.isEmpty(action)) {
                        return;
                    }
                    switch (action) {
                        case "close_service":
                            // The exit broadcast and the analytics kill notice are both sent
                            // before System.exit(1) ends the whole process.
                            CommonUtil.getInstance().sendExitBroadcast(SppService.this);
                            MobclickAgent.onKillProcess(SppService.this);
                            System.exit(1);//关闭进程
                            onDestroy();
                            break;
                    }
                }
            };
            // The close broadcast comes from this app's own PendingIntent, which holds
            // BROADCAST_PERMISSION; other apps without that permission cannot trigger the exit.
            registerReceiver(closeReceiver, intentFilter, CommonApplication.BROADCAST_PERMISSION, null);
        }
    }

    @Override
    public void onDestroy() {
        // Set first so the reader loop stops before its socket is closed.
        stopped = true;
        // Closing the socket also ends a read the reader thread is blocked in.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // true also removes the notification posted in onStartCommand.
        stopForeground(true);
        if (closeReceiver != null)
            unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.noti_service);
        Intent closeIntent = new Intent("close_service");
        // Request code 1 with FLAG_UPDATE_CURRENT makes repeated start commands reuse and update
        // one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btn_close, pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, and creating a channel that already exists with
            // that id has no effect, so repeating this on every start changes nothing.
            NotificationChannel channel = new NotificationChannel(getPackageName(), "channel one", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.WHITE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }

        Notification.Builder builder = new Notification.Builder(this);
        Intent contentIntent;
        // The file_name string resource decides which of the two MainActivity classes the
        // notification opens.
        if (getString(R.string.file_name).equals("tbotb-info"))
            contentIntent = new Intent(this, MainActivity.class);
        else
            contentIntent = new Intent(this, com.belvorio.hub.activity.MainActivity.class);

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
        // After startForegroundService the service must call startForeground promptly, so the
        // notification is posted before any socket work.
        startForeground(111, notification);
        // A start command while a socket is open keeps that connection; otherwise it creates a new
        // socket and a new reader thread.
        connectSocket();
        // The system does not recreate the service by itself after killing it; a new start command
        // is needed.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The default returns false, so binds made after every client has left do not get
        // onRebind.
        return super.onUnbind(intent);
    }

    public void setOnSppMessageListener(SppMessageListener listener) {
        messageListener = listener;
    }

    public class SppBinder extends Binder {
        /**
         * Package-private, so only code in this package, such as BtConnectionManager, can reach
         * the instance.
         */
        SppService getService() {
            return SppService.this;
        }
    }

    public interface SppMessageListener {
        void onMessage(byte[] msg);
    }

    /**
     * Runs on the caller's thread. The message is dropped before the reader thread has connected
     * and set outputStream, and after that thread has cleared the socket. An IOException is
     * printed and the message is lost.
     */
    public void write(byte[] msg) {
        if (socket == null || !socket.isConnected() || outputStream == null)
            return;
        try {
            outputStream.write(msg);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void connectSocket() {
        if (socket != null) {
            return;
        }
        stopped = false;
        BluetoothDevice targetDevice = BtConnectionManager.getInstance().findTargetDevice();
        try {
            // The UUID is the well-known Serial Port Profile service UUID.
            socket = targetDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            if (socket == null) {
                return;
            }

            // socket.connect() blocks until the link is made or fails, so connecting, like
            // reading, runs off the calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        socket.connect();
                        Logger.logDebug("SppService", " spp socket.connect() exe ");
                        inputStream = socket.getInputStream();
                        outputStream = socket.getOutputStream();
                        // This fixed sequence is written once, right after connecting and before
                        // the first read.
                        byte[] bytes = new byte[]{80, 65, 8, 0, 1, -16};
                        outputStream.write(bytes);
                        outputStream.flush();
                        // One 15-byte buffer is reused for every read; the listener gets a copy
                        // of the bytes this read returned.
                        byte[] buffer = new byte[15];
                        int count;
                        while (!stopped) {
                            // read blocks until at least one byte arrives and fills at most 15
                            // bytes. A -1 end of stream skips the listener and the loop keeps
                            // polling, while an IOException leaves the loop for the finally block.
                            if (socket.isConnected() && inputStream != null && (count = inputStream.read(buffer)) != -1) {
                                Logger.logDebug("SppService", "spp msg " + CommonUtil.getInstance().bytesToHex(buffer));
                                Logger.logDebug("SppService", "onSppMessageListener " + messageListener);
                                if (messageListener != null)
                                    messageListener.onMessage(java.util.Arrays.copyOf(buffer, count));
                            }
                            try {
                                // With up to 15 bytes per read and a 100 ms pause after each one,
                                // the loop delivers at most about 150 bytes a second.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Whatever ends the thread, it closes and clears the socket here, so write()
                        // returns early afterwards.
                        stopped = true;
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        socket = null;
                    }
                }
            }).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
