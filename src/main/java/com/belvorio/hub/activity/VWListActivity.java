/*
 * Shows a paged note list kept in one ArrayList shared by the adapter, the scroll listener and
 * showNotes. onCreate binds views, installs a HistoryPresenterImpl, creates the list, sets up the
 * RecyclerView and then loads the first page. That order matters, because the adapter takes the
 * list and the first load uses its size as the offset. Each view callback posts its UI work
 * through runOnUiThread, so the presenter may call it from any thread.
 */
package com.belvorio.hub.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.hub.adapter.NoteAdapter;
import com.belvorio.hub.base.BaseActivity;
import com.belvorio.hub.bean.Note;
import com.belvorio.hub.contract.NoteListView;
import com.belvorio.hub.contract.NoteListPresenter;
import com.belvorio.hub.mvp.model.HistoryPresenterImpl;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Note list with an edit mode for selecting and deleting. The activity receives the callbacks and
 * drives the NoteListPresenter passed to setPresenter.
 */
public class VWListActivity extends BaseActivity implements NoteListView, NoteAdapter.OnNoteClickListener {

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
    /**
     * Used by every click handler, the scroll listener and onDestroy, so it must be set before any
     * of them can run.
     */
    private NoteListPresenter presenter;
    private NoteAdapter adapter;
    /**
     * The adapter holds this same instance; showNotes clears and refills it in place, so the
     * adapter always sees the current contents.
     */
    private ArrayList<Note> notes;

    private void setupRecyclerView() {
        adapter = new NoteAdapter(this, notes, this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_voice_write_list);
        ButterKnife.bind(this);
        setPresenter(new HistoryPresenterImpl(this));
        initNotes();
        setupRecyclerView();
        // The list was just created empty, so the first request starts at offset 0.
        presenter.loadNotes(notes.size(), false);
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped before super.onDestroy tears the activity down.
        presenter.stop();
        super.onDestroy();
    }

    @OnClick({R.id.tv_select_all, R.id.tv_deselect_all, R.id.tv_edit, R.id.tv_cancel, R.id.ll_delete, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Edit mode is reset before leaving so the presenter is not left in it.
                presenter.setEditMode(false);
                finish();
                break;
            case R.id.tv_cancel:
                presenter.setEditMode(false);
                break;
            case R.id.tv_edit:
                presenter.setEditMode(true);
                break;
            case R.id.tv_select_all:
                // Select-all and deselect-all go through setAllSelected and swap which of the two
                // buttons is shown.
                presenter.setAllSelected(true);
                tvDeselectAll.setVisibility(View.VISIBLE);
                tvSelectAll.setVisibility(View.GONE);
                break;
            case R.id.tv_deselect_all:
                presenter.setAllSelected(false);
                tvDeselectAll.setVisibility(View.GONE);
                tvSelectAll.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_delete:
                // Final so the dialog listener can reach it. Deletion happens only after the user
                // confirms; an empty selection shows an alert instead.
                final ArrayList<Note> selectedNotes = adapter.getSelectedNotes();
                if (selectedNotes.size() > 0)
                    CommonUtil.getInstance().showConfirmDialog(this, getString(R.string.delete_ask), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.deleteNotes(selectedNotes);
                        }
                    });
                else
                    CommonUtil.getInstance().showAlertDialog(this, getString(R.string.no_chosen));
                break;
        }
    }

    private void initNotes() {
        notes = new ArrayList<>();
    }

    @Override
    public void showNotes(final ArrayList<Note> loadedNotes) {
        if (rvList != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notes.clear();
                    if (loadedNotes != null && loadedNotes.size() > 0) {
                        Collections.sort(loadedNotes);
                        notes.addAll(loadedNotes);
                    }
                    if (notes.size() == 0) {
                        tvNoNote.setText(getString(R.string.no_voice_note));
                        tvNoNote.setVisibility(View.VISIBLE);
                        rvList.setVisibility(View.GONE);
                    } else {
                        rvList.setVisibility(View.VISIBLE);
                        tvNoNote.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
    }

    @Override
    public void showEditMode(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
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
    public void showError(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.getInstance().showAlertDialog(VWListActivity.this, error);
            }
        });
    }

    @Override
    public void click(Note note) {
        presenter.openNote(note);
        finish();
    }

}
