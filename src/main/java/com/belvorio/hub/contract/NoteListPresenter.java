package com.belvorio.hub.contract;

import com.belvorio.hub.bean.Note;
import com.belvorio.hub.mvp.BasePresenter;

import java.util.ArrayList;

public interface NoteListPresenter extends BasePresenter {

    void setEditMode(boolean editing);

    void setAllSelected(boolean selected);

    void deleteNotes(ArrayList<Note> notes);

    void openNote(Note note);

    /**
     * Loads one page of notes by index, while favoritesOnly loads all favourites instead.
     */
    void loadNotes(int pageIndex, boolean favoritesOnly);

}
