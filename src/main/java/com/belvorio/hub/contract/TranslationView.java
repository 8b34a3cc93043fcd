/*
 * Declares the view side of the translation screen, which a TranslationPresenter drives by pushing
 * connection, recording and recognition updates and the saved records. The view only renders what
 * it is given and holds no logic of its own.
 */
package com.belvorio.hub.contract;

import com.belvorio.hub.bean.TranslationRecord;
import com.belvorio.hub.mvp.BaseView;

import java.util.ArrayList;

public interface TranslationView extends BaseView<TranslationPresenter> {

    /**
     * TranslatePresenterImpl passes the connection state alone, with no message.
     */
    void showConnectionState(int state, String message, int snackbarType);


    void showVolume(int percent);

    void showRecording(boolean recording, boolean sourceSide);

    void showRecognizedText(String text, boolean sourceSide);

    void showLanguagePair(String fromLan, String toLan);

    void showRecords(ArrayList<TranslationRecord> records, boolean scrollToEnd);
}
