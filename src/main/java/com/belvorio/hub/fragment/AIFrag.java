/*
 * Shows the outcome of a voice command in four sections, a now-playing bar, a guide entry, a list
 * of choices and a response card, each shown or hidden from what the presenter reports. A
 * VoiceCommandPresenter is created in onCreate and stored through setPresenter. It calls back
 * through the MultiOptionView methods, which may run off the main thread, so they move their work
 * to the UI thread and check that the views are still bound. User actions flow the other way:
 * button clicks call presenter playback methods or post EventBus events, and list picks reach
 * select, which passes the option to the presenter. Views exist only between onCreateView and
 * onDestroyView, while the presenter lives for the whole fragment.
 */
package com.belvorio.hub.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.activity.GuideActivity;
import com.belvorio.hub.adapter.MultiOptionAdapter;
import com.belvorio.hub.base.BaseFragment;
import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.bean.event.BottomDialogEvent;
import com.belvorio.hub.contract.MultiOptionView;
import com.belvorio.hub.contract.MultiOptionPresenter;
import com.belvorio.hub.media.MusicPlayer;
import com.belvorio.hub.media.TtsUtil;
import com.belvorio.hub.view.MarqueeTextview;
import com.belvorio.hub.mvp.model.VoiceCommandPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment for a voice command's result: the playing track, an active guide, a list of options and
 * a response card. The presenter calls back through MultiOptionView and gets user choices
 * through select.
 */
public class AIFrag extends BaseFragment implements MultiOptionView, MultiOptionAdapter.OnOptionSelectListener {

    Unbinder unbinder;

    @BindView(R.id.img_album) ImageView imgAlbum;
    @BindView(R.id.tv_song) MarqueeTextview tvSongName;
    @BindView(R.id.img_toggle) ImageView imgPlayPause;
    @BindView(R.id.tv_guide_name) TextView tvGuideName;
    @BindView(R.id.rv_list) RecyclerView rvList;
    @BindView(R.id.tv_response) TextView tvResponse;
    @BindView(R.id.cv_response) CardView cvResponse;
    @BindView(R.id.group_playing) Group groupPlaying;
    @BindView(R.id.group_guiding) Group groupGuiding;
    @BindView(R.id.group_list) Group groupList;


    /**
     * Created once in initAdapter and handed to the adapter; showAssistantState later refills this
     * same object instead of assigning a new list, then notifies the adapter.
     */
    private ArrayList<MultiOption> options;
    private MultiOptionAdapter adapter;
    /**
     * Set from onCreate through setPresenter, so it is non-null before any view exists; the click
     * handlers and onDestroyView use it without a null check.
     */
    private MultiOptionPresenter presenter;

    /**
     * Must run before initRecyclerView, which attaches the adapter built here; registering the
     * fragment as listener is what routes list picks into select.
     */
    private void initAdapter() {
        options = new ArrayList<>();
        adapter = new MultiOptionAdapter(activity, options);
        adapter.setListener(this);
    }

    /**
     * Needs rvList already bound and the adapter already built, which is why onCreateView calls it
     * last.
     */
    private void initRecyclerView() {
        rvList.setLayoutManager(new LinearLayoutManager(activity));
        rvList.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives this fragment as its view, and storing it here before
        // onCreateView lets it outlive each recreation of the view.
        setPresenter(new VoiceCommandPresenter(this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_ai, container, false);
        // Binding must come before initRecyclerView, which reads rvList.
        unbinder = ButterKnife.bind(this, v);

        initAdapter();
        initRecyclerView();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The presenter is stopped while the views are still bound; after unbind the fields are
        // null, and the UI callbacks return early when imgPlayPause is null.
        presenter.stop();
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * AIFrag_ViewBinding wires each listed view to this method, and the switch picks the action by
     * view id.
     */
    @OnClick({R.id.img_toggle, R.id.img_skip, R.id.tv_guide,R.id.btn_stop, R.id.btn_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_toggle:
                // The content description tracks the play state. showPlayback sets it to
                // "play" while playing and "pause" while paused. Any other value, including
                // whatever the layout starts with, takes the else branch.
                if(imgPlayPause.getContentDescription().toString().equals(getString(R.string.pause))) {
                    // Paused case: playback resumes, and the description flips to play at once
                    // instead of waiting for a showPlayback callback.
                    imgPlayPause.setContentDescription(getString(R.string.play));
                    presenter.setPlaying(true);
                } else {
                    imgPlayPause.setContentDescription(getString(R.string.pause));
                    presenter.setPlaying(false);
                }
                break;
            case R.id.img_skip:
                presenter.skipTrack(true);
                break;
            case R.id.tv_guide:
                openGuide(null);
                break;
            case R.id.btn_stop:
                // The bar is hidden here without waiting for a showPlayback callback with state 3.
                presenter.closePlayer();
                if(groupPlaying.getVisibility() != View.GONE) groupPlaying.setVisibility(View.GONE);
                break;
            case R.id.btn_close:
                // The fragment does not remove itself; closing is left to whichever EventBus
                // subscriber handles this ActionEvent.
                EventBus.getDefault().post(new ActionEvent(-34));
                break;
        }
    }

    public void openGuide(MultiOption option) {
        // Audio focus for TTS is turned on before GuideActivity is started from the hosting
        // activity.
        TtsUtil.getInstance().setUseAudioFocus(true);
        startActivity(new Intent(activity, GuideActivity.class));
    }

    @Override
    public void showConnectionState(int state, String message, int snackbarType) {}

    @Override
    public void showAssistantState(final MultiOption playing, final MultiOption guide, final List<MultiOption> optionList,
                                 final String response) {
        // Callbacks may come off the main thread. The update is dropped if the fragment is no
        // longer attached; the view part is dropped when it runs while the views are not bound.
        if(getActivity() != null) getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted before the view check, so the bottom dialog is updated even when this
                // fragment's views are gone.
                EventBus.getDefault().post(new BottomDialogEvent(-1));
                // imgPlayPause stands in for all bound views, because unbind clears them together.
                if(imgPlayPause == null) return;
                if(playing != null) {
                    Logger.logDebug(tag, "显示播放");
                    tvSongName.setText(playing.getName());
                    groupPlaying.setVisibility(View.VISIBLE);

                    // bind cover for music
                    if(!TextUtils.isEmpty(playing.getPicUrl())) {
                        Uri uri = Uri.parse(playing.getPicUrl());
                        DrawableTypeRequest<Uri> request = Glide.with(activity).load(uri);
                        request.placeholder(R.drawable.img_icon_music);
                        request.into(imgAlbum);
                    } else imgAlbum.setImageResource(R.drawable.img_icon_music);
                } else {
                    Logger.logDebug(tag, "关闭播放");
                    if(groupPlaying.getVisibility() != View.GONE) groupPlaying.setVisibility(View.GONE);
                }

                // Each section is set on its own: for example, a null track, a guide and an empty
                // list leave only the guide row visible.
                if(guide != null) {
                    tvGuideName.setText(guide.getName());
                    groupGuiding.setVisibility(View.VISIBLE);
                } else groupGuiding.setVisibility(View.GONE);

                // A null or empty list hides the list group but leaves the old items in options.
                if(optionList != null && optionList.size() > 0) {
                    options.clear();
                    options.addAll(optionList);
                    adapter.notifyDataSetChanged();
                    groupList.setVisibility(View.VISIBLE);
                } else groupList.setVisibility(View.GONE);

                // The card is only ever shown here, so an empty response keeps whatever text and
                // visibility the card already had.
                if(!TextUtils.isEmpty(response)) {
                    tvResponse.setText(response);
                    if(cvResponse.getVisibility() != View.VISIBLE) cvResponse.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void setLoadingShown(final boolean show) {
        // The loading dialog uses the fragment manager, so it is shown on the UI thread and
        // skipped once the fragment is detached.
        if(getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(show) CommonUtil.getInstance().showLoadingDialog(getFragmentManager());
                else CommonUtil.getInstance().dismissLoadingDialog();
            }
        });
    }

    @Override
    public void showPlayback(final MultiOption playing, final int state) {
        // This check runs on the caller's thread. imgPlayPause is checked again inside run because
        // the views can be unbound before the posted task runs. Updates are ignored while the
        // music service is not running.
        if(getActivity() == null || imgPlayPause == null || !MusicPlayer.isServiceRunning()) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(imgPlayPause == null) return;
                // A null track leaves the title and cover as they were, and only the state switch
                // below applies.
                if(playing != null) {
                    tvSongName.setText(playing.getName());
                    groupPlaying.setVisibility(View.VISIBLE);

                    // bind cover for music
                    if(!TextUtils.isEmpty(playing.getPicUrl())) {
                        Uri uri = Uri.parse(playing.getPicUrl());
                        DrawableTypeRequest<Uri> request = Glide.with(activity).load(uri);
                        request.placeholder(R.drawable.img_icon_music);
                        request.into(imgAlbum);
                    } else imgAlbum.setImageResource(R.drawable.img_icon_music);
                }
                // 1 = playing, 2 = paused, 3 = closed
                switch (state) {
                    case 1:
                        imgPlayPause.setImageResource(R.drawable.btn_player_ctrl_pause);
                        imgPlayPause.setContentDescription(getString(R.string.play));
                        break;
                    case 2:
                        imgPlayPause.setImageResource(R.drawable.btn_player_ctrl_play);
                        imgPlayPause.setContentDescription(getString(R.string.pause));
                        break;
                    // State 3 hides the bar but keeps the icon and description from the last
                    // state; any value other than 1, 2 or 3 changes nothing.
                    case 3:
                        groupPlaying.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    @Override
    public void showPrompt(int promptType, String text) {
        // Posted from whatever thread calls, with no switch to the UI thread.
        EventBus.getDefault().post(new BottomDialogEvent(promptType, text));
    }

    @Override
    public void setPresenter(MultiOptionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(final String errorMessage) {
        if(getActivity() == null || TextUtils.isEmpty(errorMessage)) return;
        // One specific message is treated as a missing contacts permission: instead of an alert,
        // READ_CONTACTS is requested with request code 9, and the result goes to the fragment's
        // onRequestPermissionsResult.
        if(errorMessage.equals(getString(R.string.can_not_read_contact)))
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 9);
        else getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.getInstance().showAlertDialog(activity, errorMessage);
                }
            });
    }

    @Override
    public void select(MultiOption option) {
        // Reached from the adapter through OnOptionSelectListener, registered in initAdapter.
        presenter.selectOption(option);
    }
}
