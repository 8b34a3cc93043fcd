package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BaseView;

/**
 * setPresenter on this view takes a DeviceListPresenter.
 */
public interface DeviceListView extends BaseView<DeviceListPresenter> {

    void openLanguageChooser();

    void showLanguage(String lanType);

    void showNoteText(int length, String text);
}
