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
     * Loads the page of notes after the first rowOffset ones, while favoritesOnly loads all
     * favourites instead.
     */
    void loadNotes(int rowOffset, boolean favoritesOnly);

}
