package com.belvorio.hub.contract;

import android.os.Bundle;

import com.belvorio.hub.mvp.BaseView;

public interface ConnectView extends BaseView<ConnectPresenter> {

    void showBottomDialog(int dialogType, String text);

    /**
     * message may be null or empty; ConnectPresenterImpl passes snackbar type 4 with its failure messages.
     */
    void showConnectionState(int state, String message, int snackbarType);

    void onMicStateChanged(int state, float level);

    void switchFunction(String funcType, Bundle args);

}
