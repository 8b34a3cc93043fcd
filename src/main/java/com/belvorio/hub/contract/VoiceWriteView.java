package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BaseView;

/**
 * setPresenter on this view takes a VoiceWritePresenter.
 */
public interface VoiceWriteView extends BaseView<VoiceWritePresenter> {

    void openLanguageChooser();

    void showLanguage(String lanType);

    void showNoteText(int length, String text);
}
