package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BaseView;

/**
 * setPresenter on this presenter takes a PlainView.
 */
public interface PlainPresenter extends BaseView<PlainView>{


}
