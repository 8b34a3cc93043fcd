package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BaseView;

public interface ScanView extends BaseView {

    /**
     * Redeclares BaseView.stop unchanged; implementers still provide start.
     */
    @Override
    void stop();

    void showScanning();

    void showDevice(String deviceName, String deviceAddress);
}
