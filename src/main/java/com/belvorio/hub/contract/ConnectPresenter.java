/*
 * Presenter contract adding connectDevice to the start and stop of BasePresenter.
 */
package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BasePresenter;

public interface ConnectPresenter extends BasePresenter {


    @Override
    void stop();

    void connectDevice();
}
