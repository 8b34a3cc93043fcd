package com.belvorio.hub.contract;

import com.belvorio.hub.bean.Note;
import com.belvorio.hub.mvp.BasePresenter;

public interface DeviceListPresenter extends BasePresenter {

    void hideDialog();

    void showChoice(Note choice);

    void showDeviceName(String name);

    void setScanning(boolean display);

    /**
     * Declares its own showError, separate from BaseView.showError on the view side.
     */
    void showError(String error);

    void showConnected(String name);
}
