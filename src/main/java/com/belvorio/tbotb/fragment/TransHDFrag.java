/*
 * onCreate attaches a TranslatePresenterImpl. Each onCreateView then binds views, builds fresh
 * lists and adapters, starts the presenter and shows the stored language pair. The presenter
 * reports back through the TranslationView methods, and each of these moves to the UI thread with
 * runOnUiThread and tests for null views first. showRecords refills the lists the adapters wrap,
 * and then RefreshTask and ScrollToEndTask redraw and scroll. Language changes from the swap
 * button and the dialog go back to the presenter, and onDestroyView stops the presenter before
 * unbinding.
 */
package com.belvorio.tbotb.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.adapter.SimpleTransAdapter;
import com.belvorio.hub.base.BaseFragment;
import com.belvorio.hub.bean.StringPair;
import com.belvorio.hub.bean.TranslationRecord;
import com.belvorio.hub.contract.TranslationView;
import com.belvorio.hub.contract.TranslationPresenter;
import com.belvorio.hub.dialog.HDChooseLanDialog;
import com.belvorio.hub.enums.StdLan;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.mvp.model.TranslatePresenterImpl;
import com.belvorio.tbotb.activity.DeviceBindActivity;
import com.belvorio.tbotb.activity.SetActivity;

import java.util.ArrayList;

/**
 * Two-sided translation screen. Source and translated lines appear in two lists, and the presenter
 * drives device state, recording waves and the record list through the TranslationView callbacks.
 */
public class TransHDFrag extends BaseFragment implements TranslationView, HDChooseLanDialog.DismissListener {

    /**
     * These fields are set by TransHDFrag_ViewBinding and nulled by its unbind. The callbacks
     * below test them for null to detect a destroyed view.
     */
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.tv_src_lan)
    TextView tvSrcLan;
    @BindView(R.id.tv_dest_lan)
    TextView tvDestLan;
    @BindView(R.id.rv_list_src)
    RecyclerView rvListSrc;
    @BindView(R.id.rv_list_dest)
    RecyclerView rvListDest;
    @BindView(R.id.wave_line_left)
    VoiceLineView waveLineLeft;
    @BindView(R.id.wave_line_right)
    VoiceLineView waveLineRight;

    /**
     * Created once in onCreate, so it outlives each view. start and stop bracket the life of each
     * view.
     */
    private TranslationPresenter presenter;
    private Unbinder unbinder;

    /**
     * Package-private so that RefreshTask and ScrollToEndTask can read the lists.
     */
    ArrayList<TranslationRecord> messages;
    ArrayList<StringPair> srcItems;
    ArrayList<StringPair> destItems;

    /**
     * Each adapter holds the list it was built with, so while the adapter is in use the lists are
     * cleared and refilled in place, never replaced.
     */
    SimpleTransAdapter srcAdapter;
    SimpleTransAdapter destAdapter;

    /**
     * Must run before setupRecyclerViews, because presenter.start() there may call showRecords,
     * which clears these lists.
     */
    private void initState() {
        // When a dt_trans_lan phrase was passed, the source language is set to Chinese and the
        // phrase chooses the target language.
        if (getArguments() != null) {
            String phrase = getArguments().getString("dt_trans_lan");
            if(!TextUtils.isEmpty(phrase)){
                HubPrefs.getInstance().setFromLan(activity, StdLan.ZH.getLanCode());
                // type stays -1 for any phrase other than the six listed. The second switch then
                // matches nothing, so the stored target is unchanged even though the source was
                // already set to Chinese.
                int type = -1;
                switch (phrase) {
                    case "我要中英翻译":
                        type = 0;
                        break;
                    case "我要中日翻译":
                        type = 1;
                        break;
                    case "我要中法翻译":
                        type = 2;
                        break;
                    case "我要中德翻译":
                        type = 3;
                        break;
                    case "我要中韩翻译":
                        type = 4;
                        break;
                    case "我要中俄翻译":
                        type = 5;
                        break;
                }
                // Maps the index to a target language code. For example, the second phrase gives
                // type 1 and stores JA.
                switch (type) {
                    case 0:
                        HubPrefs.getInstance().setToLan(activity, StdLan.EN.getLanCode());
                        break;
                    case 1:
                        HubPrefs.getInstance().setToLan(activity, StdLan.JA.getLanCode());
                        break;
                    case 2:
                        HubPrefs.getInstance().setToLan(activity, StdLan.FR.getLanCode());
                        break;
                    case 3:
                        HubPrefs.getInstance().setToLan(activity, StdLan.DE.getLanCode());
                        break;
                    case 4:
                        HubPrefs.getInstance().setToLan(activity, StdLan.KO.getLanCode());
                        break;
                    case 5:
                        HubPrefs.getInstance().setToLan(activity, StdLan.RU.getLanCode());
                        break;
                }
            }
        }
        // The lists are built fresh on every onCreateView, so the adapters always wrap the lists
        // that showRecords fills.
        messages = new ArrayList<>();
        srcItems = new ArrayList<>();
        destItems = new ArrayList<>();
        srcAdapter = new SimpleTransAdapter(activity, srcItems);
        destAdapter = new SimpleTransAdapter(activity, destItems);
        // Only the translated-side adapter gets the separate text colour.
        destAdapter.setTextColor(getResources().getColor(R.color.clr_trans_you));
    }

    /**
     * Requires bound views and the adapters from initState.
     */
    private void setupRecyclerViews() {
        // A LayoutManager can be attached to only one RecyclerView, so a second instance is
        // created for rvListDest.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        rvListSrc.setLayoutManager(layoutManager);
        rvListSrc.setAdapter(srcAdapter);
        layoutManager = new LinearLayoutManager(activity);
        rvListDest.setLayoutManager(layoutManager);
        rvListDest.setAdapter(destAdapter);
        presenter.start();
        // The pair is read from HubPrefs after start(), so the labels show whatever initState
        // stored.
        showLanguages(HubPrefs.getInstance().getFromLan(activity), HubPrefs.getInstance().getToLan(activity));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is made once per fragment instance, not once per view.
        setPresenter(new TranslatePresenterImpl(this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_trans, container, false);
        // Binding comes first because initState and setupRecyclerViews use the bound views.
        unbinder = ButterKnife.bind(this, view);
        initState();
        setupRecyclerViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stopped while the views are still bound. After unbind, the view fields are null and the
        // callbacks return early.
        presenter.stop();
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick({R.id.img_set, R.id.tv_state, R.id.img_swap, R.id.tv_src_lan, R.id.tv_dest_lan})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_set:
                startActivity(new Intent(activity, SetActivity.class));
                break;
            // Clicks on these five ids arrive through the listeners that TransHDFrag_ViewBinding
            // attaches.
            case R.id.tv_state:
                // Opens device binding only while the label shows the text that showConnectionState sets
                // for state 34.
                if (tvState.getText().toString().equals(getString(R.string.add_new_device))) {
                    startActivity(new Intent(getActivity(), DeviceBindActivity.class));
                }
                break;
            case R.id.img_swap:
                // Only the presenter is told here. The labels change only when showLanguagePair is
                // called.
                presenter.swapLanguages();
                break;
            case R.id.tv_src_lan:
            case R.id.tv_dest_lan:
                // Both language labels open the same dialog. onDismiss then reads the chosen pair
                // from HubPrefs.
                HDChooseLanDialog dialog = HDChooseLanDialog.newInstance();
                dialog.setOnDismissListener(this);
                dialog.show(getFragmentManager(), "chooseLanDialog");
                break;
        }
    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, unlike the
     * WithIntrinsicBounds variant, so each icon gets its minimum size as bounds first.
     */
    private void showLanguages(String srcLan, String destLan) {
        tvSrcLan.setText(StdLan.getLanName(srcLan));
        Drawable drawable = getResources().getDrawable(StdLan.getLanIcon(srcLan));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvSrcLan.setCompoundDrawables(drawable, null, null, null);
        tvDestLan.setText(StdLan.getLanName(destLan));
        drawable = getResources().getDrawable(StdLan.getLanIcon(destLan));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvDestLan.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void showRecognizedText(String text, boolean sourceSide) {
        // do nothing
    }

    @Override
    public void showLanguagePair(String srcLan, String destLan) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The views may have been unbound by the time this runnable runs.
                if (tvSrcLan == null) {
                    return;
                }
                showLanguages(srcLan, destLan);
            }
        });
    }

    @Override
    public void onDismiss() {
        // Passes the pair that the dialog left in HubPrefs on to the presenter.
        presenter.setLanguages(HubPrefs.getInstance().getFromLan(activity),
                HubPrefs.getInstance().getToLan(activity));
    }

    @Override
    public void showRecords(final ArrayList<TranslationRecord> list, final boolean scrollToEnd) {
        // The lists are changed on the UI thread, just before the adapter refresh posted after
        // them.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messages.clear();
                srcItems.clear();
                destItems.clear();
                // A null or empty list leaves all three lists empty. The refresh then shows
                // nothing, and ScrollToEndTask skips scrolling.
                if (list != null && list.size() > 0) {
                    messages.addAll(list);
                    for (TranslationRecord item : messages) {
                        // Records with fromWho 1 are mirrored: their source text goes to the
                        // translated list, and their translation with its audio goes to the source
                        // list. For example, a record with fromWho 0, source a and translation b
                        // adds a to srcItems and b, with its audio, to destItems.
                        if (item.getFromWho() == 1) {
                            destItems.add(new StringPair(item.getSrcContent()));
                            srcItems.add(new StringPair(item.getDestContent(), item.getDestAudio()));
                        } else {
                            destItems.add(new StringPair(item.getDestContent(), item.getDestAudio()));
                            srcItems.add(new StringPair(item.getSrcContent()));
                        }
                    }
                }
            }
        });
        // Gets the fragment and the scroll flag. It refreshes both adapters and may scroll 200 ms
        // later.
        getActivity().runOnUiThread(new RefreshTask(TransHDFrag.this, scrollToEnd));
    }

    @Override
    public void showRecording(final boolean isRecording, final boolean isLeft) {
        Logger.logDebug(tag, "isRecording " + isRecording + " isleft " + isLeft);
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While recording, only the wave on the side given by isLeft is visible. When
                // recording stops, both are hidden.
                if (isRecording) {
                    // Checking waveLineLeft alone is enough because unbind nulls both wave views
                    // together.
                    if (waveLineLeft != null) {
                        if (isLeft) {
                            waveLineLeft.setVisibility(View.VISIBLE);
                            waveLineRight.setVisibility(View.INVISIBLE);
                        } else {
                            waveLineRight.setVisibility(View.VISIBLE);
                            waveLineLeft.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    if (waveLineLeft != null) {
                        waveLineLeft.setVisibility(View.INVISIBLE);
                        waveLineRight.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void showVolume(final int level) {
        if (getActivity() == null) {
            return;
        }
        // Checked before posting to skip the UI-thread call once the views are gone or the
        // fragment is being removed. It is checked again inside because unbinding can happen
        // before the runnable runs.
        if (waveLineLeft == null || isRemoving()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waveLineRight == null) {
                    return;
                }
                // Volume is five times the level, e.g. level 4 gives 20.
                waveLineLeft.setVolume(level * 5);
                waveLineRight.setVolume(level * 5);
            }
        });
    }

    @Override
    public void showConnectionState(final int deviceState, String message, int snackbarType) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tvState == null) {
                    return;
                }
                int iconId = 0;
                // States 31 to 34 each set a label and a coloured icon. State 34 sets
                // add_new_device, the text that onViewClicked compares before opening
                // DeviceBindActivity.
                switch (deviceState) {
                    case 31:
                        tvState.setText(getString(R.string.connecting));
                        iconId = R.drawable.ic_state_red;
                        break;
                    case 32:
                        tvState.setText(getString(R.string.connected));
                        iconId = R.drawable.ic_state_green;
                        break;
                    case 33:
                        tvState.setText(getString(R.string.disconnected));
                        iconId = R.drawable.ic_state_red;
                        break;
                    case 34:
                        tvState.setText(getString(R.string.add_new_device));
                        iconId = R.drawable.ic_state_yellow;
                        break;
                }
                Drawable drawable = getResources().getDrawable(iconId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvState.setCompoundDrawables(drawable, null, null, null);
            }
        });
    }

    @Override
    public void setPresenter(TranslationPresenter presenter) {
        // Called from onCreate, which runs before onCreateView starts the presenter.
        this.presenter = presenter;
    }

    @Override
    public void showError(final String message) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.getInstance().showAlertDialog(activity, message);
            }
        });
    }

}
