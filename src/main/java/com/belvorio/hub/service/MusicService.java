/*
 * Runs as a foreground service that shows an ongoing notification while the app is active.
 * onStartCommand creates a notification channel on Android 8.0 and later. It then builds a
 * notification that reopens one of two main activities and moves the service to the foreground. It
 * also starts a thread that runs until onDestroy sets the shared destroyed flag. Binding is not
 * supported, since onBind returns null.
 */
package com.belvorio.hub.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.Logger;

public class MusicService extends Service {
    /**
     * Written by onDestroy and read by the thread started in onStartCommand; volatile makes the
     * write visible to that thread so its loop can end.
     */
    private volatile boolean destroyed;


    public MusicService() {
    }

    @Override
    public void onDestroy() {
        // Set first so the background thread started in onStartCommand can exit.
        destroyed = true;
        // Passing true also removes the notification posted by startForeground.
        stopForeground(true);
        Logger.logDebug("MusicService", "onDestroy: ---->");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, and setChannelId below passes the same id to the
            // builder; the two must match for the notification to land in this channel.
            NotificationChannel channel = new NotificationChannel(getPackageName(),
                    "channel one", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            channel.setLightColor(Color.WHITE);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        Notification.Builder builder = new Notification.Builder(this);


        Intent nfIntent;
        // When the file_name string resource equals "tbotb-info", tapping the notification opens
        // that package's main activity; any other value opens the hub main activity.
        if (getString(R.string.file_name).equals("tbotb-info")){
            nfIntent = new Intent(this, com.belvorio.tbotb.activity.MainActivity.class);
        }else {
            nfIntent = new Intent(this, com.belvorio.hub.activity.MainActivity.class); //点击后启动的页面
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getPackageName());
        }
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))//设置PendingIntent
                .setSmallIcon(R.mipmap.ic_launcher)//设置状态栏里的小图片
                .setContentText(getString(R.string.app_name) + " " + getString(R.string.running))//设置通知内容
                .setWhen(System.currentTimeMillis());
        Notification notification = builder.build(); // 生成通知对象
        notification.defaults = Notification.DEFAULT_SOUND;
        // The id must be nonzero; the notification stays up until stopForeground runs in
        // onDestroy.
        startForeground(111, notification);

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true){
                    if (destroyed){
                        break;
                    }
                }
            }
        }).start();
        // If the system kills the process, the service is not recreated until something starts it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }
}
