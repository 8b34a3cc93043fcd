package com.belvorio.hub.contract;

import com.belvorio.hub.bean.TranslationRecord;
import com.belvorio.hub.mvp.BaseView;

import java.util.ArrayList;

public interface Te02View extends BaseView<Te02Presenter> {

    void showSourceLanguage(String fromLan);

    void showTranslating(boolean translating, boolean sourceSide);

    void showLanguagePair(String fromLan, String toLan);

    void showRecognizedText(String text, boolean sourceSide);

    /**
     * Receives the saved translation records and whether to scroll to the last one.
     */
    void showRecords(ArrayList<TranslationRecord> records, boolean scrollToEnd);
}
