/*
 * Drives a voice-translation screen that shows a source list above a destination list, the current
 * language pair with icons, a highlight on the side being recorded, and interim recognized text.
 * onCreate creates the presenter; onCreateView binds the views, registers with EventBus, builds
 * the adapters and recyclers, then starts the presenter; onDestroy stops it. Presenter callbacks
 * post their work to the UI thread and test bound view fields for null first, because unbinding in
 * onDestroyView sets them to null. showRecords refills the records and both row lists in one
 * posted runnable, then posts ShowResultsRunnable, which reveals the lists, refreshes both
 * adapters and schedules a scroll to the last row.
 */
package com.belvorio.hub.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.activity.LanChooseActivity;
import com.belvorio.hub.adapter.SimpleTransAdapter;
import com.belvorio.hub.base.BaseFragment;
import com.belvorio.hub.bean.StringPair;
import com.belvorio.hub.bean.TranslationRecord;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.bean.event.MicStateEvent;
import com.belvorio.hub.contract.TranslationView;
import com.belvorio.hub.contract.TranslationPresenter;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.dialog.ChooseLanDialog;
import com.belvorio.hub.enums.StdLan;
import com.belvorio.hub.mvp.model.TranslatePresenterImpl;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen with a two-sided translation list, source on top and destination below. It receives
 * connection, recording, text and record callbacks from its presenter through TranslationView.
 */
public class TransFrag extends BaseFragment implements TranslationView {
    /**
     * Holds the full list from the last showRecords. ScrollToEndRunnable uses its size to pick
     * the last row in both lists.
     */
    ArrayList<TranslationRecord> records;
    @BindView(R.id.cl_parent)
    ConstraintLayout clParent;
    /**
     * Set in onCreateView by ButterKnife.bind and unbound in onDestroyView, so onDestroyView
     * assumes onCreateView has already run.
     */
    Unbinder unbinder;
    /**
     * Set in onCreate through setPresenter; onCreateView calls start on it, so it must exist
     * before the view is created.
     */
    private TranslationPresenter presenter;
    /**
     * Row data for the two adapters. showRecords refills both with one entry per record, so they
     * stay the same length.
     */
    private ArrayList<StringPair> srcItems;
    private ArrayList<StringPair> destItems;
    /**
     * Adapters over srcItems and destItems; each also tracks a selected path, which
     * onListPlayFinish clears.
     */
    SimpleTransAdapter srcAdapter;
    SimpleTransAdapter destAdapter;
    @BindView(R.id.img_skin_dest)
    ImageView imgDest;
    @BindView(R.id.img_skin_src)
    ImageView imgSrc;
    @BindView(R.id.img_switch)
    ImageView imgSwitch;
    /**
     * Cached by updateLanguages with bounds already set, ready for setCompoundDrawables.
     */
    private Drawable srcIcon;
    private Drawable destIcon;
    /**
     * Filled from HubPrefs on a background thread by the dismiss listener built in initAdapters,
     * then read by a runnable on the main looper.
     */
    private String srcLan;
    @BindView(R.id.ll_dest)
    LinearLayout llDest;
    @BindView(R.id.ll_src)
    LinearLayout llSrc;
    private String destLan;
    /**
     * Null after unbinding; ShowResultsRunnable and ScrollToEndRunnable test this field to tell
     * whether the views are still bound.
     */
    @BindView(R.id.rv_list_dest)
    RecyclerView rvListDest;
    @BindView(R.id.rv_list_src)
    RecyclerView rvListSrc;
    @BindView(R.id.tv_dest)
    TextView tvDest;
    @BindView(R.id.tv_log)
    TextView tvLog;
    @BindView(R.id.tv_stop)
    TextView tvStop;
    @BindView(R.id.tv_result)
    TextView tvResult;
    /**
     * Shows interim recognized text for the source side in place of rvListSrc; ShowResultsRunnable
     * hides it again.
     */
    @BindView(R.id.tv_process_top)
    TextView tvProcessTop;
    /**
     * Same role as tvProcessTop, standing in for rvListDest on the destination side.
     */
    @BindView(R.id.tv_process_bottom)
    TextView tvProcessBottom;
    @BindView(R.id.tv_src)
    TextView tvSrc;

    /**
     * The presenter is created here, once per fragment instance, while onCreateView may run
     * several times and calls start each time.
     */
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        this.setPresenter(new TranslatePresenterImpl(this));
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.frag_voice_trans, container, false);
        this.unbinder = ButterKnife.bind(this, rootView);
        // Registered here and unregistered in onDestroyView, so MicStateEvent is delivered only
        // while the views are bound.
        EventBus.getDefault().register(this);
        // Views must be bound before initRecyclers uses the RecyclerViews, and the adapters must
        // exist before they are attached; the presenter starts last so its first callbacks find
        // everything ready.
        this.initAdapters();
        this.initRecyclers();
        this.presenter.start();
        return rootView;
    }

    public void onDestroy() {
        // Pairs with the start call made in onCreateView.
        this.presenter.stop();
        super.onDestroy();
    }

    /**
     * Leaves the EventBus that onCreateView joined and nulls every bound view. Callbacks that
     * arrive later check these fields before touching them.
     */
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        this.unbinder.unbind();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onListPlayFinish(MicStateEvent event) {
        if (event == null) {
            return;
        }
        // Only state 10 clears the selection; every other state is ignored.
        if (event.getState() == 10) {
            // Both adapters are refreshed only when a path is actually selected, which avoids a
            // full rebind on every such event.
            if (!TextUtils.isEmpty(this.destAdapter.getSelectedPath()) || !TextUtils.isEmpty(this.srcAdapter.getSelectedPath())) {
                this.destAdapter.setSelectedPath(null);
                this.srcAdapter.setSelectedPath(null);
                this.destAdapter.notifyDataSetChanged();
                this.srcAdapter.notifyDataSetChanged();
            }
        }
    }

    public void onResume() {
        super.onResume();
        // Reloads the pair from HubPrefs on each resume, so a pair stored while another screen was
        // on top appears when this one returns.
        this.updateLanguages(HubPrefs.getInstance().getFromLan(this.activity), HubPrefs.getInstance().getToLan(this.activity));
    }

    @OnClick({R.id.img_ai, R.id.img_skin_src, R.id.tv_src, R.id.img_skin_dest, R.id.tv_dest, R.id.img_switch})
    public void onViewClicked(View view) {
        // img_ai only posts an ActionEvent for other subscribers to handle, and the swap is handed
        // to the presenter; neither case changes the labels here.
        switch (view.getId()) {
            case R.id.img_ai:
                ActionEvent event = new ActionEvent();
                event.setAction(-33);
                event.setText("func_type_ai");
                EventBus.getDefault().post(event);
                return;
            case R.id.img_switch:
                this.presenter.swapLanguages();
                return;
            case R.id.img_skin_src:
            case R.id.tv_src:
                // Both language sides open the same chooser, and the dt_lan_type extra tells it
                // which side is being chosen.
                Intent srcSelection = new Intent(this.getActivity(), LanChooseActivity.class);
                srcSelection.putExtra("dt_lan_type", "lantype_trans_src");
                this.startActivity(srcSelection);
                return;
            case R.id.img_skin_dest:
            case R.id.tv_dest:
                Intent destSelection = new Intent(this.getActivity(), LanChooseActivity.class);
                destSelection.putExtra("dt_lan_type", "lantype_trans_des");
                this.startActivity(destSelection);
                return;
            default:
        }
    }

    /**
     * Requires bound views: showLanguagePair checks tvSrc before calling it, and onResume calls it
     * while the views exist.
     */
    private void updateLanguages(String from, String to) {
        srcIcon = getResources().getDrawable(StdLan.getLanIcon(from));
        // setCompoundDrawables draws nothing unless bounds are set, so each icon gets its minimum
        // width and height.
        srcIcon.setBounds(0, 0, srcIcon.getMinimumWidth(), srcIcon.getMinimumHeight());
        destIcon = getResources().getDrawable(StdLan.getLanIcon(to));
        destIcon.setBounds(0, 0, destIcon.getMinimumWidth(), destIcon.getMinimumHeight());

        tvSrc.setText(StdLan.getLanName(from));
        tvSrc.setCompoundDrawables(srcIcon, null, null, null);
        tvDest.setText(StdLan.getLanName(to));
        tvDest.setCompoundDrawables(destIcon, null, null, null);
    }

    private void initAdapters() {
        // showRecords clears and refills these lists in place rather than replacing them, and
        // ScrollToEndRunnable reads the size of records.
        records = new ArrayList();
        srcItems = new ArrayList<>();
        destItems = new ArrayList<>();
        srcAdapter = new SimpleTransAdapter(activity, srcItems);
        destAdapter = new SimpleTransAdapter(activity, destItems);
        // On dismiss, the stored pair is read on a new thread, and a main-looper runnable applies
        // srcLan and destLan to the labels 50 ms later.
        ChooseLanDialog.LanDismissListener lanDialogDismiss = new ChooseLanDialog.LanDismissListener() {
            public void onDismiss() {
                (new Thread(new Runnable() {
                    public void run() {
                        // job to change languages
                        srcLan = HubPrefs.getInstance().getFromLan(activity);
                        destLan = HubPrefs.getInstance().getToLan(activity);

                    }
                })).start();
                (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                    public void run() {
                        // delayed runnable to set screen according to languages from prefs
                        updateLanguages(srcLan, destLan);
                    }
                }, 50);
            }
        };
    }

    private void initRecyclers() {
        // Each list gets its own LinearLayoutManager, because a RecyclerView needs a layout
        // manager of its own.
        rvListSrc.setLayoutManager(new LinearLayoutManager(activity));
        rvListSrc.setAdapter(srcAdapter);
        rvListDest.setLayoutManager(new LinearLayoutManager(activity));
        rvListDest.setAdapter(destAdapter);
    }

    /**
     * Presenter callbacks may come from a worker thread, so the view update is posted to the UI
     * thread. Nothing happens once the fragment has no activity or its views are unbound.
     */
    public void showLanguagePair(final String from, final String to) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // job to run on UI thread
                    if (tvSrc == null) return;
                    updateLanguages(from,to);
                }
            });
        }
    }

    /**
     * No-op: this screen displays neither the connection state nor the volume.
     */
    public void showConnectionState(int state, String message, int snackbarType) {
    }

    public void showVolume(int percent) {
    }

    // sets all records in the arrayList and signals adapters of data change
    public void showRecords(final ArrayList<TranslationRecord> recordsReceived, boolean scroll) {
        // Both runnables go to the same UI-thread queue in order, so the refill finishes before
        // ShowResultsRunnable reads the lists; when called on the UI thread, runOnUiThread runs
        // them at once, in the same order.
        if(getActivity() != null && this.rvListSrc != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // refills the rows on the UI thread, before ShowResultsRunnable refreshes the lists
                    records.clear();
                    srcItems.clear();
                    destItems.clear();
                    // A null or empty list leaves all three lists empty, which clears both panels.
                    if(recordsReceived != null && recordsReceived.size() > 0){
                        records.addAll(recordsReceived);
                        for (TranslationRecord record : records) {
                            // fromWho 1 puts the source text in the lower list and the translation
                            // with its audio in the upper list, and any other value does the
                            // reverse. For example, a record with fromWho 1 adds its source
                            // content to destItems and its destination content with audio to
                            // srcItems, so each record adds exactly one row to each list.
                            if (record.getFromWho() == 1) {
                                destItems.add(new StringPair(record.getSrcContent()));
                                srcItems.add(new StringPair(record.getDestContent(), record.getDestAudio()));
                            } else {
                                srcItems.add(new StringPair(record.getSrcContent()));
                                destItems.add(new StringPair(record.getDestContent(), record.getDestAudio()));
                            }
                        }
                    }
                }
            });
            getActivity().runOnUiThread(new ShowResultsRunnable(this, scroll));
        }
    }

    /**
     * Highlights the side being recorded: isUpper marks the source panel, otherwise the destination
     * panel. When not recording, both backgrounds are cleared. llSrc is checked again inside
     * because the views may be unbound before the runnable runs.
     */
    public void showRecording(final boolean recording, final boolean isUpper) {
        if(this.getActivity() != null && !this.isRemoving() && llSrc != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if(llSrc == null){
                        return;
                    }
                    if (recording) {
                        if (isUpper) {
                            Logger.logDebug(tag, "设置背景");
                            llSrc.setBackground(getResources().getDrawable(R.drawable.bg_trans_src));
                            llDest.setBackground(null);
                        } else {
                            llDest.setBackground(getResources().getDrawable(R.drawable.bg_trans_dest));
                            llSrc.setBackground(null);
                        }
                    } else {
                        llDest.setBackground(null);
                        llSrc.setBackground(null);
                    }

                }
            });
        }
    }

    /**
     * Replaces a panel's list with its progress label while text is being recognized, and
     * ShowResultsRunnable reverses the swap when records arrive. Visibility changes only on the
     * first update; later updates just replace the text.
     */
    public void showRecognizedText(final String text, final boolean isUpper) {
        if (getActivity() != null) {
            if (tvProcessTop != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Checked again inside the runnable because the views can be unbound
                        // between posting and running.
                        if (tvProcessTop == null) return;
                        if (isUpper) { //处理与显示语言1
                            if (tvProcessTop.getVisibility() == View.GONE) {
                                tvProcessTop.setVisibility(View.VISIBLE);
                                rvListSrc.setVisibility(View.GONE);
                            }
                            tvProcessTop.setText(text);        //set text according to status received
                        } else {            //处理与显示语言2
                            if (tvProcessBottom.getVisibility() == View.GONE) {
                                tvProcessBottom.setVisibility(View.VISIBLE);
                                rvListDest.setVisibility(View.GONE);
                            }
                            tvProcessBottom.setText(text);
                        }

                    }
                });
            }
        }

    }

    public void setPresenter(TranslationPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * No view is touched here, so only the activity is checked before posting the dialog.
     */
    public void showError(final String errorMsg) {
        if (this.getActivity() == null) {
            return;
        } else {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // show the error dialog
                    CommonUtil.getInstance().showAlertDialog(activity, errorMsg);
                }
            });
        }
    }
}
