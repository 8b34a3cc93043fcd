package com.belvorio.hub.contract;

import com.belvorio.hub.bean.TranslationRecord;
import com.belvorio.hub.mvp.BaseView;

import java.util.ArrayList;

public interface ScanView extends BaseView<ScanPresenter> {

    /**
     * Each scan result arrives with a result code, a name and its rssi value.
     */
    void onScanResult(int resultCode, String name, int rssi);


    void onScanState(int state);

    void onRefreshState(boolean manageType, boolean noImageMode);

    void onDeviceChecked(String deviceAddress, boolean isConnected);

    void onDeviceFound(String deviceName, String deviceAddress);

    void onListLoaded(ArrayList<TranslationRecord> containList, boolean sourceType);
}
