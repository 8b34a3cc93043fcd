package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BaseView;

public interface BindView2 extends BaseView {

    /**
     * Redeclares BaseView.stop unchanged; implementers still provide start as well.
     */
    @Override
    void stop();

    void showBinding();

    void hideBinding();

    void showBindInfo(String address, String availableDate);
}
