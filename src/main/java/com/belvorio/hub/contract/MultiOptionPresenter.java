package com.belvorio.hub.contract;

import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.mvp.BasePresenter;

/**
 * Extends BasePresenter, so implementers also provide start and stop.
 */
public interface MultiOptionPresenter extends BasePresenter {

    void setMultiSelect(boolean allowEdit);

    void showOptions(MultiOption display);

    void setOptionsEnabled(boolean enable);

    void showLoading();

    void hideLoading();

}
