/*
 * Shows the AMap navigation view and a microphone icon, and forwards the activity's create, pause,
 * resume and destroy calls to the map view. Between onCreate and onDestroy it listens on the
 * default EventBus. An ActionEvent with action -34 closes the screen, and a MicStateEvent changes
 * the icon. Cancelling navigation from the map posts that same -34 action before finishing. The
 * back key opens one of two main screens, chosen by a string resource.
 */
package com.belvorio.hub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.jetvox.trusonus.R;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.base.BaseActivity;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.bean.event.MicStateEvent;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 导航界面
 */

public class GuideActivity extends BaseActivity {

    @BindView(R.id.navi_view)
    AMapNaviView naviView;

    @BindView(R.id.img_mic)
    ImageView imgMic;


    /**
     * No thread mode is given, so EventBus runs this on the posting thread; any action other than
     * -34 is ignored.
     */
    @Subscribe
    public void onBTActionGet(ActionEvent event) {
        switch (event.getAction()) {
            case -34:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        // This registration pairs with the unregister in onDestroy; without it neither subscriber
        // method below receives events.
        EventBus.getDefault().register(this);
        Logger.logDebug(tag, "onCreate onCreate");
        // The map view is driven entirely by lifecycle calls forwarded from this activity;
        // onPause, onResume and onDestroy below do the same.
        naviView.onCreate(savedInstanceState);
        naviView.setAMapNaviViewListener(new AMapNaviViewListener() {
            @Override
            public void onNaviSetting() {

            }

            @Override
            public void onNaviCancel() {
                // The post reaches every registered ActionEvent subscriber, including this
                // activity's own handler, so anything else listening for -34 also learns of the
                // cancel.
                EventBus.getDefault().post(new ActionEvent(-34));
                finish();
            }

            @Override
            public boolean onNaviBackClick() {
                return false;
            }

            @Override
            public void onNaviMapMode(int naviMode) {

            }

            @Override
            public void onNaviTurnClick() {

            }

            @Override
            public void onNextRoadClick() {

            }

            @Override
            public void onScanViewButtonClick() {

            }

            @Override
            public void onLockMap(boolean b) {

            }

            @Override
            public void onNaviViewLoaded() {

            }

            @Override
            public void onMapTypeChanged(int i) {

            }

            @Override
            public void onNaviViewShowMode(int showMode) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering before teardown stops further events from reaching the views while the
        // activity is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        Logger.logDebug(tag, "onDestroy onDestroy");
        naviView.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // The resource value picks which app's main screen opens; the key is consumed and
                // this screen is not finished here.
                if(getString(R.string.file_name).equals("tbotb-info")){
                startActivity(new Intent(this, com.belvorio.tbotb.activity.MainActivity.class));
                }else{
                    startActivity(new Intent(this, MainActivity.class));
                }
                return true;
        }
        return false;
    }

    /**
     * MAIN thread mode lets the icon be changed whatever thread posts the event; states other than
     * 10, 16 and 15 leave it as it is, and standby and speaking share one drawable, differing only
     * in content description.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicStateGet(MicStateEvent event) {
        switch (event.getState()) {
            case 10://待机状态
                imgMic.setContentDescription(getString(R.string.mic_normal));
                imgMic.setImageResource(R.drawable.ic_map_mic_n);
                break;
            case 16://录音状态
                imgMic.setContentDescription(getString(R.string.mic_recording));
                imgMic.setImageResource(R.drawable.ic_map_mic_p);
                break;
            case 15://播放tts状态
                imgMic.setContentDescription(getString(R.string.mic_speaking));
                imgMic.setImageResource(R.drawable.ic_map_mic_n);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        naviView.onPause();
        Logger.logDebug(tag, "onPause onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        naviView.onResume();
        Logger.logDebug(tag, "onResume onResume");
    }
}
