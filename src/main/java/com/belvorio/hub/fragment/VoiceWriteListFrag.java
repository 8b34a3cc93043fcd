/*
 * Lists saved voice notes in a RecyclerView and lets the user select and delete them, leaving
 * loading, selection, edit mode, deletion and opening to a NoteListPresenter. The presenter is
 * created in onCreate. onCreateView binds the views, builds the adapter over the shared notes list
 * and requests a first load, passing the list size. A further load is requested each time a scroll
 * settles where the list cannot scroll further down. Results come back through showNotes, which
 * rebuilds the list and toggles the empty-state text. showEditMode swaps the header controls, and
 * the presenter is stopped in onDestroyView before the views are unbound.
 */
package com.belvorio.hub.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.hub.adapter.NoteAdapter;
import com.belvorio.hub.base.BaseFragment;
import com.belvorio.hub.bean.Note;
import com.belvorio.hub.contract.NoteListView;
import com.belvorio.hub.contract.NoteListPresenter;
import com.belvorio.hub.mvp.model.HistoryPresenterImpl;

import java.util.ArrayList;
import java.util.Collections;

public class VoiceWriteListFrag extends BaseFragment implements NoteListView, NoteAdapter.OnNoteClickListener {

    @BindView(R.id.tv_1)
    TextView tvTitle;
    @BindView(R.id.tv_select_all)
    TextView tvSelectAll;
    @BindView(R.id.tv_deselect_all)
    TextView tvDeselectAll;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.ll_delete)
    LinearLayout llDelete;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_no_note)
    TextView tvNoNote;

    Unbinder unbinder;
    /**
     * Built in initAdapter over notes, with this fragment as the click listener; it is also asked
     * for the selected notes on delete.
     */
    private NoteAdapter adapter;
    private NoteListPresenter presenter;
    /**
     * This list is shared with the adapter. showNotes refills it in place and then
     * notifies the adapter, so it must not be replaced by a new list.
     */
    private ArrayList<Note> notes;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, which asks it for the first load.
        setPresenter(new HistoryPresenterImpl(this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_voice_write_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        initNotes();
        initAdapter();
        // initNotes must run before initAdapter, since the adapter is built on that list; the
        // first request passes notes.size(), which is 0 here.
        presenter.loadNotes(notes.size(), false);
        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The presenter is stopped before the views are unbound; a result posted afterwards is
        // dropped by the rvList checks in showNotes.
        presenter.stop();
        super.onDestroyView();
        unbinder.unbind();
    }

    private void initNotes() {
        notes = new ArrayList<>();
    }

    private void initAdapter() {
        // Taps on an item come back through click(Note), which this class implements.
        adapter = new NoteAdapter(activity, notes, this);
        rvList.setLayoutManager(new LinearLayoutManager(activity));
        rvList.setAdapter(adapter);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Once a scroll stops at the end of the list, the next page is appended.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1))
                    presenter.loadNotes(notes.size(), false);
            }
        });
    }

    @OnClick({R.id.tv_select_all, R.id.tv_deselect_all, R.id.tv_edit, R.id.tv_cancel, R.id.ll_delete})
    public void onViewClicked(final View view) {
        switch (view.getId()) {
            case R.id.tv_select_all:
                presenter.setAllSelected(true);
                break;
            case R.id.tv_deselect_all:
                presenter.setAllSelected(false);
                break;
            case R.id.tv_edit:
                presenter.setEditMode(true);
                break;
            case R.id.tv_cancel:
                presenter.setEditMode(false);
                break;
            case R.id.ll_delete:
                // The selection is captured in a final list, so the dialog callback deletes the
                // notes chosen when the button was pressed. Nothing is deleted until the user
                // confirms, and an empty selection only shows the no_chosen alert.
                final ArrayList<Note> selected = adapter.getSelectedNotes();
                if (selected.size() > 0)
                    CommonUtil.getInstance().showConfirmDialog(activity, getString(R.string.delete_ask), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.deleteNotes(selected);
                        }
                    });
                else
                    CommonUtil.getInstance().showAlertDialog(activity, getString(R.string.no_chosen));
                break;
        }
    }

    @Override
    public void showNotes(final ArrayList<Note> loadedNotes) {
        // rvList is null after unbind, so results that arrive late are dropped, here and again
        // when the posted update runs.
        if (getActivity() == null || rvList == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rvList == null) return;
                // Each result replaces the shown notes rather than adding to them; a non-empty
                // result is sorted in place by Note's natural ordering before it is copied.
                notes.clear();
                if (loadedNotes != null && loadedNotes.size() > 0) {
                    Collections.sort(loadedNotes);
                    notes.addAll(loadedNotes);
                }
                // A null or empty result leaves the list empty and shows the no-voice-note
                // message.
                if (notes.size() == 0) {
                    tvNoNote.setText(getString(R.string.no_voice_note));
                    tvNoNote.setVisibility(View.VISIBLE);
                } else
                    tvNoNote.setVisibility(View.GONE);
                // The whole data set is reported as changed because the list was rebuilt.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showEditMode(final boolean showEditing) {
        // When true, the selection controls are shown and tv_edit and tvTitle are hidden; when
        // false, this is reversed. tvDeselectAll is only ever hidden here.
        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showEditing) {
                    tvSelectAll.setVisibility(View.VISIBLE);
                    tvCancel.setVisibility(View.VISIBLE);
                    llDelete.setVisibility(View.VISIBLE);
                    tvEdit.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.GONE);
                    adapter.setCanEdit(false);
                } else {
                    tvSelectAll.setVisibility(View.GONE);
                    tvDeselectAll.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.GONE);
                    llDelete.setVisibility(View.GONE);
                    tvEdit.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.VISIBLE);
                    adapter.setCanEdit(true);
                }
            }
        });
    }

    @Override
    public void setPresenter(NoteListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void click(Note note) {
        // Opening a note is left to the presenter.
        presenter.openNote(note);
    }

    @Override
    public void showError(final String errorMessage) {
        // Shown in an alert dialog on the UI thread, only while an activity is attached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.getInstance().showAlertDialog(getContext(), errorMessage);
                }
            });
        }
    }
}
