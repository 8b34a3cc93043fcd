package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BasePresenter;

public interface TranslationPresenter extends BasePresenter {

    /**
     * Redeclares BasePresenter.stop unchanged; implementers still provide start.
     */
    @Override
    void stop();

    void swapLanguages();

    void setLanguages(String fromLan, String toLan);
}
