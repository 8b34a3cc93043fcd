package com.belvorio.hub.contract;

import com.belvorio.hub.bean.TranslationRecord;
import com.belvorio.hub.mvp.BaseView;

import java.util.ArrayList;

public interface SwitchView extends BaseView<SwitchPresenter> {

    void onNameChanged(String name);

    void onStateChanged(boolean enable, boolean normType);

    void onSwitchTo(String name, String next);

    void onSwitchEnabled(String name, boolean enable);

    /**
     * Receives the loaded record list together with a boolean sourceType flag.
     */
    void onDevicesLoaded(ArrayList<TranslationRecord> containList, boolean sourceType);
}
