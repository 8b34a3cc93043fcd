/*
 * Lists notes with a checkbox on each row and tracks which notes are checked. A checkbox change
 * writes the chose flag straight into the note list, and getSelectedNotes collects the notes whose
 * flag is set. Row taps go to the listener passed to the constructor, but only while canEdit is
 * true.
 */
package com.belvorio.hub.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.bean.Note;
import com.belvorio.hub.binding.CheckableItemBinding;

import java.util.ArrayList;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {

    private ArrayList<Note> notes;
    private OnNoteClickListener listener;
    private final String TAG = NoteAdapter.class.getName();
    /**
     * This flag gates row taps only. Checkbox changes are recorded whatever its value.
     */
    private boolean canEdit = true;

    public interface OnNoteClickListener {
        void click(Note note);
    }

    public NoteAdapter(Context context, ArrayList<Note> notes, OnNoteClickListener listener) {
        this.notes = notes;
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Returns a new list in list order. It is empty when the notes list is null, empty or has
     * nothing checked.
     */
    public ArrayList<Note> getSelectedNotes() {
        ArrayList<Note> results = new ArrayList<>();
        if (notes != null && notes.size() > 0) {
            for (Note note : notes) {
                if (note.isChose()) {
                    results.add(note);
                }
            }
        }
        return results;
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckableItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext())
                , R.layout.item_note, parent, false);
        NoteViewHolder holder = new NoteViewHolder(binding.getRoot());
        holder.binding = binding;
        return holder;
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {
        Note note = notes.get(position);
        // Id 1 names the layout variable that receives the note, and executePendingBindings
        // applies it at once.
        holder.binding.setVariable(1, note);
        holder.binding.executePendingBindings();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug(TAG,"canEdit "+canEdit);
                // The position is read at tap time and checked against NO_POSITION, so a row that
                // has left the adapter reports nothing.
                if (canEdit&&listener!=null&&holder.getAdapterPosition()!=RecyclerView.NO_POSITION){
                    listener.click(notes.get(holder.getAdapterPosition()));
                }
            }
        });
        CheckBox editCheck = holder.itemView.findViewById(R.id.item_check_check);
        // The new listener replaces the one from this holder's earlier bind, because a CheckBox
        // keeps only one change listener.
        editCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the check changes, so the flag lands on the note now
                // shown in this recycled row; a row without a position (-1) is left alone.
                if (holder.getAdapterPosition()==RecyclerView.NO_POSITION) return;
                notes.get(holder.getAdapterPosition()).setChose(isChecked);
            }
        });
    }

    public void setCanEdit(boolean canEdit){
        this.canEdit=canEdit;
    }
    class NoteViewHolder extends RecyclerView.ViewHolder {
        CheckableItemBinding binding;

        public NoteViewHolder(View itemView) {
            super(itemView);
        }
    }
}
