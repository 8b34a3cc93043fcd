/*
 * Shows one note in an editable text area for voice writing and passes user actions and text
 * changes to a VoiceWritePresenter, which calls back through the VoiceWriteView methods to refresh
 * the text, the language label or show errors. onCreate creates the presenter. onCreateView binds
 * the views, takes the note from the arguments, hands it to the presenter and wires the listeners.
 * Presenter callbacks are posted to the UI thread and return early once the fragment is detached.
 * The current text goes to finishEditing when the root layout shrinks by more than a third of the
 * display height and again when the view is destroyed; the presenter is stopped in onDestroy.
 */
package com.belvorio.hub.fragment;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.activity.LanChooseActivity;
import com.belvorio.hub.base.BaseFragment;
import com.belvorio.hub.binding.AbstractFragVoiceWriteBinding;
import com.belvorio.hub.bean.Note;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.contract.VoiceWriteView;
import com.belvorio.hub.contract.VoiceWritePresenter;
import com.belvorio.hub.dialog.ChooseLanDialog;
import com.belvorio.hub.enums.StdLan;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.mvp.model.NotePadPresenter;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered in initListeners as a layout-change listener on clParent, so resizes of the root
 * layout arrive in onLayoutChange.
 */
public class VoiceWriteFrag extends BaseFragment implements VoiceWriteView, View.OnLayoutChangeListener {

    @BindView(R.id.edt_record)
    EditText edtRecord;
    @BindView(R.id.tv_lan)
    TextView tvLan;
    @BindView(R.id.cb_favor)
    CheckBox cbFavor;
    @BindView(R.id.sv_content)
    ScrollView svContent;
    @BindView(R.id.cl_parent)
    ConstraintLayout clParent;

    Unbinder unbinder;
    private Note note;
    private VoiceWritePresenter presenter;
    /**
     * Height in pixels that a change in clParent's bottom edge must exceed to count as the
     * keyboard opening or closing. It is a third of the display height, e.g. 1920 / 3 = 640. If no
     * WindowManager is returned, the point stays 0 and the threshold is 0, so any nonzero change
     * counts.
     */
    private int keyboardThreshold;
    /**
     * Data-binding object for frag_voice_write; it is given the note in initViews and unbound in
     * onDestroyView.
     */
    private AbstractFragVoiceWriteBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onCreateView, because initEditorData hands it the note.
        setPresenter(new NotePadPresenter(this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be bound before the init steps run. initViews and initListeners use bound
        // views, and initViews also needs the note chosen by initEditorData.
        binding = DataBindingUtil.inflate(inflater, R.layout.frag_voice_write, container, false);
        unbinder = ButterKnife.bind(this, binding.getRoot());
        initEditorData();
        initViews();
        initListeners();
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // onDestroyView runs before onDestroy, so the presenter still receives the final
        // finishEditing call before it is stopped.
        presenter.stop();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.logDebug(tag, "onDestroyView exe");
        // The text is read before unbinder.unbind sets edtRecord to null, so the last edit reaches
        // the presenter.
        presenter.finishEditing(edtRecord.getText().toString());
        unbinder.unbind();
        binding.unbind();
        super.onDestroyView();
    }

    private void initEditorData() {
        // A Note passed as a Serializable under dt_choose_one is edited; otherwise a new Note is
        // used, so note and the presenter's note are set in every case.
        if (getArguments() != null && getArguments().getSerializable("dt_choose_one") != null)
            note = (Note) getArguments().getSerializable("dt_choose_one");
        else note = new Note();
        presenter.setNote(note);

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (wm != null) wm.getDefaultDisplay().getSize(point);
        keyboardThreshold = point.y / 3;
    }

    private void initListeners() {
        // Only the layout listener and the text watcher are registered here; clicks are wired by
        // the binding class, and the checkbox listener is set in initViews.
        clParent.addOnLayoutChangeListener(this);
        new ChooseLanDialog.LanDismissListener() {
            @Override
            public void onDismiss() {
                updateLanguage(HubPrefs.getInstance().getVwLan(activity));
            }
        };
        // edit text
        edtRecord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The full text is reported after every change, including when showNoteText
                // replaces it.
                presenter.onContentChanged(editable.toString());
            }
        });
    }

    private void initViews() {
        // Gives the layout the same Note object that was passed to presenter.setNote.
        binding.setNote(note);
        cbFavor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle of the favourite box is passed straight to the presenter, whether
                // the user or a setChecked call made it.
                presenter.setFavor(isChecked);
            }
        });
        // The label starts from the stored voice-writing language in HubPrefs; later changes
        // arrive through showLanguage.
        updateLanguage(HubPrefs.getInstance().getVwLan(activity));
    }

    private void updateLanguage(String lanType) {
        tvLan.setText(StdLan.getLanName(lanType));
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to
        // its minimum size first; without that the icon would not appear.
        Drawable drawable = getResources().getDrawable(StdLan.getLanIcon(lanType));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLan.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void showNoteText(int length, final String temp) {
        // Presenter callbacks may come from any thread; once the fragment is detached or its views
        // are unbound, the update is dropped.
        if (getActivity() == null || !isAdded() || edtRecord == null) return;
        getActivity().runOnUiThread(new Runnable() {//必须放在UI主线程执行
            @Override
            public void run() {
                // An empty or null text leaves the editor as it was. Otherwise the text is
                // replaced and the scroll view jumps to the bottom. Focus is then restored with
                // the cursor after the last character, e.g. position 12 for a 12-character text.
                if (!TextUtils.isEmpty(temp)) {
                    edtRecord.setFocusable(false);
                    edtRecord.setText(temp);
                    svContent.fullScroll(ScrollView.FOCUS_DOWN);
                    edtRecord.setFocusable(true);
                    edtRecord.setFocusableInTouchMode(true);
                    edtRecord.requestFocus();
                    edtRecord.setSelection(temp.length());
                }
            }
        });
    }

    @Override
    public void openLanguageChooser() {
        // Starts LanChooseActivity with dt_lan_type set to lantype_vw.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), LanChooseActivity.class);
                intent.putExtra("dt_lan_type", "lantype_vw");
                startActivity(intent);
            }
        });
    }

    @Override
    public void showLanguage(final String curName) {
        // curName is passed to updateLanguage as a language type, which StdLan maps to a name and
        // an icon.
        if (getActivity() == null || !isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateLanguage(curName);
            }
        });
    }

    @Override
    public void setPresenter(VoiceWritePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(final String errorMessage) {
        // Unlike the other callbacks, this checks only for an activity, then shows errorMessage in
        // an alert dialog on the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.getInstance().showAlertDialog(getContext(), errorMessage);
                }
            });
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // If bottom or oldBottom is zero, as on the first layout, nothing is reported.
        Logger.logDebug(tag, "onLayoutChange oldBottom " + oldBottom + " bottom " + bottom);
        // A bottom edge that rises by more than keyboardThreshold is treated as the keyboard
        // opening, and the current text goes to finishEditing. E.g. with a threshold of 640, a
        // bottom moving from 1800 to 1000 (drop 800) triggers it, while 1800 to 1500 (drop 300)
        // does not.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyboardThreshold)
        { // 开键盘
            Logger.logDebug(tag, "keyboard open");
            presenter.finishEditing(edtRecord.getText().toString());
        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyboardThreshold)
        { // 关键盘
            // A rise of the same size is only logged.
            Logger.logDebug(tag, "keyboard close");
        }
    }

    @OnClick({R.id.iv_ai, R.id.tv_lan, R.id.btn_save})
    public void onViewClicked(View view) {
        // All three clicked views arrive through the listeners set by the binding class; the
        // switch picks the action by view id.
        switch (view.getId()) {
            case R.id.tv_lan:
                presenter.chooseLanguage();
                break;
            case R.id.btn_save:
                // The save button hands the current text to presenter.copyContent.
                presenter.copyContent(edtRecord.getText().toString());
                break;
            case R.id.iv_ai:
                // The AI icon bypasses the presenter and posts an ActionEvent with a fixed action
                // code and text to the default EventBus for its subscribers.
                ActionEvent actionEvent = new ActionEvent();
                actionEvent.setAction(-33);
                actionEvent.setText("func_type_ai");
                EventBus.getDefault().post(actionEvent);
                break;
        }
    }
}
