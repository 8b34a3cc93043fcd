/*
 * Keeps one shared table of a fixed set of Android permissions with their last known status, and
 * checks whether location, network and Bluetooth can be used right now. requestMissingPermissions
 * refreshes every status from the system and asks the activity for those not granted, and
 * allPermissionsGranted reads that refreshed table. Each readiness check tests its own permission
 * first, then the matching system service, and reports the first failure through showError, which
 * goes to the listener when one is set and otherwise to a toast.
 */
package com.belvorio.common.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jetvox.trusonus.R;

import java.util.HashMap;

public class PermissionManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PermissionManager instance = null;
    private ErrorListener listener;

    public interface ErrorListener{
        void onError(String error);
    }

    /**
     * Static and filled in the constructor; each value is 2 until refreshed, then
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    private static HashMap<String, Integer> permissionStatus;

    private PermissionManager() {
        permissionStatus = new HashMap<>();
        String[] permissions = {
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_PHONE_STATE
        };
        // 2 marks a permission that has not been checked yet
        for (String p : permissions) {
            permissionStatus.put(p, 2);
        }
    }

    public static PermissionManager getInstance() {
        if (instance == null){
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * Returns the live map itself, so changes made by a caller change the state this class reads.
     */
    public HashMap<String, Integer> getPermissionStatus() {
        return permissionStatus;
    }

    /**
     * Only entries marked PERMISSION_DENIED fail the check, so entries still at 2 pass, and before
     * any refresh this returns true.
     */
    public boolean allPermissionsGranted() {
        for (Integer status : permissionStatus.values()) {
            if (status == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public void requestMissingPermissions(Context context, int requestCode) {
        if (permissionStatus != null) {
            // Missing permissions are joined with a trailing comma, e.g. "A,B,", then the last
            // comma is cut to give "A,B", which splits into two names; a single "A," becomes "A"
            // and a one-element array; an empty builder skips the request.
            StringBuilder sb = new StringBuilder();
            for (String key : permissionStatus.keySet()) {
                if (ContextCompat.checkSelfPermission(context,
                        key) != PackageManager.PERMISSION_GRANTED) {
                    // Every key is rewritten here, so after this loop no entry is left at 2.
                    permissionStatus.put(key, PackageManager.PERMISSION_DENIED);
                    sb.append(key);
                    sb.append(",");
                } else {
                    permissionStatus.put(key, PackageManager.PERMISSION_GRANTED);
                }
            }
            String permissions = new String(sb);
            if (permissions.length() > 1) {
                permissions = permissions.substring(0, permissions.length() - 1);
                if (permissions.length() > 0) {
                    String[] missingPermissions;
                    if (permissions.contains(",")) {
                        missingPermissions = permissions.split(",");
                    } else {
                        missingPermissions = new String[1];
                        missingPermissions[0] = permissions;
                    }
                    // The context must be an Activity or this cast throws; the user's answer comes
                    // back to that activity's onRequestPermissionsResult with requestCode.
                    ActivityCompat.requestPermissions((Activity) context, missingPermissions, requestCode);
                }
            }
        }
    }

    public boolean isLocationReady(Context context) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showError(context, context.getString(R.string.no_gps_permission));
            return false;
        }

        LocationManager locationManager
                = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null){
            showError(context, context.getString(R.string.no_gps));
            return false;
        }

        // Only the GPS provider counts, so location from other providers alone still fails this
        // check.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showError(context, context.getString(R.string.no_gps));
            return false;
        }

        return true;
    }

    public boolean isNetworkAvailable(Context context) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            showError(context, context.getString(R.string.no_network_permission));
            return false;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            showError(context, context.getString(R.string.no_network));
            return false;
        }
        // Null when no network is active; the isAvailable test below also rejects a network that
        // exists but cannot be used.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return true;
        }

        showError(context, context.getString(R.string.no_network));
        return false;
    }

    public boolean isBluetoothReady(Context context) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            showError(context, context.getString(R.string.no_bt_permission));
            return false;
        }

        BluetoothManager manager = (BluetoothManager) context.getApplicationContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            showError(context, context.getString(R.string.no_bt));
            return false;
        }

        // getAdapter is null on devices without Bluetooth, and an adapter that is switched off
        // also fails.
        if (manager.getAdapter() != null && manager.getAdapter().isEnabled()) {
            return true;
        }

        showError(context, context.getString(R.string.no_bt));
        return false;
    }

    /**
     * Reports through the listener when one is set and otherwise shows a toast, never both.
     */
    private void showError(Context context, String message){
        if (listener != null){
            listener.onError(message);
        }else{
            CommonUtil.getInstance().showToast(context, message);
        }
    }
}
