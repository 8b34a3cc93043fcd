package com.belvorio.hub.contract;

import com.belvorio.hub.bean.Note;
import com.belvorio.hub.mvp.BaseView;

public interface DeviceListView extends BaseView {

    void hideDialog();

    void showChoice(Note choice);

    void showDeviceName(String name);

    void setScanning(boolean display);

    /**
     * Declares its own showError, separate from BasePresenter.showError on the presenter side.
     */
    void showError(String error);

    void showConnected(String name);
}
