/*
 * Drives a voice-assistant home screen: a microphone animation, a device connection badge, a music
 * playback card, a navigation card, the user's last spoken command and a list of selectable
 * options. Input arrives two ways. Device and microphone states come as EventBus posts handled on
 * the main thread. Content comes from callbacks of the MultiOptionPresenter created in onCreate,
 * and these callbacks move their view work onto the UI thread themselves. Clicks go back to that
 * presenter or open other activities. A hint layout should appear only while all four content
 * panels are hidden, so updateCmdPromptVisibility is rerun whenever a panel closes.
 */
package com.belvorio.tbotb.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.activity.GuideActivity;
import com.belvorio.hub.adapter.MultiOptionAdapter;
import com.belvorio.hub.base.BaseFragment;
import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.bean.event.MicStateEvent;
import com.belvorio.hub.contract.MultiOptionView;
import com.belvorio.hub.contract.MultiOptionPresenter;
import com.belvorio.hub.media.MusicPlayer;
import com.belvorio.hub.media.NaviManager;
import com.belvorio.hub.media.WakeupManager;
import com.belvorio.hub.mvp.model.VoiceCommandPresenter;
import com.belvorio.hub.view.MarqueeTextview;
import com.belvorio.tbotb.activity.DeviceBindActivity;
import com.belvorio.tbotb.activity.SetActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is the view for the presenter contract and also the option adapter's selection
 * listener, so a tap on a list row returns here through select.
 */
public class AIHDFrag extends BaseFragment implements MultiOptionView, MultiOptionAdapter.OnOptionSelectListener {

    @BindView(R.id.wave_line)
    VoiceLineView waveLine;
    @BindView(R.id.img_mic)
    ImageView imgMic;
    @BindView(R.id.tv_dest)
    MarqueeTextview tvDest;
    @BindView(R.id.tv_speed)
    MarqueeTextview tvSpeed;
    @BindView(R.id.tv_retain_dis)
    MarqueeTextview tvRetainDis;
    @BindView(R.id.tv_retain_time)
    MarqueeTextview tvRetainTime;
    @BindView(R.id.img_play_pause)
    ImageView imgPlayPause;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_user_cmd)
    TextView tvUserCmd;

    @BindView(R.id.ll_cmd_prompt)
    LinearLayout llCmdPrompt;
    @BindView(R.id.cv_user_cmd)
    CardView cvUserCmd;
    @BindView(R.id.cv_play_module)
    CardView cvPlayModule;
    @BindView(R.id.tv_song_name)
    TextView tvSongName;
    @BindView(R.id.img_album)
    ImageView imgAlbum;
    @BindView(R.id.cv_guide_module)
    CardView cvGuideModule;
    @BindView(R.id.ll_list)
    LinearLayout llList;

    @BindView(R.id.pb_think) ProgressBar pbThink;
    @BindView(R.id.tv_state)
    TextView tvState;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; after unbinding,
     * every bound view field reads null, which is what the null guards throughout this class test.
     */
    private Unbinder unbinder;
    /**
     * The list handed to the adapter in initAdapter; showAssistantState clears and refills this
     * same instance rather than replacing the field, then notifies the adapter.
     */
    private ArrayList<MultiOption> options;

    private MultiOptionAdapter adapter;
    /**
     * Assigned in onCreate through setPresenter, before onCreateView runs, so initRecyclerView,
     * the click handler and the callbacks can all rely on it being set.
     */
    private MultiOptionPresenter presenter;

    /**
     * 显示，隐藏部分模块后对提示语进行显隐藏操作
     */
    private void updateCmdPromptVisibility() {
        //视图可能已被解绑
        if(cvUserCmd == null){
            // Checking one bound field is enough, since unbind clears all of them together.
            return;
        }
        // INVISIBLE counts as shown here; only GONE panels count as hidden. For example, closing
        // the playback card while the list, command card and guide card are already GONE makes all
        // four tests pass and the hint appears.
        if (cvUserCmd.getVisibility() == View.GONE && cvPlayModule.getVisibility() == View.GONE
                && cvGuideModule.getVisibility() == View.GONE && llList.getVisibility() == View.GONE) {
            llCmdPrompt.setVisibility(View.VISIBLE);
        } else {
            llCmdPrompt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onCreateView, which starts it inside initRecyclerView.
        setPresenter(new VoiceCommandPresenter(this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_ai, container, false);
        // Views are bound before registering with EventBus, so a delivered event finds non-null
        // fields, and the adapter is built before initRecyclerView attaches it.
        unbinder = ButterKnife.bind(this, view);
        //注册Eventbus
        EventBus.getDefault().register(this);
        //初始化适配器
        initAdapter();
        //初始化列表
        initRecyclerView();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding first nulls the view fields; events or posted runnables still pending after
        // this point hit the null guards instead of touching detached views.
        unbinder.unbind();
        presenter.stop();
        //注销EventBus
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Maps a device state code to the status label text and a colored dot; the four codes match
     * those in showConnectionState, but this path never starts or stops wakeup listening.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateReceived(int state) {
        int drawableResId = 0;
        switch (state) {
            case 34:
                //未绑定，显示黄色状态，和“添加新设备”
                tvState.setText(getString(R.string.add_new_device));
                drawableResId = R.drawable.ic_state_yellow;
                break;
            case 33:
                //未连接，显示红色状态，连接状态“离线”
                tvState.setText(getString(R.string.disconnected));
                drawableResId = R.drawable.ic_state_red;
                break;
            case 31:
                //正在连接，显示红色状态，连接状态“连接中...”
                tvState.setText(getString(R.string.connecting));
                drawableResId = R.drawable.ic_state_red;
                break;
            case 32:
                //已绑定，已连接，显示绿色状态，连接状态“已连接”
                tvState.setText(getString(R.string.connected));
                drawableResId = R.drawable.ic_state_green;
                break;
            default:
                break;
        }
        //设备在线状态
        Drawable drawable = getResources().getDrawable(drawableResId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvState.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 接收麦克风状态设置动画
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicStateReceived(MicStateEvent event) {
        // An event already queued on the main thread can still be delivered after unbind, when
        // imgMic is null.
        if(imgMic == null){
            return;
        }
        int state = event.getState();
        //当前动画状态
        String curState = imgMic.getContentDescription().toString();
        //当前收到的音量
        int volume = (int) (event.getLevel() * 100.0F);
        switch (state) {
            case 10:
                //MIC待机状态，应该为常亮状态
                imgMic.setContentDescription(getString(R.string.mic_normal));
                imgMic.setImageResource(R.drawable.ic_mic);
                imgMic.setVisibility(View.VISIBLE);
                pbThink.setVisibility(View.INVISIBLE);
                waveLine.setVisibility(View.GONE);
                break;
            case 16:
                //MIC识别状态，应该为录音状态
                imgMic.setContentDescription(getString(R.string.mic_recording));
                imgMic.setVisibility(View.GONE);
                pbThink.setVisibility(View.INVISIBLE);
                waveLine.setVisibility(View.VISIBLE);
                break;
            case 13:
                //MIC思考状态，应该为思考中状态，设置5s后回到正常模式
                if (curState.equals(getString(R.string.mic_recording))) {
                    imgMic.setContentDescription(getString(R.string.mic_thinking));
                    imgMic.setVisibility(View.GONE);
                    pbThink.setVisibility(View.VISIBLE);
                    waveLine.setVisibility(View.GONE);
                    //5s后如果mic指示器仍在think，则重置为待机状态
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The view may have been destroyed during the delay.
                            if (imgMic == null) {
                                return;
                            }
                            if (imgMic.getContentDescription().equals(getString(R.string.mic_thinking))) {
                                onMicStateReceived(new MicStateEvent(10, 0.0F));
                            }
                        }
                    }, 5000);
                }
                break;
            case 15:
                //MIC合成状态，应该为播放状态
                imgMic.setContentDescription(getString(R.string.mic_speaking));
                imgMic.setImageResource(R.drawable.ic_mic);
                imgMic.setVisibility(View.VISIBLE);
                pbThink.setVisibility(View.INVISIBLE);
                waveLine.setVisibility(View.GONE);
                break;
            case 17:
                //MIC录音波形 应该有波形声音
                if (curState.equals(getString(R.string.mic_recording))) {
                    if (imgMic == null) {
                        return;
                    }
                    // Each visibility is set only if it differs, so the repeated level events do
                    // not reset views that are already in place.
                    if (imgMic.getVisibility() != View.GONE) {
                        imgMic.setVisibility(View.GONE);
                    }
                    if (pbThink.getVisibility() != View.GONE) {
                        pbThink.setVisibility(View.INVISIBLE);
                    }
                    if (waveLine.getVisibility() != View.VISIBLE) {
                        waveLine.setVisibility(View.VISIBLE);
                    }
                    waveLine.setVolume(volume * 5);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 在onResume中对当前播放状态进行检测并做出相应修改
     */
    @Override
    public void onResume() {
        super.onResume();
        // Defaults to playing. Example: with a current option and no manual pause the state stays
        // 1; with a manual pause it is 2; with no current option it is 3 and showPlayback hides
        // the card, since the null option skips the name and artwork update.
        int playState = 1;
        if (VoiceCommandPresenter.getCurrentOption() == null) {
            playState = 3;//隐藏
        } else {
            if (MusicPlayer.getInstance().isManualPause()) {
                playState = 2;//暂停
            }
        }
        showPlayback(VoiceCommandPresenter.getCurrentOption(), playState);
    }

    @OnClick({R.id.img_set, R.id.tv_state, R.id.img_home, R.id.img_back, R.id.img_play_pause, R.id.img_next
            , R.id.img_play_next, R.id.img_fav, R.id.img_music_menu, R.id.img_arrow_down})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_arrow_down:
                // Posts an ActionEvent with code -34 for other subscribers, then rechecks the
                // hint, since another panel may already be hidden.
                EventBus.getDefault().post(new ActionEvent(-34));
                updateCmdPromptVisibility();
                break;
            case R.id.img_set:
                //打开设置页面
                startActivity(new Intent(activity, SetActivity.class));
                break;
            case R.id.tv_state:
                //如果是绑定设备，则跳转到设备绑定页面
                if (tvState.getText().toString().equals(getString(R.string.add_new_device))) {
                    startActivity(new Intent(activity, DeviceBindActivity.class));
                }
                break;
            case R.id.img_play_pause:
                //播放控制
                if (imgPlayPause.getContentDescription().toString().equals(getString(R.string.pause))) {
                    imgPlayPause.setContentDescription(getString(R.string.play));
                    presenter.setPlaying(true);
                } else {
                    imgPlayPause.setContentDescription(getString(R.string.pause));
                    presenter.setPlaying(false);
                }
                break;
            case R.id.img_play_next:
                //下一首
                presenter.skipTrack(true);
                break;
            case R.id.img_next:
                //上一首
                presenter.skipTrack(false);
                break;
            case R.id.img_music_menu:
                //打开导航界面
                openGuide(null);
                break;
            case R.id.img_home:
                //关闭列表
                llList.setVisibility(View.GONE);
                presenter.clearOptions();
                updateCmdPromptVisibility();
                break;
            case R.id.img_fav:
                //关闭播放模块
                presenter.closePlayer();
                if (cvPlayModule.getVisibility() != View.GONE) {
                    cvPlayModule.setVisibility(View.GONE);
                }
                updateCmdPromptVisibility();
                break;
            case R.id.img_back:
                //取消用户语音命令
                cvUserCmd.setVisibility(View.GONE);
                updateCmdPromptVisibility();
                break;
            default:
                break;
        }
    }

    /**
     * Must run before initRecyclerView so setAdapter receives a non-null adapter bound to the
     * options list.
     */
    private void initAdapter() {
        options = new ArrayList<>();
        adapter = new MultiOptionAdapter(activity, options);
        adapter.setListener(this);
    }

    /**
     * presenter.start runs last, after the adapter is attached, so any options it delivers have a
     * list ready to render into.
     */
    private void initRecyclerView() {
        //初始化列表
        rvList.setLayoutManager(new LinearLayoutManager(activity));
        rvList.setAdapter(adapter);
        //启动presenter
        presenter.start();
    }

    /**
     * Hides and clears the option list on the UI thread, then opens GuideActivity. startActivity
     * is called directly on the calling thread, not inside the runnable, and a detached fragment
     * does neither.
     */
    public void openGuide(MultiOption option) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llList.setVisibility(View.GONE);
                presenter.clearOptions();
                updateCmdPromptVisibility();
            }
        });
        startActivity(new Intent(activity, GuideActivity.class));
    }

    @Override
    public void showAssistantState(final MultiOption playing, final MultiOption destination, final List<MultiOption> newOptions, final String userCmd) {
        // These checks skip the call when the fragment is detached or its views are unbound;
        // cvPlayModule is checked again inside the runnable because unbind may happen before it
        // runs.
        if (getActivity() == null || cvPlayModule == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cvPlayModule == null) {
                    return;
                }
                //有任一模块需要显示时隐藏提示语
                if(playing != null || destination != null || (newOptions != null && newOptions.size() > 0) || !TextUtils.isEmpty(userCmd)){
                    llCmdPrompt.setVisibility(View.GONE);
                }
                //播放模块
                if (playing != null) {//显示播放
                    Logger.logDebug(tag, "显示播放");
                    tvSongName.setText(playing.getName());
                    cvPlayModule.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(playing.getPicUrl())) {
                        Uri uri = Uri.parse(playing.getPicUrl());
                        // Glide shows img_music while the remote artwork loads; an empty URL shows
                        // img_music directly.
                        Glide.with(activity).load(uri).placeholder(R.drawable.img_music).into(imgAlbum);
                    } else {
                        imgAlbum.setImageResource(R.drawable.img_music);
                    }
                } else {//关闭播放
                    Logger.logDebug(tag, "关闭播放");
                    if (cvPlayModule.getVisibility() != View.GONE) {
                        cvPlayModule.setVisibility(View.GONE);
                    }
                    updateCmdPromptVisibility();
                }
                //导航模块
                if (destination != null) {//显示导航
                    //格式化字符串
                    tvDest.setText(String.format(getResources().getString(R.string.dest_name), destination.getName()));
                    // Only the destination name comes from the option; the speed line uses
                    // NaviManager's strategy value, and the remaining distance and time come from
                    // NaviManager's own formatters.
                    tvSpeed.setText(String.format(getResources().getString(R.string.cur_speed), NaviManager.getInstance().getStrategy()));
                    tvRetainDis.setText(String.format(getResources().getString(R.string.retain_dis), NaviManager.getInstance().formatDistance()));
                    tvRetainTime.setText(String.format(getResources().getString(R.string.retain_time), NaviManager.getInstance().formatRemainTime()));
                    cvGuideModule.setVisibility(View.VISIBLE);
                } else {//关闭导航
                    cvGuideModule.setVisibility(View.GONE);
                    updateCmdPromptVisibility();
                }
                // For example, three new options replace whatever the list showed. A null or empty
                // list hides the panel but leaves the old entries in options, because only the
                // non-empty branch clears it.
                if (newOptions != null && newOptions.size() > 0) {
                    options.clear();
                    options.addAll(newOptions);

                    adapter.notifyDataSetChanged();
                    llList.setVisibility(View.VISIBLE);
                } else {
                    llList.setVisibility(View.GONE);
                    updateCmdPromptVisibility();
                }
            }
        });
    }

    @Override
    public void showPlayback(final MultiOption option, final int playState) {
        // A null option leaves the song name and artwork untouched and only applies playState.
        // Codes outside 1 to 3 change nothing, and unlike showAssistantState this path never
        // rechecks the hint.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cvPlayModule == null) {
                    return;
                }
                if (option != null) {
                    tvSongName.setText(option.getName());
                    cvPlayModule.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(option.getPicUrl())) {
                        Uri uri = Uri.parse(option.getPicUrl());
                        // This path uses img_icon_music as the placeholder and fallback, while
                        // showAssistantState uses img_music.
                        Glide.with(activity).load(uri).placeholder(R.drawable.img_icon_music).into(imgAlbum);
                    } else {
                        imgAlbum.setImageResource(R.drawable.img_icon_music);
                    }
                }
                switch (playState) {
                    case 1://播放
                        imgPlayPause.setImageResource(R.drawable.ic_pause_hd);
                        // Playing shows the pause icon paired with the "play" description, which
                        // the click handler reads as currently playing.
                        imgPlayPause.setContentDescription(getString(R.string.play));
                        break;
                    case 2://暂停
                        imgPlayPause.setImageResource(R.drawable.ic_play_hd);
                        imgPlayPause.setContentDescription(getString(R.string.pause));
                        break;
                    case 3://隐藏
                        cvPlayModule.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void setLoadingShown(final boolean on) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because the dialog calls go through the fragment manager;
                // on and off calls are passed through unchanged in the order they are posted.
                if (on) {
                    CommonUtil.getInstance().showLoadingDialog(getFragmentManager());
                } else {
                    CommonUtil.getInstance().dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    public void showPrompt(final int promptType, final String text) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Empty text leaves the card as it is; promptType does not affect what is
                // displayed.
                if (!TextUtils.isEmpty(text) && cvUserCmd != null) {
                    tvUserCmd.setText(text);
                    if (cvUserCmd.getVisibility() != View.VISIBLE) {
                        cvUserCmd.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void showConnectionState(final int deviceState, final String message, final int snackbarType) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tvState == null) {
                    return;
                }
                // Shares its mapping with onDeviceStateReceived. The tvState check inside the
                // runnable covers an unbind that happens after the call is posted.
                int drawableResId = 0;
                // deviceState carries the same device state codes as onDeviceStateReceived. State
                // 33 also stops wakeup listening, and state 32 starts it.
                switch (deviceState) {
                    case 34:
                        //未绑定，显示黄色状态，和“添加新设备”
                        tvState.setText(getString(R.string.add_new_device));
                        drawableResId = R.drawable.ic_state_yellow;
                        break;
                    case 33:
                        //未连接，显示红色状态，连接状态“离线”
                        tvState.setText(getString(R.string.disconnected));
                        drawableResId = R.drawable.ic_state_red;
                        WakeupManager.getInstance().stopListening();
                        break;
                    case 31:
                        //正在连接，显示红色状态，连接状态“连接中...”
                        tvState.setText(getString(R.string.connecting));
                        drawableResId = R.drawable.ic_state_red;
                        break;
                    case 32:
                        //已绑定，已连接，显示绿色状态，连接状态“已连接”
                        tvState.setText(getString(R.string.connected));
                        drawableResId = R.drawable.ic_state_green;
                        Logger.logDebug(tag, "AI activity start wakeup");
                        WakeupManager.getInstance().startListening();
                        break;
                    default:
                        break;
                }
                //设备在线状态
                Drawable drawable = getResources().getDrawable(drawableResId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                // The dot is drawn at the left of the label, sized as in onDeviceStateReceived.
                tvState.setCompoundDrawables(drawable, null, null, null);
            }
        });
    }

    @Override
    public void setPresenter(@NonNull MultiOptionPresenter presenter) {
        // Called from onCreate with the newly built presenter.
        this.presenter = presenter;
    }

    @Override
    public void showError(final String message) {
        // Empty or null messages are dropped before any other check.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // The contacts message is matched by its exact localized text. Instead of an alert it
        // triggers a READ_CONTACTS permission request with request code 9; any other message
        // becomes an alert dialog posted to the UI thread.
        if (message.equals(getString(R.string.can_not_read_contact))) {
            requestPermissions(new String[]{
                    Manifest.permission.READ_CONTACTS,
            }, 9);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.getInstance().showAlertDialog(activity, message);
                }
            });
        }
    }

    @Override
    public void select(MultiOption option) {
        // The adapter reports a tapped row here; the choice is forwarded unchanged to the
        // presenter.
        presenter.selectOption(option);
    }

}
