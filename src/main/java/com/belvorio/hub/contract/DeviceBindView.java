/*
 * View callbacks BindPresenterImpl drives while binding: search and connection states, the device
 * title, the bind result, and a replace-device prompt.
 */
package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BaseView;

public interface DeviceBindView extends BaseView<DeviceBindPresenter> {

    void showSearching();

    void showNotConnected();

    void showConnectFailed();

    void showConnectedDevice(String deviceName);

    void showBindSuccess();

    void onBindError(String text);

    void askReplaceDevice(String address, String oldDeviceId);
}
