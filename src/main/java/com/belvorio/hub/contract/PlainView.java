package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BaseView;

/**
 * setPresenter on this view takes a PlainPresenter.
 */
public interface PlainView extends BaseView<PlainPresenter>{


}
