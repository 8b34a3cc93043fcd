package com.belvorio.hub.contract;

import com.belvorio.hub.bean.Note;
import com.belvorio.hub.mvp.BaseView;

import java.util.ArrayList;

/**
 * setPresenter on this view takes a FunctionListPresenter.
 */
public interface FunctionListView extends BaseView<FunctionListPresenter> {

    void showNotes(ArrayList<Note> notes);

    void showEditMode(boolean editing);
}
