/*
 * Main screen that hosts either AIHDFrag in portrait or TransHDFrag in landscape inside
 * fr_container and acts as the view for ConnectPresenterImpl. On create it picks the fragment by
 * system language. On each resume it waits 800 ms, starts the presenter, and connects if a device
 * id is saved and Bluetooth, location and network all report ready. Presenter callbacks drive the
 * state label, snackbars, error alerts, fragment switches and the jump to DeviceBindActivity, and
 * each connection state is also posted on EventBus as an ActionEvent. Two back presses within 1.5
 * s stop the presenter and end the process.
 */
package com.belvorio.tbotb.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.PermissionManager;
import com.belvorio.hub.base.BaseActivity;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.contract.ConnectView;
import com.belvorio.hub.contract.ConnectPresenter;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.WakeupManager;
import com.belvorio.hub.mvp.model.ConnectPresenterImpl;
import com.belvorio.tbotb.fragment.AIHDFrag;
import com.belvorio.tbotb.fragment.TransHDFrag;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity implements ConnectView {

    @BindView(R.id.tv_state) TextView tvState;
    @BindView(R.id.cl_parent) ConstraintLayout clParent;
    @BindView(R.id.fr_container) FrameLayout frContainer;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it is zero until the
     * first press, so the first press always shows the toast.
     */
    private long lastBackPressTime;
    private ConnectPresenter presenter;
    private FragmentManager fragmentManager;

    /**
     * A system language containing "zh" gives AIHDFrag in portrait; any other gives TransHDFrag in
     * landscape. It replaces whatever fr_container holds, such as the fragment restored on a recreate.
     */
    private void switchFragmentByLanguage() {
        if (CommonUtil.getInstance().getSystemLanguage(this).contains("zh")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fragmentManager.beginTransaction().replace(R.id.fr_container, new AIHDFrag()).commitAllowingStateLoss();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            fragmentManager.beginTransaction().replace(R.id.fr_container, new TransHDFrag()).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_hd);
        ButterKnife.bind(this);
        setPresenter(new ConnectPresenterImpl(this));
        fragmentManager = getSupportFragmentManager();
        switchFragmentByLanguage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WakeupManager.getInstance().release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A press more than 1500 ms after the last toast shows the toast again and consumes
            // the key, and a press within 1500 ms falls through to shut down. Presses at 10000 and
            // 11000 ms exit; presses at 10000 and 12000 ms only show the toast twice.
            if (System.currentTimeMillis() - lastBackPressTime > 1500) {
                CommonUtil.getInstance().showToast(this, getString(R.string.press_again_to_exit));
                lastBackPressTime = System.currentTimeMillis();
                return true;
            } else {
                // Shutdown runs in this order: stop the presenter, send the exit broadcast,
                // release WakeupManager through onDestroy, finish, notify analytics, then exit the
                // process.
                presenter.stop();
                CommonUtil.getInstance().sendExitBroadcast(this);
                onDestroy();
                finish();
                MobclickAgent.onKillProcess(this);
                System.exit(1);
            }
        }
        // Keys other than back are reported as not handled.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from DeviceBindActivity or SetActivity, so
        // the saved device id and readiness checks are read fresh each time; the work is posted
        // 800 ms later on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.start();
                connectIfReady();
            }
        }, 800);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(tag, "MAIN ACTIVITY STOPPED");
    }

    @OnClick({R.id.tv_state, R.id.btn_settings})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_state:
                // Tapping the label opens binding only when it shows the add_new_device text,
                // which showConnectionState sets for state 34.
                if (tvState.getText().toString().equals(getString(R.string.add_new_device))) {
                    startActivity(new Intent(this, DeviceBindActivity.class));
                }
                break;
            case R.id.btn_settings:
                startActivity(new Intent(this, SetActivity.class));
                break;
        }
    }

    @Override
    public void switchFunction(String func, Bundle args) {
        Log.d(tag, "指定切换功能 " + func);
        // An empty func toggles the first hosted AIHDFrag or TransHDFrag that is found. AIHDFrag
        // becomes TransHDFrag, but TransHDFrag becomes AIHDFrag only when the system language
        // contains "zh" and otherwise stays. The break stops after that first match.
        if (TextUtils.isEmpty(func)) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment instanceof AIHDFrag || fragment instanceof TransHDFrag) {
                    if (fragment instanceof AIHDFrag) {
                        Log.d(tag, "switchFun 切换到翻译");
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        fragmentManager.beginTransaction().replace(R.id.fr_container, new TransHDFrag()).commitAllowingStateLoss();
                    } else {
                        if (CommonUtil.getInstance().getSystemLanguage(this).contains("zh")) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            fragmentManager.beginTransaction().replace(R.id.fr_container, new AIHDFrag()).commitAllowingStateLoss();
                        }
                    }
                    break;
                }
            }
        } else {
            switch (func) {
                // func_type_ai does nothing unless the system language contains "zh", so other
                // languages stay on the translation fragment.
                case "func_type_ai":
                    if (CommonUtil.getInstance().getSystemLanguage(this).contains("zh")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        fragmentManager.beginTransaction().replace(R.id.fr_container, new AIHDFrag()).commitAllowingStateLoss();
                    }
                    break;
                case "func_type_trans":
                    // Only the translation fragment receives args; when args is null it gets none.
                    Fragment fragment = new TransHDFrag();
                    if (args != null) {
                        fragment.setArguments(args);
                    }
                    fragmentManager.beginTransaction().replace(R.id.fr_container, fragment).commitAllowingStateLoss();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
            }
        }
    }


    @Override
    public void showBottomDialog(int hintType, String hintContent) {
        // Only hint type 22 acts here, by opening DeviceBindActivity; any other hint type and its
        // content are ignored.
        if (hintType == 22) {
            startActivity(new Intent(this, DeviceBindActivity.class));
        }
    }

    @Override
    public void onMicStateChanged(int type, float level) {
    }

    @Override
    public void showConnectionState(final int state, final String message, final int snackbarType) {
        // The event is posted before the label update, so subscribers receive every state,
        // including ones this screen does not display.
        EventBus.getDefault().post(new ActionEvent(state));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Zero means no state matched: 31 gives connecting with a red icon, 32 connected
                // with green, 33 disconnected with red, and 34 add_new_device with yellow.
                int drawableRes = 0;
                switch (state) {
                    case 31:
                        tvState.setText(getString(R.string.connecting));
                        drawableRes = R.drawable.ic_state_red;
                        break;
                    case 32:
                        tvState.setText(getString(R.string.connected));
                        drawableRes = R.drawable.ic_state_green;
                        break;
                    case 33:
                        tvState.setText(getString(R.string.disconnected));
                        drawableRes = R.drawable.ic_state_red;
                        break;
                    case 34:
                        tvState.setText(getString(R.string.add_new_device));
                        drawableRes = R.drawable.ic_state_yellow;
                        break;

                }
                // Other states leave the label and its icon as they are.
                if (drawableRes != 0) {
                    Drawable drawable = getResources().getDrawable(drawableRes);
                    // setCompoundDrawables draws nothing without bounds, so the drawable's minimum
                    // size is used.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvState.setCompoundDrawables(drawable, null, null, null);
                }
                // A null or empty message shows no snackbar, while the label still updates.
                if (!TextUtils.isEmpty(message)) {
                    CommonUtil
                            .getInstance().
                            showSnackbar(MainActivity.this, clParent, message, snackbarType);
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

    /**
     * Connects only with a saved device id and all three checks passing; if any check fails
     * nothing happens until the next resume. The log line records each of the three readiness
     * values for diagnosis.
     */
    private synchronized void connectIfReady() {
        if (!TextUtils.isEmpty(HubPrefs.getInstance().getDeviceId(this))) {
            Log.d(tag, "connectingDevice");
            Log.d(tag, "bt " + PermissionManager.getInstance().isBluetoothReady(this)
                    + "\ngps " + PermissionManager.getInstance().isLocationReady(this)
                    + "\nnetwork " + PermissionManager.getInstance().isNetworkAvailable(this));
            if (PermissionManager.getInstance().isBluetoothReady(this) &&
                    PermissionManager.getInstance().isLocationReady(this) &&
                    PermissionManager.getInstance().isNetworkAvailable(this)) {
                presenter.connectDevice();
            }
        }
    }

}
