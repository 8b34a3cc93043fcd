/*
 * Drives the main screen: a side drawer with battery readouts, a connection-state label, a mic
 * indicator, a bottom panel for command prompts and lists, and a container that holds one function
 * fragment at a time. A ConnectPresenter created in onCreate is started and asked to connect on
 * resume or when the device-add dialog is dismissed, and it reports back through the ConnectView
 * callbacks. Those callbacks may arrive off the UI thread, so each one posts its view changes
 * through runOnUiThread. Battery readings are polled over Bluetooth only while the drawer is open.
 * The back key needs two presses within 1.5 s to exit, and the volume keys are redirected to
 * stream 6.
 */
package com.belvorio.hub.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.BleService;
import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.Logger;
import com.belvorio.common.util.PermissionManager;
import com.belvorio.hub.adapter.CmdListAdapter;
import com.belvorio.hub.base.BaseActivity;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.contract.ConnectView;
import com.belvorio.hub.contract.ConnectPresenter;
import com.belvorio.hub.dialog.DeviceAddDialog;
import com.belvorio.hub.fragment.AIFrag;
import com.belvorio.hub.fragment.TransFrag;
import com.belvorio.hub.fragment.VoiceWriteFrag;
import com.belvorio.hub.fragment.VoiceWriteListFrag;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.MusicPlayer;
import com.belvorio.hub.mvp.model.ConnectPresenterImpl;
import com.belvorio.hub.view.PowerConsumptionRankingsBatteryView;
import com.belvorio.hub.view.WaveBars;
import com.umeng.analytics.MobclickAgent;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements ConnectView,
        NavigationView.OnNavigationItemSelectedListener, DeviceAddDialog.DeviceDismissListener {

    /**
     * Views below are injected by ButterKnife.bind in onCreate, so they are null until that call
     * has run.
     */
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.nav_left)
    NavigationView navView;

    @BindView(R.id.tv_version)
    TextView tvVersion;

    @BindView(R.id.txt_left_battery)
    TextView tvLeBat;
    @BindView(R.id.left_battery_view)
    PowerConsumptionRankingsBatteryView bvLe;

    @BindView(R.id.txt_right_battery)
    TextView tvRiBat;
    @BindView(R.id.right_battery_view)
    PowerConsumptionRankingsBatteryView bvRi;

    @BindView(R.id.txt_box_battery)
    TextView tvBoxBat;
    @BindView(R.id.box_battery_view)
    PowerConsumptionRankingsBatteryView bvBox;

    @BindView(R.id.grp_lanlist)
    Group groupLanList;
    @BindView(R.id.rv_lanlist)
    RecyclerView rvLanList;

    /**
     * Besides the icon, this view's content description holds the current mic state, which
     * onMicStateChanged reads to decide whether a transition is allowed.
     */
    @BindView(R.id.img_mic)
    ImageView imgMic;
    @BindView(R.id.pb_thinking)
    ProgressBar pbThink;
    @BindView(R.id.wb_record)
    WaveBars wbRecord;
    @BindView(R.id.img_closefunc)
    ImageView imgCloseFunc;
    @BindView(R.id.tv_state)
    TextView tvState;

    /**
     * Bottom panel shown by showBottomDialog for the command types, and hidden again by the
     * img_set click or by any non-empty switchFunction call.
     */
    @BindView(R.id.cl_bottom_dialog)
    ConstraintLayout clBottomDialog;
    @BindView(R.id.grp_cmd_prompt)
    Group groupCmdPrompt;
    @BindView(R.id.tv_cmd_prompt)
    TextView tvCmdPrompt;
    @BindView(R.id.grp_cmdlist)
    Group groupCmdList;
    @BindView(R.id.rv_cmd_list)
    RecyclerView rvCmdList;
    @BindView(R.id.tv_1)
    TextView tvCmdListTitle;
    @BindView(R.id.tv_cmd)
    TextView tvCmd;
    @BindView(R.id.bt_transcribe)
    ImageView imgTrans;
    @BindView(R.id.bt_vw)
    ImageView imgVw;


    @BindView(R.id.fl_container)
    FrameLayout flContainer;

    /**
     * True between onStop and the next onResume; showBottomDialog reads it so it does not show the
     * device-add dialog while the activity is stopped.
     */
    private boolean stopped;

    private ConnectPresenter presenter;
    private CmdListAdapter cmdListAdapter;
    /**
     * Both the list and its adapter are built on the background thread started in initCmdList and
     * stay null until that thread has run.
     */
    private ArrayList<String> cmdList;

    private AudioManager audioManager;
    private FragmentManager fragmentManager;
    /**
     * Created once in initMainUi and reused; showBottomDialog checks isVisible and isAdded so this
     * single instance is never shown twice.
     */
    private DeviceAddDialog deviceAddDialog;

    /**
     * Starts at 0, so the first back press always lands outside the 1500 ms window and only shows
     * the exit toast.
     */
    private long lastBackPressTime;

    /**
     * A null timer means polling is off; startBatteryPolling creates the timer and its task, and
     * stopBatteryPolling clears both.
     */
    private Timer batteryTimer;
    private TimerTask batteryTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, and fragmentManager must be assigned
        // before initMainUi, which adds the first fragment through it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        setPresenter(new ConnectPresenterImpl(this));
        fragmentManager = getSupportFragmentManager();
        // initCmdList also fetches the AudioManager that the volume-key handling in onKeyDown
        // relies on.
        initCmdList();
        initMainUi();

        navView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss() {
        presenter.start();
        tryConnectDevice();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the drawer open, back only closes it and the method falls through to return false,
        // leaving the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                // Example: a press at t=0 shows the toast and stores 0; a second press at t=1000
                // gives 1000, not over 1500, so the exit branch runs; a press at t=2000 instead
                // starts a new window.
                if (System.currentTimeMillis() - lastBackPressTime > 1500L) {
                    CommonUtil.getInstance().showToast(this, getString(R.string.press_again_to_exit));
                    lastBackPressTime = System.currentTimeMillis();

                    return true;
                } else {
                    // Exit path: stop the presenter, broadcast the exit, finish, report the
                    // process kill to the analytics library, then end the process.
                    presenter.stop();
                    CommonUtil.getInstance().sendExitBroadcast(this);
                    onDestroy();
                    finish();
                    MobclickAgent.onKillProcess(this);

                    System.exit(1);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // stream 6 is the Bluetooth SCO stream
            audioManager.adjustStreamVolume(6,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

            // Returning true consumes the key so the system does not also change its default
            // stream.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            audioManager.adjustStreamVolume(6,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

            return true;
        }

        return false;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Each drawer item opens its own activity; unknown ids open nothing, but the drawer is
        // still closed and the selection is reported as handled.
        switch (menuItem.getItemId()) {
            case R.id.nav_vw_list:
                startActivity(new Intent(this, VWListActivity.class));
                break;
            case R.id.nav_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.nav_set:
                startActivity(new Intent(this, SetActivity.class));
                break;
            default:
                break;
        }

        drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume so the flag is already false when anything runs during
        // resume.
        stopped = false;
        super.onResume();

        // When the device-add dialog is on screen, connecting is left to onDismiss; otherwise
        // start and connect run 500 ms later through a Handler tied to the main thread's looper.
        if (deviceAddDialog == null || !deviceAddDialog.isVisible()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.start();
                    tryConnectDevice();
                }
            }, 500);
        }
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

    /**
     * Called when the drawer opens; the null check makes a second call while polling a no-op, so
     * only one timer runs.
     */
    private void startBatteryPolling() {
        if (batteryTimer == null) {
            batteryTimer = new Timer();
            batteryTask = new TimerTask() {
                @Override
                public void run() {
                    // Each run reads the battery characteristic again. Replies arrive off the UI
                    // thread, which is why the views are updated through runOnUiThread.
                    BtConnectionManager.getInstance().readCustomCharacteristic(new BleService.CustomDataListener() {
                        @Override
                        public void onDataReceived(byte[] value) {
                            Logger.logDebug(tag, "onBatteryGet  set");
                            // Replies shorter than three bytes are ignored and the views keep
                            // their last values.
                            if (value.length < 3) {
                                return;
                            }

                            // Byte order in the reply: box level first, then left, then right.
                            final byte boxBat = value[0];
                            final byte leftBat = value[1];
                            final byte rightBat = value[2];
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showBatteryLevel(leftBat, tvLeBat, bvLe);
                                    showBatteryLevel(rightBat, tvRiBat, bvRi);
                                    showBoxBatteryLevel(boxBat, tvBoxBat, bvBox);
                                }
                            });
                        }

                        @Override
                        public void onGattUnavailable() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvLeBat.setText("");
                                    bvLe.setLevel(0);
                                    tvRiBat.setText("");
                                    bvRi.setLevel(0);
                                    tvBoxBat.setText("");
                                    bvBox.setLevel(0);
                                }
                            });
                        }
                    });
                }
            };

            // Delay 0 and period 60 * 1000 = 60000 ms: the first read happens at once, then one
            // read per minute while the drawer stays open.
            batteryTimer.schedule(batteryTask, 0, 60 * 1000);
        }
    }

    /**
     * Called when the drawer closes. A cancelled java.util.Timer cannot take new tasks, so both
     * fields are set to null and the next startBatteryPolling builds a fresh timer.
     */
    private void stopBatteryPolling() {
        if (batteryTimer != null) {
            batteryTask.cancel();
            batteryTimer.cancel();
            batteryTask = null;
            batteryTimer = null;
        }
    }

    @OnClick({R.id.img_spe, R.id.tv_state, R.id.img_set, R.id.img_closefunc, R.id.bt_transcribe, R.id.bt_vw})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_spe:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.img_closefunc:
                // When the file_name string resource is neither of the two listed values, closing
                // returns to the AI function; for those two values it returns to the translation
                // function.
                if (!getString(R.string.file_name).equals("W02-info") &&
                        !getString(R.string.file_name).equals("trusonus-info")) {
                    switchFunction("func_type_ai", null);
                } else {
                    switchFunction("func_type_trans", null);
                }
                break;
            case R.id.img_set:
                clBottomDialog.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_state:
                // The label is matched by its text, so the click opens the device-add dialog only
                // while the label shows the add-new-device string set by connection state 34.
                if (tvState.getText().equals(getString(R.string.add_new_device))) {
                    showBottomDialog(22, null);
                }

                break;
            case R.id.bt_transcribe:
                // Both function buttons post an ActionEvent with action -33 and the function type
                // as text through EventBus, instead of calling switchFunction directly, and both
                // pause music playback.
                ActionEvent actionEventTrans = new ActionEvent();
                actionEventTrans.setAction(-33);
                actionEventTrans.setText("func_type_trans");
                EventBus.getDefault().post(actionEventTrans);

                MusicPlayer.getInstance().pausePlayback();

                break;
            case R.id.bt_vw:
                ActionEvent actionEventVw = new ActionEvent();
                actionEventVw.setAction(-33);
                actionEventVw.setText("func_type_vw");
                EventBus.getDefault().post(actionEventVw);

                MusicPlayer.getInstance().pausePlayback();

                break;
            default:
                break;
        }
    }

    private void initCmdList() {
        // The audio service is fetched here on the UI thread; only the list loading runs on the
        // new thread.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                cmdList = new ArrayList<String>();
                String[] cmdExamples = getResources()
                        .getStringArray(R.array.cmd_examples);
                cmdList.addAll(Arrays.asList(cmdExamples));
                // The adapter is built off the UI thread, but attaching it to the RecyclerView has
                // to happen on the UI thread, hence the runOnUiThread post.
                cmdListAdapter = new CmdListAdapter(MainActivity.this, cmdList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rvCmdList.setAdapter(cmdListAdapter);
                    }
                });
            }
        }).start();
    }

    private void initMainUi() {
        // The dialog reports its dismissal back to onDismiss.
        deviceAddDialog = DeviceAddDialog.newInstance();
        deviceAddDialog.setDismissListener(this);

        // Chooses the first fragment by the same file_name check as the close button: AIFrag for
        // other values, TransFrag for the two listed values, where the transcribe button is also
        // hidden.
        if (!getString(R.string.file_name).equals("W02-info") &&
                !getString(R.string.file_name).equals("trusonus-info")) {
            fragmentManager.beginTransaction().add(R.id.fl_container, new AIFrag()).commit();
        } else {
            fragmentManager.beginTransaction().add(R.id.fl_container, new TransFrag()).commit();
            imgTrans.setVisibility(View.GONE);
        }

        rvCmdList.setLayoutManager(new LinearLayoutManager(this));
        // This sets whatever adapter exists at this moment; the thread from initCmdList sets it
        // again once the list is loaded.
        rvCmdList.setAdapter(cmdListAdapter);
        tvVersion.setText(CommonUtil.getInstance().getVersionName(this));

        // Drawer open and close are the only events used, tying battery polling to the drawer
        // being open.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) { }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                startBatteryPolling();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                stopBatteryPolling();
            }

            @Override
            public void onDrawerStateChanged(int newState) { }
        });
    }

    /**
     * Shows the byte as given; levels of 25 or less switch the view to its low-battery look, so 25
     * gives "25%" low and 26 gives "26%" normal.
     */
    private void showBatteryLevel(byte batLevel, TextView tvLevel, final PowerConsumptionRankingsBatteryView batteryView) {
        tvLevel.setText(batLevel + "%");
        batteryView.setLevel(batLevel);

        if (batLevel <= 25) {
            batteryView.showLowBattery();
        } else {
            batteryView.showNormalBattery();
        }
    }

    // The box reports its level in steps of 20; map each step to a displayed percentage.
    private void showBoxBatteryLevel(byte batteryLevel, TextView tvLevel, final PowerConsumptionRankingsBatteryView batteryView) {
        // Example: 80 shows "75%" with the normal look; 40 shows "25%", which meets the 25
        // threshold and shows low; any value outside the five steps, such as 50 or 0, shows "0%"
        // and low.
        int percent;
        switch (batteryLevel) {
            case 100:
                percent = 100;
                break;
            case 80:
                percent = 75;
                break;
            case 60:
                percent = 50;
                break;
            case 40:
                percent = 25;
                break;
            case 20:
                percent = 5;
                break;
            default:
                percent = 0;
                break;
        }
        tvLevel.setText(percent + "%");
        batteryView.setLevel(percent);

        if (percent <= 25) {
            batteryView.showLowBattery();
        } else {
            batteryView.showNormalBattery();
        }

    }

    @Override
    public void switchFunction(String actionType, Bundle args) {
        // A device key's switch carries no function type.
        if (TextUtils.isEmpty(actionType)) {
            return;
        }
        // The panel is hidden before the type is matched, so an unknown non-empty type also hides
        // it while leaving the fragment as it is.
        clBottomDialog.setVisibility(View.INVISIBLE);

        // Matching is exact and case-sensitive; the list type is matched in upper case and the
        // other three in lower case. Each case replaces the container fragment with
        // commitAllowingStateLoss, which does not throw if the activity state has already been
        // saved.
        switch (actionType) {
            case "func_type_ai":
                fragmentManager.
                        beginTransaction().
                        replace(R.id.fl_container, new AIFrag()).
                        commitAllowingStateLoss();

                imgCloseFunc.setVisibility(View.GONE);
                imgTrans.setVisibility(View.VISIBLE);
                imgVw.setVisibility(View.VISIBLE);

                break;
            case "func_type_trans":
                // Leaving the AI function for translation or voice writing stops the music player
                // and clears its playlist first.
                MusicPlayer.getInstance().stopAndClear();
                MusicPlayer.getInstance().setPlayList(null);

                fragmentManager.
                        beginTransaction().
                        replace(R.id.fl_container, new TransFrag()).
                        commitAllowingStateLoss();

                // For the two listed file_name values translation is the home function, so no
                // close button is shown and the voice-write button stays available; for other
                // values close returns to AI.
                if (!getString(R.string.file_name).equals("W02-info") &&
                        !getString(R.string.file_name).equals("trusonus-info")) {
                    imgCloseFunc.setVisibility(View.VISIBLE);
                    imgVw.setVisibility(View.GONE);
                } else {
                    imgCloseFunc.setVisibility(View.GONE);
                    imgVw.setVisibility(View.VISIBLE);
                }
                imgTrans.setVisibility(View.GONE);

                break;
            case "func_type_vw":
                MusicPlayer.getInstance().stopAndClear();
                MusicPlayer.getInstance().setPlayList(null);

                Fragment voiceWriteFrag = new VoiceWriteFrag();
                // Any arguments from the caller are handed to the new VoiceWriteFrag; a null
                // Bundle leaves it without arguments.
                if (args != null) {
                    voiceWriteFrag.setArguments(args);
                }

                fragmentManager.
                        beginTransaction().
                        replace(R.id.fl_container, voiceWriteFrag).
                        commitAllowingStateLoss();

                // The voice-write and list screens show only the close button; both function
                // buttons are hidden.
                imgCloseFunc.setVisibility(View.VISIBLE);
                imgTrans.setVisibility(View.GONE);
                imgVw.setVisibility(View.GONE);
                break;
            case "FUNC_TYPE_VW_LIST":
                fragmentManager.
                        beginTransaction().
                        replace(R.id.fl_container, new VoiceWriteListFrag()).
                        commitAllowingStateLoss();

                imgCloseFunc.setVisibility(View.VISIBLE);
                imgTrans.setVisibility(View.GONE);
                imgVw.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMicStateChanged(final int micState, final float dbOffset) {
        // Callers may be on any thread; runOnUiThread runs the body at once when already on the UI
        // thread and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String curMicState = imgMic.getContentDescription().toString();
                switch (micState) {
                    // 16 starts recording: the mic icon and progress bar are hidden and the wave
                    // bars shown.
                    case 16:
                        imgMic.
                                setContentDescription(getString(R.string.mic_recording));
                        imgMic.setImageResource(R.drawable.img_mic_recording);
                        imgMic.setVisibility(View.GONE);
                        pbThink.setVisibility(View.GONE);
                        wbRecord.setVisibility(View.VISIBLE);

                        break;
                    // 13 is accepted only while recording; from any other state it is ignored and
                    // nothing changes.
                    case 13:
                        if (curMicState.equals(getString(R.string.mic_recording))) {
                            imgMic.
                                    setContentDescription(getString(R.string.mic_thinking));
                            imgMic.setVisibility(View.GONE);
                            wbRecord.setVisibility(View.GONE);
                            pbThink.setVisibility(View.VISIBLE);

                            // fall back to the normal state if still thinking after the timeout
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (imgMic
                                            .getContentDescription()
                                            .equals(getString(R.string.mic_thinking))) {
                                        // After 60 * 100 = 6000 ms, if the description still shows
                                        // the thinking state, the method re-enters with state 10
                                        // to restore the normal mic icon.
                                        onMicStateChanged(10, 0.0f);
                                    }
                                }
                            }, 60 * 100);
                        }

                        break;
                    // 10 resets the wave bars to 0 before hiding them, so the next recording
                    // starts from an empty level.
                    case 10:
                        wbRecord.setCurPercent(0);

                        imgMic.
                                setContentDescription(getString(R.string.mic_normal));
                        imgMic.setImageResource(R.drawable.img_mic_normal);
                        imgMic.setVisibility(View.VISIBLE);
                        pbThink.setVisibility(View.GONE);
                        wbRecord.setVisibility(View.GONE);

                        break;
                    // 15 shows the speaking icon with the wave bars and progress bar hidden.
                    case 15:
                        imgMic.
                                setContentDescription(getString(R.string.mic_speaking));
                        imgMic.setImageResource(R.drawable.img_mic_speaking);
                        imgMic.setVisibility(View.VISIBLE);
                        pbThink.setVisibility(View.GONE);
                        wbRecord.setVisibility(View.GONE);

                        break;
                    // 17 is a level update that acts only while recording; it makes sure the wave
                    // bars are the visible view and passes dbOffset to them. Visibility is set
                    // only when it differs, since these updates can come often.
                    case 17:
                        if (curMicState.equals(getString(R.string.mic_recording))) {
                            imgMic.setImageResource(R.drawable.img_mic_recording);
                            if (imgMic.getVisibility() != View.GONE) {
                                imgMic.setVisibility(View.GONE);
                            }
                            if (pbThink.getVisibility() != View.GONE) {
                                pbThink.setVisibility(View.GONE);
                            }
                            if (wbRecord.getVisibility() != View.VISIBLE) {
                                wbRecord.setVisibility(View.VISIBLE);
                            }

                            wbRecord.setCurPercent(dbOffset);
                        }

                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void showConnectionState(final int connState, final String snack, final int snackbarType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int iconRes = 0;
                switch (connState) {
                    // 32 connected, 33 disconnected, 31 connecting, 34 no device: each sets the
                    // label text and picks an icon; 34 also opens the device-add dialog.
                    case 32:
                        tvState.setText(getString(R.string.connected));
                        iconRes = R.drawable.img_dev_link_icon_linked;
                        break;
                    case 33:
                        tvState.setText(getString(R.string.disconnected));
                        iconRes = R.drawable.img_dev_link_icon_disconnected;
                        break;
                    case 31:
                        tvState.setText(getString(R.string.connecting));
                        iconRes = R.drawable.img_dev_link_icon_linking;
                        break;
                    case 34:
                        tvState.setText(getString(R.string.add_new_device));
                        iconRes = R.drawable.img_dev_link_icon_add_device;
                        showBottomDialog(22, null);
                        break;
                    default:
                        break;
                }
                // Other states leave the label and its icon as they are.
                if (iconRes != 0) {
                    Drawable drawable = getResources().getDrawable(iconRes);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvState.setCompoundDrawables(drawable, null, null, null);
                }

                // A snackbar appears only when a non-empty message came with the state; its style
                // is passed through as snackbarType.
                if (!TextUtils.isEmpty(snack)) {
                    CommonUtil.getInstance().showSnackbar(MainActivity.this, flContainer, snack, snackbarType);
                }
            }
        });
    }

    @Override
    public synchronized void showBottomDialog(final int dialogType, final String hint) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (dialogType) {
                    case 22:
                        // showNow() commits at once, so a second call (BleService reports a
                        // disconnect twice) sees isAdded() true. Skipping while stopped avoids showing a
                        // dialog fragment after the activity state may already be saved.
                        if (!stopped && !deviceAddDialog.isVisible() && !deviceAddDialog.isAdded()) {
                            deviceAddDialog.showNow(getSupportFragmentManager(), "deviceadddialog");
                        }

                        break;
                    case 21:
                        // 21 shows the command list panel, with hint as the current command only
                        // when it is non-empty; otherwise the previous command text stays.
                        Logger.logDebug(tag, "DIALOG_TYPE_CMD_LIST  cmd " + hint);
                        if (!TextUtils.isEmpty(hint)) {
                            tvCmd.setText(hint);
                        }

                        groupCmdPrompt.setVisibility(View.GONE);
                        groupCmdList.setVisibility(View.VISIBLE);
                        clBottomDialog.setVisibility(View.VISIBLE);
                        break;
                    case 24:
                        // 24 shows hint as a single prompt with the command list hidden; unlike
                        // 21, the text is set even when hint is empty or null.
                        tvCmdPrompt.setText(hint);
                        groupCmdPrompt.setVisibility(View.VISIBLE);
                        groupCmdList.setVisibility(View.GONE);
                        clBottomDialog.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void setPresenter(ConnectPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.getInstance().showAlertDialog(MainActivity.this, error);
            }
        });
    }

    private synchronized void tryConnectDevice() {
        // The stored device id is used as the connection gate; connectDevice runs only when it is
        // non-empty and Bluetooth, location and network are all ready, otherwise nothing happens
        // and no error is shown.
        String deviceAddress = HubPrefs
                .getInstance().
                getDeviceId(MainActivity.this);
        if (!TextUtils.isEmpty(deviceAddress) &&
                PermissionManager.getInstance().
                        isBluetoothReady(MainActivity.this) &&
                PermissionManager.getInstance().
                        isLocationReady(MainActivity.this) &&
                PermissionManager.getInstance().
                        isNetworkAvailable(MainActivity.this)) {
            presenter.connectDevice();
        }
    }
}
