package com.belvorio.hub.contract;

import com.belvorio.hub.bean.Note;
import com.belvorio.hub.mvp.BasePresenter;

import java.util.ArrayList;

public interface FunctionListPresenter extends BasePresenter {

    void setFunctionsEnabled(boolean enabled);

    void setLoading(boolean loading);

    void showFunctions(ArrayList<Note> functions);

    void showSelected(Note function);

    /**
     * Toggles one row by position, while setFunctionsEnabled takes a single flag for all.
     */
    void setItemEnabled(int position, boolean enabled);

}
