package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BaseView;

public interface DeviceBindView extends BaseView<DeviceBindPresenter> {

    void onScanClick();

    void onPageResume();

    void onBleStateChanged();

    void onDeviceSelected(String deviceName);

    void onUnbindClick();

    void onBindError(String text);

    /**
     * BindPresenterImpl passes the new lowercase, colon-free address and the stored old device id.
     */
    void bindDevice(String deviceId, String deviceTime);
}
