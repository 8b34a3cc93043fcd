package com.belvorio.hub.contract;

import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.mvp.BaseView;

/**
 * Extends BaseView, so implementers also provide start and stop.
 */
public interface MultiOptionView extends BaseView {

    void setMultiSelect(boolean allowEdit);

    void showOptions(MultiOption display);

    void setOptionsEnabled(boolean enable);

    void showLoading();

    void hideLoading();

}
