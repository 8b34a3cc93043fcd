package com.belvorio.hub.contract;

import com.belvorio.hub.bean.Note;
import com.belvorio.hub.mvp.BasePresenter;

public interface VoiceWritePresenter extends BasePresenter {

    void chooseLanguage();

    void setNote(Note note);

    void onContentChanged(String content);

    void setFavor(boolean favor);

    /**
     * Copies the text to the clipboard and confirms through the view's showError.
     */
    void copyContent(String content);

    void finishEditing(String content);
}
