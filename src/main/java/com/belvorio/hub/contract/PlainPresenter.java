package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BasePresenter;

/**
 * Adds nothing beyond the start and stop of BasePresenter.
 */
public interface PlainPresenter extends BasePresenter {


}
