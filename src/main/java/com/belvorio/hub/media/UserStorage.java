/*
 * Keeps a per-install user id in a text file on external storage and writes byte data to files on
 * background threads. It also forwards account requests to SpeechTranslator and device power
 * frames to the Bluetooth SPP link. getUserID reads the id with readTextFile; if none is found, it
 * creates a random UUID and saves it with writeBytesAsync. Because that write runs on its own
 * thread, the id is returned before it reaches disk. Without both storage permissions, the id is
 * "" and nothing is read or written.
 */
package com.belvorio.hub.media;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.transport.SpeechTranslator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.UUID;

public class UserStorage {
    private static final UserStorage instance;
    private final String TAG = UserStorage.class.getName();

    static {
        ByteBuffer.allocate(128);
        instance = new UserStorage();
    }

    public static UserStorage getInstance() {
        return instance;
    }

    private UserStorage() {
    }

    public String getUserID() {
        Context context = PicoApplication.getInstance().getAppContext();
        int readP = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeP = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Logger.logDebug(TAG, "getUserID readp " + readP + " write p " + writeP);
        // Both read and write permissions must be granted. If either is denied, the method returns
        // "" without touching the file, so callers must treat an empty id as unavailable.
        if (readP == PackageManager.PERMISSION_GRANTED && writeP == PackageManager.PERMISSION_GRANTED) {
            String user_info = readTextFile(StoragePaths.userInfoPath);
            Logger.logDebug(TAG, "getUserID readSdcardFile usr " + user_info);

            if (TextUtils.isEmpty(user_info)) {
                user_info = UUID.randomUUID().toString();
                Logger.logDebug(TAG, "getUserID readSdcardFile gen " + user_info);
                // append is false, so the file is replaced with just the new id. The id is
                // returned without waiting for the write.
                writeBytesAsync(user_info.getBytes(), StoragePaths.appDir, "user_info.txt", false, false);
            }
            return user_info;
        }
        return "";
    }

    public void unlinkDevice(String code, String userId, final ResultCallback cb) {
        SpeechTranslator.getInstance().unlinkDevice(cb);
    }

    /**
     * Only userId and cb are passed on; the outcome arrives through cb.
     */
    public void authenticate(Context context, String userId, String code, final ResultCallback cb) {
        SpeechTranslator.getInstance().authenticate(userId, cb);
    }
    /**
     * Chooses one of two fixed six-byte frames by powerUp and hands it to
     * BtConnectionManager.sendSppData. The two frames differ only in their final byte.
     */
    public void sendPowerCommand(boolean powerUp) {
        byte[] bytes;
        if (powerUp) {
            bytes = new byte[]{0x50, 0x41, 0x08, 0x00, 0x01, (byte) 0xf0};
        } else {
            bytes = new byte[]{0x50, 0x41, 0x08, 0x00, 0x01, (byte) 0x0f};
        }
        BtConnectionManager.getInstance().sendSppData(bytes);
    }

    /**
     * Returns as soon as the thread starts. synchronized covers only creating and starting that
     * thread, not the write itself, so separate calls may write concurrently. dir must end with a
     * separator because the name is appended directly: "/sdcard/app/" plus "a.txt" gives
     * "/sdcard/app/a.txt". Errors are only printed, so the caller is never told whether the write
     * happened.
     */
    public static synchronized void writeBytesAsync(@NonNull final byte[] data, @Nullable final String dir, @Nullable final String name, boolean append, boolean crlf) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The write is skipped when external storage is not mounted, or when the directory
                // is missing and cannot be created.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File appDir = new File(dir);
                    if (!appDir.exists()) {
                        if (!appDir.mkdirs()) {
                            return;
                        }
                    }
                    RandomAccessFile randomAccessFile = null;
                    FileOutputStream fileOutputStream = null;

                    String fileName;
                    // A null or empty name falls back to app_log.txt inside dir.
                    if (TextUtils.isEmpty(name)) {
                        fileName = dir + "app_log.txt";
                    } else {
                        fileName = dir + name;
                    }
                    File file = new File(fileName);
                    try {
                        // Append mode seeks to the current end and adds data, plus "\n" when crlf
                        // is true. Otherwise FileOutputStream truncates and replaces the file, and
                        // crlf is ignored.
                        if (append) {
                            randomAccessFile = new RandomAccessFile(file, "rw");
                            randomAccessFile.seek(file.length());
                            randomAccessFile.write(data);
                            if (crlf) {
                                randomAccessFile.write("\n".getBytes());
                            }
                        } else {
                            fileOutputStream = new FileOutputStream(file);
                            fileOutputStream.write(data);
                            fileOutputStream.flush();
                            Logger.logDebug("getUserID", " 写文件 ");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (randomAccessFile != null) {
                                randomAccessFile.close();
                            }
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Returns "" when the file does not exist or reading throws. Otherwise it reads one buffer
     * sized by available() and decodes it as UTF-8.
     */
    public String readTextFile(String path) {
        String result = "";
        File file = new File(path);
        if (file.exists()) {
            try {
                Logger.logDebug(TAG, "readFileSdcardFile: ----读取文件--->" + path);
                FileInputStream fin = new FileInputStream(path);
                int length = fin.available();
                byte[] buffer = new byte[length];
                fin.read(buffer);
                result = new String(buffer, "UTF-8");
                Logger.logDebug(TAG, "readFileSdcardFile: ---->" + result);
                fin.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Receives the outcome of unlinkDevice and authenticate as a message string.
     */
    public interface ResultCallback {
        void onSuccess(String msg);

        void onError(String msg);
    }
}
