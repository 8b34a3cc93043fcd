package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BasePresenter;

public interface DeviceBindPresenter extends BasePresenter {

    /**
     * Redeclares BasePresenter.stop unchanged; implementers still provide start as well.
     */
    @Override
    void stop();

    void recheckDevice();

    void bindConnectedDevice();

    void bindReplacing(String address, String oldDeviceId);
}
