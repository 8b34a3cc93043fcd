package com.belvorio.hub.contract;

import android.os.Bundle;

import com.belvorio.hub.mvp.BaseView;

public interface ConnectView extends BaseView<ConnectPresenter> {

    void onHintChanged(int code, String msg);

    /**
     * text may be null or empty; ConnectPresenterImpl passes status 4 with its failure messages.
     */
    void showMessage(int type, String text, int status);

    void onMicStateChanged(int state, float level);

    void onSwitchAction(String func, Bundle extras);

}
