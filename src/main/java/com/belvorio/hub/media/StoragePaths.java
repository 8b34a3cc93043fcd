/*
 * Fixed file paths in an app folder on external storage, named from a string resource and computed
 * once at class load. PicoApplication's context must therefore exist first. appDir ends with a
 * separator, so file names are appended directly.
 */
package com.belvorio.hub.media;

import android.os.Environment;

import com.jetvox.trusonus.R;
import com.belvorio.hub.base.PicoApplication;

import java.io.File;

public class StoragePaths {
    /**
     * storage paths
     */

    public static final String appDir = Environment.getExternalStorageDirectory() + File.separator
            + PicoApplication.getInstance().getAppContext().getString(R.string.file_name) + File.separator;
    public static final String deviceInfoPath = appDir + "device_info.txt";
    public static final String userInfoPath = appDir + "user_info.txt";
    public static final String spokenPcmPath = appDir + "spoken.pcm";

}
