package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BasePresenter;

/**
 * setPresenter on this presenter takes a PlainView.
 */
public interface PlainPresenter extends BasePresenter<PlainView>{


}
