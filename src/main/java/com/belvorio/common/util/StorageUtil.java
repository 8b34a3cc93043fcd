/*
 * Exposes fixed external-storage directory paths under an app-named root, plus a single-instance
 * helper that deletes one file by path.
 */
package com.belvorio.common.util;

import android.os.Environment;
import android.text.TextUtils;

import com.jetvox.trusonus.R;
import com.belvorio.hub.base.PicoApplication;

import java.io.File;

public class StorageUtil {
    private final String tag = StorageUtil.class.getName();
    private static StorageUtil instance;
    /**
     * Built once when the class loads, from the external storage root and the file_name string, so
     * the application context must be ready before first use; the trailing separator lets the
     * folders below append names directly.
     */
    public static final String rootDir = Environment.getExternalStorageDirectory() + File.separator + PicoApplication.getInstance().getAppContext().getString(R.string.file_name) + File.separator;
    public static final String voiceWriteDir = rootDir + "voice-write" + File.separator;
    public static final String transAudioDir = rootDir + "trans-audio" + File.separator;

    private StorageUtil(){}

    public static synchronized StorageUtil getInstance() {
        if (null == instance) {
            instance = new StorageUtil();
        }
        return instance;
    }

    //--------------------------删除文件
    public boolean deleteFile(String filePath) {
        // Returns true only when the path is non-empty, the file exists and File.delete succeeds;
        // a directory is removed only if empty.
        if(!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                Logger.logDebug(tag, "delete file--->");
                return file.delete();
            }
        }
        return false;
    }
}
