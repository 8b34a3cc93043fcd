/*
 * Settings screen that shows the stored device id, a code derived from it, the user id and whether
 * a device is bound. It lets the user unbind the device, pick a default SIM and choose one of
 * three modes. refreshDeviceInfo() reads HubPrefs and UserStorage in onCreate and installs the SIM
 * listener that writes the choice back. Unbinding passes through a confirm dialog and
 * UserStorage.unlinkDevice, whose callbacks update the view on the UI thread; a mode change is
 * confirmed, then applied through AudioChannelManager before its checkbox shows checked.
 */
package com.belvorio.hub.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.Logger;
import com.belvorio.common.util.PermissionManager;
import com.belvorio.hub.base.AudioChannelManager;
import com.belvorio.hub.base.BaseActivity;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.MusicPlayer;
import com.belvorio.hub.media.UserStorage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings page. Get related information and modify settings
 */
public class SetActivity extends BaseActivity {
    @BindView(R.id.txt_name)
    TextView tvName;
    @BindView(R.id.txt_mac)
    TextView tvMac;
    @BindView(R.id.txt_user_id)
    TextView tvUserId;
    @BindView(R.id.txt_bind_state)
    TextView tvBind;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.rl_unbind)
    RelativeLayout rlUnbind;
    @BindView(R.id.rg_sims)
    RadioGroup rgSims;
    @BindView(R.id.rl_sims)
    RelativeLayout rlSims;
    @BindView(R.id.rb_sim1)
    RadioButton rbSim1;
    @BindView(R.id.rb_sim2)
    RadioButton rbSim2;
    @BindView(R.id.txt_headset_battery)
    TextView tvHeadsetBat;
    @BindView(R.id.rl_headset_battery)
    RelativeLayout rlHeadsetBattery;
    @BindView(R.id.txt_box_battery)
    TextView tvBoxBat;
    @BindView(R.id.rl_box_battery)
    RelativeLayout rlBoxBattery;
    @BindView(R.id.cb_mode1)
    CheckBox cbMode1;
    @BindView(R.id.cb_mode2)
    CheckBox cbMode2;
    @BindView(R.id.cb_mode3)
    CheckBox cbMode3;
    /**
     * Device id read from HubPrefs in refreshDeviceInfo(); null or empty means no device is bound,
     * and unbindDevice() passes it to UserStorage.unlinkDevice.
     */
    private String deviceAddress;
    /**
     * onDestroy() cancels this task together with refreshTimer but checks only the timer for null,
     * so the two must be set and cleared as a pair.
     */
    private TimerTask refreshTask;
    private Timer refreshTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        ButterKnife.bind(this);
        // Must run after bind, because it writes to the bound views.
        refreshDeviceInfo();
    }

    @Override
    protected void onDestroy() {
        if (refreshTimer != null) {
            refreshTask.cancel();
            refreshTimer.cancel();
            refreshTask = null;
            refreshTimer = null;
        }
        super.onDestroy();
    }

    @OnClick({R.id.img_back, R.id.rl_unbind, R.id.cb_mode1, R.id.cb_mode2, R.id.cb_mode3})
    public void onViewClicked(View view) {
        // All five click ids share this handler and are told apart by view id.
        switch (view.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.rl_unbind:
                unbindDevice();
                break;
            // A CheckBox has already flipped its own state when the click listener runs, so the
            // first step reverts it; the box shows checked only once the channel switch below
            // reports channel 3.
            case R.id.cb_mode1:
            case R.id.cb_mode2:
            case R.id.cb_mode3:
                ((CheckBox) view).setChecked(false);
                CommonUtil.getInstance().showConfirmDialogWithText(this, getString(R.string.switch_mode_prompt), getString(R.string.continue_bind), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Requests channel 3 and handles the outcome in the ChannelSwitcher
                        // callback; resetChannel() is left empty, so a reset leaves the boxes
                        // unchecked.
                        AudioChannelManager.getInstance().switchChannel(3, new PicoApplication.ChannelSwitcher() {
                            @Override
                            public void setChannel(int channel) {
                                // Only a report of channel 3 updates the boxes and starts the
                                // follow-up switch; any other value is ignored.
                                if (channel == 3) {
                                   // The callback may run off the UI thread, so the checkbox
                                   // update is posted.
                                   runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                           CheckBox[] boxes = {cbMode1, cbMode2, cbMode3};
                                           for (int i = 0; i < boxes.length; i++) {
                                               CheckBox box = boxes[i];
                                               // Exactly one box ends up checked, the one whose id
                                               // matches the clicked view: a click on cb_mode2
                                               // leaves cbMode2 checked and the other two
                                               // unchecked.
                                               box.setChecked(box.getId() == view.getId());
                                           }
                                       }
                                    });
                                    // Runs right after posting the UI update, not after it
                                    // completes, and passes no callback, so its outcome is not
                                    // observed here.
                                    AudioChannelManager.getInstance().switchChannel(1, null);
                                    Log.d(tag, "onClick: SCO is turned on again upon mode change!!!!!!");
                                }
                            }

                            @Override
                            public void resetChannel() {

                            }
                        });
                    }
                });
                break;
        }
    }

    private void unbindDevice() {
        // Without a user id nothing is unlinked; requestMissingPermissions is called with request
        // code 11 instead.
        if (!TextUtils.isEmpty(UserStorage.getInstance().getUserID())) {
            // With a user id but no stored device, the click does nothing.
            if (CommonUtil.getInstance().isNotEmpty(deviceAddress)) {
                CommonUtil.getInstance().showConfirmDialog(this, getString(R.string.confirm_unbind), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtil.getInstance().showLoadingDialog(getSupportFragmentManager());
                        // The user id comes from the text view filled by refreshDeviceInfo(), not
                        // straight from UserStorage.
                        UserStorage.getInstance().unlinkDevice(tvUserId.getText().toString(), deviceAddress, new UserStorage.ResultCallback() {
                            @Override
                            public void onSuccess(String param) {
                                // On success, BLE is told of the disconnect and disconnected and the stored
                                // device id is cleared before the UI shows not bound. The stream
                                // is paused last.
                                BtConnectionManager.getInstance().notifyBtConnectionChanged(false);
                                BtConnectionManager.getInstance().disconnectBle();
                                HubPrefs.getInstance().saveDeviceId(SetActivity.this, null);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtil.getInstance().dismissLoadingDialog();
                                        tvBind.setText(getString(R.string.not_bound));
                                        rlUnbind.setVisibility(View.GONE);
                                    }
                                });
                                MusicPlayer.getInstance().pauseStream(true);
                            }

                            @Override
                            public void onError(final String errorCode) {
                                // UI updates in both callbacks go through runOnUiThread so they
                                // run on the main thread, whichever thread UserStorage calls back
                                // on.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String hint = getString(R.string.unbind_failed);
                                        // Checking for empty first keeps a null code out of the
                                        // String switch, which would throw NullPointerException;
                                        // an empty, null or unknown code keeps the generic
                                        // unbind_failed text.
                                        if (!TextUtils.isEmpty(errorCode)) {
                                            switch (errorCode) {
                                                case "net":
                                                case "timeout":
                                                    hint = getString(R.string.unbind_failed_net);
                                                    break;
                                                // Code 1005 also shows the device as not bound, as
                                                // success does, but leaves the stored device id and
                                                // the BLE connection untouched.
                                                case "1005":
                                                    hint = getString(R.string.not_your_device);
                                                    tvBind.setText(getString(R.string.not_bound));
                                                    rlUnbind.setVisibility(View.GONE);
                                                    break;
                                            }
                                        }
                                        // The loading dialog shown before the request is dismissed
                                        // on every error path before the alert appears.
                                        CommonUtil.getInstance().dismissLoadingDialog();
                                        CommonUtil.getInstance().showAlertDialog(SetActivity.this, hint);
                                    }
                                });
                            }
                        });

                    }
                });
            }
        } else {
            PermissionManager.getInstance().requestMissingPermissions(this, 11);
        }
    }

    private void refreshDeviceInfo() {
        deviceAddress = HubPrefs.getInstance().getDeviceId(this);
        Logger.logDebug(tag, "device is " + deviceAddress);
        if (!TextUtils.isEmpty(deviceAddress)) {
            // The shown code is the md5 helper's result for the id in its original case followed
            // by the id's last six characters, all upper-cased; for "aa:bb:cc:dd:ee:ff" the suffix
            // is ":EE:FF". The id needs at least six characters for substring to succeed.
            String upperAddress = deviceAddress.toUpperCase();
            String suffix = upperAddress.substring(upperAddress.length() - 6, upperAddress.length());
            String mac = (CommonUtil.getInstance().md5(deviceAddress) + suffix).toUpperCase();
            tvMac.setText(mac);
        }
        tvUserId.setText(UserStorage.getInstance().getUserID());
        // When unbound, the unbind row and both battery rows are hidden; when bound, only the
        // unbind row is forced visible and the battery rows keep their layout visibility.
        boolean bonded = !TextUtils.isEmpty(deviceAddress);
        tvBind.setText(getString(bonded ? R.string.bound : R.string.not_bound));
        if (bonded) {
            rlUnbind.setVisibility(View.VISIBLE);
        } else {
            rlUnbind.setVisibility(View.GONE);
            rlBoxBattery.setVisibility(View.GONE);
            rlHeadsetBattery.setVisibility(View.GONE);
        }
        int simType = HubPrefs.getInstance().getDefaultSim(this);
        // Values other than 1 or 2 leave both SIM buttons as the layout set them.
        if (simType == 1) {
            rbSim1.setChecked(true);
        } else if (simType == 2) {
            rbSim2.setChecked(true);
        }
        // The listener is attached after the initial check, so restoring the saved SIM does not
        // write it straight back to HubPrefs.
        rgSims.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_sim1: {
                        HubPrefs.getInstance().setDefaultSim(SetActivity.this, 1);
                    }
                    break;//第一张sim卡
                    case R.id.rb_sim2: {
                        HubPrefs.getInstance().setDefaultSim(SetActivity.this, 2);
                    }
                    break;//第2张sim卡
                }
            }
        });
    }

}
