/*
 * Runs wake-word detection through the speech SDK's "wp" EventManager and turns recognized words
 * into app actions. The answer and hang-up commands each send a single byte through
 * BtConnectionManager. Other words post ChooseActionEvent or ActionEvent on EventBus.
 * wakeupEnabled starts from the saved HubPrefs value; startListening and stopListening are ignored
 * while it is false, whereas setEnabled starts or stops detection directly. wakeupRunning prevents
 * a second wp.start. release drops the manager, so the next start creates and registers a new one.
 */
package com.belvorio.hub.media;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.jetvox.trusonus.R;
import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.base.ButtonLabels;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.bean.event.ChooseActionEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 唤醒使用百度
 */

public class WakeupManager {

    private static WakeupManager instance;
    private static EventManager eventManager;
    private final String TAG = WakeupManager.class.getName();
    private static EventListener wakeListener;
    /**
     * Evaluated when the class first loads, so the application context must already be available.
     */
    private static boolean wakeupEnabled = HubPrefs.getInstance().isWakeup(PicoApplication.getInstance().getAppContext());
    private static boolean wakeupRunning;

    private WakeupManager() {
        wakeListener = new EventListener() {
            @Override
            public void onEvent(final String name, String params, byte[] data, int offset, int length) {
                Logger.logDebug(TAG, "wakeListener onevent -->" + name + " " + params);
                if (name.equals("wp.data")) {
                    try {
                        JSONObject result = new JSONObject(params);
                        int errorCode = result.getInt("errorCode");
                        String word = result.getString("word");
                        Logger.logDebug(TAG, " wakeup errorCode" + errorCode);
                        if (errorCode == 0) {
                            // The first matching word wins. This word acts only when the file_name
                            // resource equals "tbotb-info". Otherwise it falls through to the
                            // command checks.
                            if (word.equals("小慧小慧")
                                    && PicoApplication.getInstance().getAppContext().getString(R.string.file_name).equals("tbotb-info")) {
                                EventBus.getDefault().post(new ChooseActionEvent(-9));
                            } else if (word.equals(ButtonLabels.answerCallCommand)) {
                                //接电话
                                BtConnectionManager.getInstance().sendBleData(new byte[]{(byte) 0x10});
                            } else if (word.equals(ButtonLabels.hangUpCallCommand)) {
                                //挂电话
                                BtConnectionManager.getInstance().sendBleData(new byte[]{(byte) 0x11});

                            } else if (word.equals(ButtonLabels.translateCommand)) {
                                // The translate and record commands post the same action -33. Only
                                // the text tells them apart.
                                ActionEvent event = new ActionEvent();
                                event.setAction(-33);
                                event.setText("func_type_trans");
                                EventBus.getDefault().post(event);
                            } else if (word.equals(ButtonLabels.recordCommand)) {
                                ActionEvent event = new ActionEvent();
                                event.setAction(-33);
                                event.setText("func_type_vw");
                                EventBus.getDefault().post(event);
                            }
                        } else {

                            CommonUtil.getInstance().showToast(PicoApplication.getInstance().getAppContext(), "error code-->" + errorCode);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("wp.exit".equals(name)) {
                }
            }
        };

    }

    public static WakeupManager getInstance() {
        if (instance == null) {
            instance = new WakeupManager();
        }
        return instance;
    }

    private void initManager() {
        eventManager = EventManagerFactory.create(PicoApplication.getInstance().getAppContext(), "wp");
        eventManager.registerListener(wakeListener);
    }

    /**
     * wakeupRunning is set before anything is sent, so repeated calls send wp.start once until
     * stopWakeup or release clears the flag. Creating the manager lazily here is how detection
     * resumes after release.
     */
    private void startWakeup() {
        if (wakeupRunning) {
            return;
        }
        wakeupRunning = true;

        if (eventManager == null) {
            initManager();
        }
        Logger.logDebug(TAG, "startWakeup  exe");
        Map<String, Object> params = new HashMap<String, Object>(); // 设置唤醒词
        params.put("kws-file", "assets:///tbotb_wakeup.bin");
        params.put("appid", "YOUR_BAIDU_APP_ID");
        String json = new JSONObject(params).toString();
        eventManager.send("wp.start", json, null, 0, 0); // 开始唤醒
    }

    /**
     * With no manager this does nothing and leaves wakeupRunning unchanged.
     */
    private void stopWakeup() {

        Logger.logDebug(TAG, "stopWakeup  exe");
        if (eventManager != null) {
            wakeupRunning = false;
            eventManager.send("wp.stop", null, null, 0, 0); // 停止唤醒
        }

    }

    /**
     * While wake-up is disabled these calls are ignored, so they cannot override the saved or
     * setEnabled state.
     */
    public synchronized void startListening() {
        Logger.logDebug(TAG, "startWakeup exe");
        if (!wakeupEnabled) {
            return;
        }
        startWakeup();
    }

    public synchronized void stopListening() {
        if (!wakeupEnabled) {
            return;
        }
        stopWakeup();
    }

    /**
     * Called from HubPrefs.setWakeup. It skips the enabled check, and stopping clears
     * wakeupRunning so a later start sends wp.start again.
     */
    public void setEnabled(boolean enabled) {
        wakeupEnabled = enabled;
        if (!enabled) {
            stopWakeup();
        } else {
            startWakeup();
        }
    }

    //release对象
    public void release() {
        // wakeupEnabled is left unchanged, so a later startListening or setEnabled(true) creates a
        // new manager and registers the listener again.
        if (eventManager != null) {
            wakeupRunning = false;
            eventManager.send("wp.stop", null, null, 0, 0); // 停止唤醒
            eventManager.unregisterListener(wakeListener);
            eventManager = null;

        }
    }


}
