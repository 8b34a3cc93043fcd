package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BaseView;

public interface ConnectView extends BaseView {


    @Override
    void stop();

    /**
     * ConnectPresenterImpl restarts the BLE service here only when a device id is stored.
     */
    void connectDevice();
}
