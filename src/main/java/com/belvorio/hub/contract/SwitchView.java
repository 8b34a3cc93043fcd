package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BaseView;

/**
 * Extends BaseView, so implementers also provide start and stop.
 */
public interface SwitchView extends BaseView {

    void setMicEnabled(boolean enable);

    void onSwitchStarted();

}
