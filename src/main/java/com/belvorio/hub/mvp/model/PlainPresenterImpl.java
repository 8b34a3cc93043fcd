/*
 * Presenter with empty start and stop whose only work is registering itself with the given view
 * through setPresenter in the constructor.
 */
package com.belvorio.hub.mvp.model;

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
     * Attaches itself to view.
     */
    public PlainPresenterImpl(PlainView view) {
        view.setPresenter(this);
    }
}
