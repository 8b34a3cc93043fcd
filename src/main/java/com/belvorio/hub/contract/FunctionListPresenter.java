package com.belvorio.hub.contract;

import com.belvorio.hub.bean.Note;
import com.belvorio.hub.mvp.BaseView;

import java.util.ArrayList;

/**
 * setPresenter on this presenter takes a FunctionListView.
 */
public interface FunctionListPresenter extends BaseView<FunctionListView> {

    void onFunctionsLoaded(ArrayList<Note> functions);

    void onFunctionsToggled(boolean enabled);
}
