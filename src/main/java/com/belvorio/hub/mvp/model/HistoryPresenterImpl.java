/*
 * Presents the stored notes to a NoteListView and applies user actions to one in-memory list.
 * loadNotes fills that list with paged or favourite notes. setAllSelected and setEditMode change
 * flags on the notes in place. deleteNotes removes each note's text file and record inside one
 * database transaction and then trims the list. After each change the whole list goes back to the
 * view through showNotes. Opening a note posts an ActionEvent on the default EventBus and does not
 * call the view.
 */
package com.belvorio.hub.mvp.model;

import android.os.Bundle;

import com.belvorio.common.util.StorageUtil;
import com.belvorio.hub.bean.Note;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.contract.NoteListView;
import com.belvorio.hub.contract.NoteListPresenter;

import java.util.ArrayList;

import database.transaction.TransactionSupport;

import org.greenrobot.eventbus.EventBus;

public class HistoryPresenterImpl implements NoteListPresenter {
    private NoteListView view;
    private ArrayList<Note> entries;

    /**
     * The list is created before view.setPresenter, so it already exists when the view first
     * receives this presenter.
     */
    public HistoryPresenterImpl(NoteListView view) {
        this.view = view;
        initList();
        view.setPresenter(this);
    }

    @Override
    public void loadNotes(int rowOffset, boolean favoritesOnly) {
        if (favoritesOnly || rowOffset == 0) {
            entries.clear();
        }

        ArrayList<Note> dataList;

        if (!favoritesOnly) {
            dataList = (ArrayList<Note>) Note.pagingQuery(rowOffset);
        } else {
            dataList = (ArrayList<Note>) Note.getAllFavor();
        }
        entries.addAll(dataList);
        view.showNotes(entries);
    }

    @Override
    public void openNote(Note note) {
        // The note travels in a Bundle under the key "dt_choose_one" with action -33 and text
        // "func_type_vw". Whichever subscriber handles that action must read the note back under
        // the same key.
        ActionEvent event = new ActionEvent();
        event.setAction(-33);
        event.setText("func_type_vw");

        Bundle bundle = new Bundle();
        bundle.putSerializable("dt_choose_one", note);
        event.setExtras(bundle);
        EventBus.getDefault().post(event);
    }

    @Override
    public void setAllSelected(boolean selected) {
        if (entries != null && entries.size() > 0){
            for (Note note:entries){
                note.setChose(selected);
            }
            view.showNotes(entries);
        }
    }

    @Override
    public void deleteNotes(ArrayList<Note> data) {
        // Null or empty input is ignored. Each note's file is deleted before its record.
        if (data != null && data.size() > 0){
            TransactionSupport.beginTransaction();
            try {
                for (Note note : data){
                    StorageUtil.getInstance().deleteFile(note.getTextPath());
                    note.delete();
                }

                // Only this call marks the transaction to commit. If a delete throws,
                // endTransaction in the finally block still ends the transaction, and the
                // in-memory list below is left unchanged.
                TransactionSupport.setTransactionSuccessful();
            } finally {
                //关闭一个数据库事务，提交已经成功或者在事务的执行过程中未发生异常
                TransactionSupport.endTransaction();
            }
            entries.removeAll(data);
            // When nothing remains, edit mode is switched off, and setEditMode also redraws the
            // empty list.
            if (entries.size() == 0){
                setEditMode(false);
            }else {
                view.showNotes(entries);
            }
        }
    }

    private void initList() {
        entries = new ArrayList<>();
    }


    @Override
    public void setEditMode(boolean enable) {
        if (entries != null) {

            if (entries.size() > 0) {
                for (Note note : entries) {
                    note.setCheckable(enable);
                    note.setEditable(enable);
                    if (!enable) {
                        note.setChose(enable);
                    }
                }
            }
            view.showEditMode(enable);


            view.showNotes(entries);
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
