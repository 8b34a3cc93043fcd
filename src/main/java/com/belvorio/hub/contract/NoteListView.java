package com.belvorio.hub.contract;

import com.belvorio.hub.bean.Note;
import com.belvorio.hub.mvp.BaseView;

import java.util.ArrayList;

/**
 * setPresenter on this view takes a NoteListPresenter.
 */
public interface NoteListView extends BaseView<NoteListPresenter> {

    void showNotes(ArrayList<Note> notes);

    void showEditMode(boolean editing);
}
