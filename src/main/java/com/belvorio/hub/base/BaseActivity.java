/*
 * Base activity for the app's screens. It reports pause and resume to the Umeng analytics agent,
 * logs lifecycle steps under the subclass name, and asks for missing permissions each time the
 * activity starts. Results for request code 11, the code passed in onStart, are written into
 * PermissionManager's status map, and other codes go to the superclass.
 */
package com.belvorio.hub.base;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belvorio.common.util.Logger;
import com.belvorio.common.util.PermissionManager;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.HashMap;

public class BaseActivity extends AutoLayoutActivity {

    /**
     * Runtime class name, so log lines show the concrete subclass rather than BaseActivity.
     */
    protected final String tag = getClass().getName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume, so analytics sees each visible span.
        MobclickAgent.onPause(this);
        Logger.logDebug(tag,"onPause  onPause  onPause  onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 11) {  //收到了权限申请回调
            Logger.logDebug(tag,"onRequestPermissionsResult: ---收到结果-->");
            // Only permissions already keyed in the map returned by getPermissionStatus are
            // updated, so a result for an untracked permission is dropped. Index i pairs each
            // permission with its grant result.
            if (permissions.length > 0 && grantResults.length > 0) {
                HashMap<String,Integer> result = PermissionManager.getInstance().getPermissionStatus();
                for (int i = 0; i < permissions.length; i++) {
                    if (result.containsKey(permissions[i]))  //收到他访问的权限的结果
                        result.put(permissions[i],grantResults[i]);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }



    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        Logger.logDebug(tag,"onResume  onResume  onResume  onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle persistentState) {
        super.onSaveInstanceState(outState, persistentState);
        Logger.logDebug(tag,"onSaveInstanceState: ---被回收-->");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first; 11 is the code onRequestPermissionsResult
        // checks for.
        PermissionManager.getInstance().requestMissingPermissions(this, 11);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
