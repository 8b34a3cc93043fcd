package com.belvorio.hub.mvp.model;

import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.contract.PlainView;
import com.belvorio.hub.contract.PlainPresenter;

public class PlainPresenterImpl implements PlainPresenter {

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * Calls onLocationChanged without keeping its result, then attaches itself to view.
     */
    public PlainPresenterImpl(PlainView view) {
        PicoApplication.getInstance().onLocationChanged();
        view.setPresenter(this);
    }
}
