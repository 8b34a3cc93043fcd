package com.belvorio.hub.mvp.model;

import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.contract.PlainPresenter;
import com.belvorio.hub.contract.PlainView;

public class PlainPresenterImpl implements PlainView {

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * Calls onLocationChanged without keeping its result, then attaches itself to view.
     */
    public PlainPresenterImpl(PlainPresenter view) {
        PicoApplication.getInstance().onLocationChanged();
        view.setPresenter(this);
    }
}
