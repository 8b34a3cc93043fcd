/*
 * Shows a settings screen with the app version, user ID and a masked device code, plus default-SIM
 * and voice wake-up rows depending on system language. onCreate binds the views, reads the stored
 * device ID into deviceId, fills the screen in refreshUi, and only then attaches the wake-up
 * listener, so restoring the saved toggle state does not write it back. Changes to the SIM radio
 * group and the wake-up toggle go straight into HubPrefs. Unbinding asks for confirmation and
 * calls UserStorage to unlink the device. On success it drops the Bluetooth link, clears the saved
 * device ID and pauses playback, with view updates posted to the UI thread.
 */
package com.belvorio.tbotb.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.PermissionManager;
import com.belvorio.hub.activity.PurchaseActivity;
import com.belvorio.hub.base.BaseActivity;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.MusicPlayer;
import com.belvorio.hub.media.UserStorage;

public class SetActivity extends BaseActivity {

    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_user_id)
    TextView tvUserId;
    @BindView(R.id.tv_device_info)
    TextView tvDeviceInfo;
    @BindView(R.id.rl_device)
    RelativeLayout rlDevice;
    @BindView(R.id.btn_unbind)
    Button btnUnbind;
    @BindView(R.id.rb_sim1)
    RadioButton rbSim1;
    @BindView(R.id.rb_sim2)
    RadioButton rbSim2;
    @BindView(R.id.rg_sims)
    RadioGroup rgSims;
    @BindView(R.id.rl_sims)
    RelativeLayout rlSims;
    @BindView(R.id.tb_voice_wakeup)
    ToggleButton tbVoiceWakeup;
    @BindView(R.id.rl_wake)
    RelativeLayout rlWake;

    /**
     * Read once in onCreate and shared by refreshUi and unbindDevice; an empty value hides the
     * unbind button, and unbindDevice then does nothing.
     */
    private String deviceId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every ID bound below, or ButterKnife.bind fails on the first
        // missing view.
        setContentView(R.layout.activity_set_hd);
        ButterKnife.bind(this);

        deviceId = HubPrefs.getInstance().getDeviceId(this);

        refreshUi();

        // Attached after refreshUi has set the toggle from prefs, so that initial setChecked does
        // not fire setWakeup.
        setVoiceWakeupListener();
    }

    private void refreshUi() {
        tvVersion.setText(CommonUtil.getInstance().getVersionName(this));
        if (!TextUtils.isEmpty(deviceId)) {
            String deviceInfo = deviceId.toUpperCase();
            // Keeps the last six characters of the uppercased ID; an ID shorter than six
            // characters makes substring throw.
            String idSuffix = deviceInfo.substring(deviceInfo.length() - 6, deviceInfo.length());
            // The hash is taken of the ID as stored, not the uppercased copy; for example,
            // "ab12cd34ef" shows as the uppercased md5 of "ab12cd34ef" followed by "CD34EF".
            deviceInfo = CommonUtil.getInstance().md5(deviceId) + idSuffix;
            deviceInfo = deviceInfo.toUpperCase();
            tvDeviceInfo.setText(deviceInfo);
            btnUnbind.setVisibility(View.VISIBLE);
        } else {
            btnUnbind.setVisibility(View.GONE);
        }
        // This text is also what unbindDevice sends as the user ID when unlinking.
        tvUserId.setText(UserStorage.getInstance().getUserID());

        String lang = CommonUtil.getInstance().getSystemLanguage(this);
        // The SIM choice and voice wake-up rows appear only when the system language contains
        // "zh"; the SIM choice also needs two SIMs.
        if (lang.contains("zh")) {
            if (CommonUtil.getInstance().hasDualSim(this)) {
                rlSims.setVisibility(View.VISIBLE);
            } else {
                rlSims.setVisibility(View.GONE);
            }

            rlWake.setVisibility(View.VISIBLE);
        } else {
            rlSims.setVisibility(View.GONE);
            rlWake.setVisibility(View.GONE);
        }

        // 获取默认的sim卡
        int sim = HubPrefs.getInstance().getDefaultSim(this);
        // Only 1 and 2 check a button; any other stored value leaves both unchecked.
        if (1 == sim) {
            rbSim1.setChecked(true);
        } else if (2 == sim) {
            rbSim2.setChecked(true);
        }
        // Set after the initial check so that restoring the saved SIM does not store it again; a
        // cleared group (checkedId -1) matches neither case and stores nothing.
        rgSims.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_sim1:
                    HubPrefs.getInstance().setDefaultSim(SetActivity.this, 1);
                    break;
                case R.id.rb_sim2:
                    HubPrefs.getInstance().setDefaultSim(SetActivity.this, 2);
                    break;
                }
            }
        });

        // 获取唤醒开关
        boolean wakeup = HubPrefs.getInstance().isWakeup(this);
        // On the first call the wake-up listener is not attached yet, so this only shows the
        // stored value.
        tbVoiceWakeup.setChecked(wakeup);
    }

    /**
     * One handler for the back, unbind and purchase views, chosen by view ID.
     */
    @OnClick({R.id.iv_back, R.id.btn_unbind, R.id.btn_purchase})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_unbind:
                unbindDevice();
                break;
            case R.id.btn_purchase:
                startActivity(new Intent(this, PurchaseActivity.class));
                break;
        }
    }

    /**
     * Needs a non-empty user ID, otherwise it requests missing permissions with request code 11
     * instead; with no device ID it does nothing. The unlink uses the user ID currently shown in
     * tvUserId.
     */
    private void unbindDevice() {
        if (!TextUtils.isEmpty(UserStorage.getInstance().getUserID())) {
            if (CommonUtil.getInstance().isNotEmpty(deviceId)) {
                CommonUtil.getInstance().showConfirmDialog(this, getString(R.string.confirm_unbind), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading dialog shown here is dismissed in both the success and error
                        // paths below.
                        CommonUtil.getInstance().showLoadingDialog(getSupportFragmentManager());
                        UserStorage.getInstance().unlinkDevice(tvUserId.getText().toString(), deviceId, new UserStorage.ResultCallback() {
                            @Override
                            public void onSuccess(String token) {
                                // 关闭蓝牙
                                BtConnectionManager.getInstance().notifyBtConnectionChanged(false);
                                // Reports the link as down before closing BLE, then clears the
                                // saved ID so a reopened settings screen shows no device.
                                BtConnectionManager.getInstance().disconnectBle();
                                // 清除上次连接的deviceId
                                HubPrefs.getInstance().saveDeviceId(SetActivity.this, null);

                                // View changes go through runOnUiThread so they run on the main
                                // thread whichever thread delivers the callback; the Bluetooth,
                                // prefs and playback steps run on the callback's thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtil.getInstance().dismissLoadingDialog();

                                        tvDeviceInfo.setText("");
                                        btnUnbind.setVisibility(View.GONE);
                                    }
                                });

                                // 取消当前播放的声音
                                MusicPlayer.getInstance().pauseStream(true);
                            }

                            @Override
                            public void onError(final String error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Generic failure text stays unless error matches one of
                                        // the two known codes; a null or empty error keeps it.
                                        String msg = getString(R.string.unbind_failed);
                                        if (!TextUtils.isEmpty(error)) {
                                            if (error.equals("net")) {
                                                msg = getString(R.string.unbind_failed_net);
                                            } else if (error.equals("1005")) {
                                                // 绑定用户与当前用户不一致
                                                msg = getString(R.string.not_your_device);
                                                // For this code the device row is cleared and the
                                                // button hidden just as on success.
                                                tvDeviceInfo.setText("");
                                                btnUnbind.setVisibility(View.GONE);
                                            }
                                        }
                                        CommonUtil.getInstance().dismissLoadingDialog();
                                        CommonUtil.getInstance().showAlertDialog(SetActivity.this, msg);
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

    private void setVoiceWakeupListener() {
        tbVoiceWakeup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Every change, from the user or from setChecked, is saved at once.
                HubPrefs.getInstance().setWakeup(SetActivity.this, checked);
            }
        });
    }
}
