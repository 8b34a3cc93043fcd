package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BasePresenter;

/**
 * Extends BasePresenter, so implementers also provide start and stop.
 */
public interface Te02Presenter extends BasePresenter {

    void setScreenPaused(boolean paused);

    void swapLanguages();

}
