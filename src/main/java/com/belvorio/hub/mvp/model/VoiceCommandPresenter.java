/*
 * Runs a voice assistant loop. While recording is on, the recorder streams microphone audio to the
 * AIUI agent. The agent's result event is first checked against local phrases in parseTextCommand,
 * then parsed by service type into a BaseItem. handleResponse then plays music, places calls,
 * launches apps, searches nearby places or plans a route. Most outcomes end in notifyState, which
 * posts a MicStateEvent, refreshes the view and speaks any text; while waitingChoice is set,
 * onFinish restarts listening after speech so the user can pick from pendingOptions. The static
 * lists are shared with PoiSearchListener and getCurrentOption, so initAgent must run before they
 * are used. Button, Bluetooth and choice events arrive through the two EventBus subscribers.
 */
package com.belvorio.hub.mvp.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.github.promeg.pinyinhelper.Pinyin;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;
import com.iflytek.aiui.AIUIMessage;
import com.iflytek.location.LocationListener;
import com.iflytek.location.PosLocator;
import com.iflytek.location.result.LocResult;
import com.iflytek.location.result.NetLocResult;
import com.jetvox.trusonus.R;
import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.common.util.CommonApplication;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.Logger;
import com.belvorio.common.util.PermissionManager;
import com.belvorio.hub.base.AudioChannelManager;
import com.belvorio.hub.base.ButtonLabels;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.bean.event.ChooseActionEvent;
import com.belvorio.hub.bean.event.MicStateEvent;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.LocationUtil;
import com.belvorio.hub.media.MusicApi;
import com.belvorio.hub.media.MusicPlayer;
import com.belvorio.hub.media.NaviManager;
import com.belvorio.hub.media.TtsUtil;
import com.belvorio.hub.media.VoiceRecorder;
import com.belvorio.hub.media.WakeupManager;
import com.belvorio.hub.mvp.ViewMarker;
import com.belvorio.hub.contract.MultiOptionView;
import com.belvorio.hub.contract.MultiOptionPresenter;
import com.belvorio.hub.model.BaseItem;
import com.belvorio.hub.model.item.DetailedItem;
import com.belvorio.hub.model.item.InfoItem;
import com.belvorio.hub.model.item.LabelItem;
import com.belvorio.hub.model.item.MultiOptionItem;
import com.belvorio.hub.model.item.MusicSearchItem;
import com.belvorio.hub.model.item.PairItem;
import com.belvorio.hub.model.item.PhoneCallResponse;
import com.belvorio.hub.model.item.PlaceholderItem;
import com.belvorio.hub.model.item.PlainItem;
import com.belvorio.hub.model.item.SimpleItem;

import com.google.gson.Gson;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音指令处理：录音、AIUI 语义理解，并把音乐、导航、电话等结果分发给视图
 */
public class VoiceCommandPresenter implements MultiOptionPresenter, TtsUtil.TtsListener {
    /**
     * Presenter that connects the recorder, the AIUI agent, text-to-speech and the music player to
     * one MultiOptionView view. It turns each recognized intent into a BaseItem and then acts
     * on it in handleResponse.
     */
    final MultiOptionView view;//视图接口
    private AIUIAgent aiuiAgent;//AIUI SDK 服务代理
    private AIUIListener aiuiListener;//AIUI 代理的事件监听
    private VoiceRecorder recorder;//录音机实例
    private VoiceRecorder.RecordCallback recorderCallback;//录音实时回调
    private MusicPlayer playerManager;//本地媒体管理器，播放在线音频接口
    /**
     * Also read by PoiSearchListener for its log lines.
     */
    final String logTag = VoiceCommandPresenter.class.getName();
    /**
     * Gates onAudio: audio chunks are forwarded to the agent only while this is true. The -21
     * action also uses it to decide whether to start or stop listening.
     */
    private boolean recording;//录音状态
    /**
     * Options awaiting a choice. PoiSearchListener and handlePhoneCall fill it; onUserChoosed and
     * parseTextCommand read it. The list is static and is recreated by initAgent on each
     * construction, so a new presenter drops any options the previous one held.
     */
    static ArrayList<MultiOption> pendingOptions;
    /**
     * The navigation target last passed to startOptionNavigation. It is cleared when navigation
     * ends through action -34 and is passed to the view on every state refresh.
     */
    private static MultiOption selectedOption;
    /**
     * The delay before recording starts: 500 ms normally, 1000 ms when wakeUpFlag is set.
     */
    private static int postDelay = 500;
    /**
     * Text segments queued for speech. speakInChunks fills the list and notifyState clears it
     * before each new text.
     */
    private ArrayList<String> responseChunks;
    Context context;
    private Handler handler;
    /**
     * When true, the next startListening waits 1000 ms instead of 500. The delayed start then
     * resets it to false.
     */
    public static boolean wakeUpFlag;
    /**
     * Index-aligned with MusicPlayer's play index, which getCurrentOption relies on. It is
     * replaced only through setSongQueue and emptied by closePlayer.
     */
    private static ArrayList<MultiOption> searchResults;
    /**
     * The 1-based counter that queueSongs hands out as songs arrive; it is reset at the start of
     * each batch.
     */
    private int musicIndex = 0;
    /**
     * Both ends of a route are filled asynchronously, and planNaviRoute does nothing until both
     * are non-null.
     */
    private LatLng originLatLng, destLatLng;
    /**
     * Checked by onFinish: when true, the end of speech restarts listening so the user can answer
     * a choice prompt.
     */
    boolean waitingChoice;
    /**
     * Number of nearby-search retries already made. handleResponse resets it to 0 before a radius
     * search, and PoiSearchListener raises it up to 3.
     */
    int retryCount;


    /**
     * 初始化AIUI、事件监听与各类回调，并绑定视图
     *
     * @param view 视图接口
     */
    public VoiceCommandPresenter(MultiOptionView view) {
        this.view = view;
        // This uses the application context rather than the view's, so the presenter keeps no
        // reference to an activity through it.
        context = PicoApplication.getInstance().getAppContext();
        ButtonLabels.status = 103;
        // initAgent must run before setPresenter, because the view may call back into start() or
        // selectOption, which need the agent, handler and lists.
        initAgent();
        view.setPresenter(this);
    }

    /**
     * 注册语音合成监听、在线音频播放回调、AIUI事件监听以及录音回调
     */
    private void initCallbacks() {
        // This presenter receives text-to-speech completion in onFinish, which drives the
        // follow-up listening.
        TtsUtil.getInstance().setListener(this);
        MusicPlayer.getInstance().setPlaybackListener(new MusicPlayer.PlaybackCallback() {
            @Override
            public void onPlaybackStateChanged(int playIndex, int state, int movieType) {
                // May be null when the play index is outside searchResults, for example after
                // closePlayer cleared it.
                MultiOption option = getCurrentOption();
                // The view receives the option matching the player's index, so searchResults must
                // stay index-aligned with the player's play list.
                view.showPlayback(option, state);
            }
            @Override
            public void onPlaybackComplete() {
            }
        });

        //AIUI 代理事件监听
        aiuiListener = new AIUIListener() {
            @Override
            public void onEvent(AIUIEvent aiuiEvent) {
                switch (aiuiEvent.eventType) {
                    case 2://异常
                        Logger.logDebug(logTag, "onEvent: ---EVENT_error-->");
                        // handleError returns null for low error codes, and handleResponse turns
                        // null into a plain mic-state reset.
                        ViewMarker errorResponse = handleError(aiuiEvent);
                        handleResponse((BaseItem) errorResponse);
                        break;
                    case 1:
                        // Listening is stopped before parsing so that no further audio is sent
                        // while this result is handled.
                        try {
                            stopListening();
                            JSONObject bizParamJson = new JSONObject(aiuiEvent.info);
                            // Only the first data entry and its first content entry are read. A
                            // missing key throws JSONException, which is logged below, and no
                            // response is produced.
                            JSONObject data = bizParamJson.getJSONArray("data").getJSONObject(0);
                            String sub = data.getJSONObject("params").optString("sub");
                            JSONObject resultObj = data.getJSONArray("content").getJSONObject(0);
                            JSONObject result = null;
                            // 解析语义结果
                            if (resultObj.has("cnt_id") && sub.equals("nlp")) {
                                String contentId = resultObj.getString("cnt_id");
                                //获取的语义结果
                                result = new JSONObject(new String(aiuiEvent.data.getByteArray(contentId), "utf-8")).getJSONObject("intent");
                                ViewMarker responseItem = handleResultCase(result);
                                handleResponse((BaseItem) responseItem);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 11:
                        Logger.logDebug(logTag, "onEvent: ---EVENT_START_RECORD-->");
                        break;
                    case 12:
                        Logger.logDebug(logTag, "onEvent: ---EVENT_STOP_RECORD-->");
                        break;
                    case 4://唤醒事件
                        Logger.logDebug(logTag, "onEvent: ---EVENT_WAKEUP-->");

                        break;


                }
            }
        };


        //录音机回调监听器
        recorderCallback = new VoiceRecorder.RecordCallback() {
            @Override
            public void onSpeechStart() {
                super.onSpeechStart();
                Logger.logDebug(logTag, "recorder start");
            }

            @Override
            public void onSpeechEnd() {
                super.onSpeechEnd();
                // Status 13 is posted before listening stops, so the view changes as soon as
                // speech ends.
                notifyState(13, 0, null, -1, null);
                stopListening();
                Logger.logDebug(logTag, "recorder end");

            }

            //录音过程中音频数据回调
            @Override
            public void onAudio(byte[] data, int offset, int volume) {
                super.onAudio(data, offset, volume);
                // Chunks arriving after stopListening are dropped. The volume is scaled by 1/100
                // for the mic event, so 45 becomes 0.45f.
                if (recording) {
                    EventBus.getDefault().post(new MicStateEvent(17, volume * 1.0f / 100));
                    sendAudioData(data);
                }
            }
        };

    }

    /**
     * 从网络随机播放歌曲
     */
    private void playRandomSongs() {
        // Three empty search terms request songs without any filter. The response goes through the
        // same handleSongList path as a named search, while a failure is only logged.
        MusicApi.getInstance().searchSongs("", "", "", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(logTag, "listenRandomSongs onFailure " + e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleSongList(response);
            }
        });
    }


    /**
     * 获取当前位置并保存，同时向AIUI发送定位消息
     */
    private void requestLocation() {
        // Nothing happens until the agent exists. The fix is written to HubPrefs as strings that
        // sendAudioData attaches to every audio chunk, so chunks sent before it arrives carry the
        // previously stored values.
        if (aiuiAgent != null) {
            PosLocator posLocator = PosLocator.getInstance(PicoApplication.getInstance().getAppContext());
            posLocator.asyncGetLocation(0, new LocationListener() {
                @Override
                public void onResult(LocResult locResult) {
                    NetLocResult result = (NetLocResult) locResult;
                    float latitude = (float) result.getLat();
                    float longitude = (float) result.getLon();
                    Logger.logDebug(logTag, "PosLocator onResult lat " + latitude + " lon " + longitude);
                    HubPrefs.getInstance().setLat("" + latitude);
                    HubPrefs.getInstance().setLon("" + longitude);
                }
            });


            // This message is sent right after the asynchronous lookup starts, without waiting for
            // its result.
            AIUIMessage startLoc = new AIUIMessage(7, 0, 0, "", null);
            aiuiAgent.sendMessage(startLoc);
        }
    }

    /**
     * 开始录音
     */
    private synchronized void startRecorder() {
        // The recorder is replaced on a background thread. Any recorder still running is stopped
        // first so that only one captures audio.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (recorder != null) {
                    recorder.stop();
                }
                Logger.logDebug(logTag, "startAICommand 11");
                recorder = new VoiceRecorder(recorderCallback);
                recorder.start();
                Logger.logDebug(logTag, "startAICommand 22");
            }
        }).start();
    }

    /**
     * 停止录音
     */
    private synchronized void stopRecorder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (recorder != null) {
                    recorder.stop();
                    // Nulling the field keeps a later startRecorder from stopping this recorder a
                    // second time.
                    recorder = null;
                    Logger.logDebug(logTag, "stopped recording");
                }
            }
        }).start();
    }

    /**
     * 处理按键与蓝牙动作事件
     *
     * @param actionEvent 动作事件
     */
    @Subscribe
    public void onBTActionGet(ActionEvent actionEvent) {
        if (actionEvent == null) {
            return;
        }
        switch (actionEvent.getAction()) {
            // postNaviClose posts this action, so both the voice and button paths end navigation
            // here and clear the remembered target.
            case -34:
                NaviManager.getInstance().stopNavi();
                selectedOption = null;
                notifyState(15, 0, context.getString(R.string.end_navi), -1, null);
                break;
            // These actions are received but deliberately produce nothing.
            case -24:
            case -23:
            case -22:
                break;
            // Toggles listening. When idle it shows marker 21 and starts recording; when recording
            // it resumes the stream, resets the mic state to 10 and stops.
            case -21:
                if (!recording) {
                    notifyState(-1, 0, null, 21, null);
                    startListening();
                    break;
                }
                MusicPlayer.getInstance().resumeStream(false);
                Logger.logDebug(logTag, "set MIC_NORMAL from 手动关闭录音");
                notifyState(10, 0, null, -1, null);
                stopListening();
                break;
            // Connection-state actions 31 to 34 are passed to the view unchanged.
            case 31:
                view.showConnectionState(31, null, 0);
                break;
            case 32:
                view.showConnectionState(32, null, 0);
                break;
            case 33:
                view.showConnectionState(33, null, 0);
                break;
            case 34:
                view.showConnectionState(34, null, 0);
                break;
            // Refreshes the view with the current option, target and pending list, with empty text
            // so nothing is spoken.
            case 35:
                view.showAssistantState(getCurrentOption(), selectedOption, pendingOptions, "");
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void onUserChoosed(ChooseActionEvent chooseActionEvent) {
        // -9 toggles listening like -21 and is checked before the empty-list test, so it works
        // with no pending options.
        if (chooseActionEvent.getAction() == -9) {
            onBTActionGet(new ActionEvent(-21));
            return;
        }
        // Every other action needs at least one pending option; without one the event is ignored.
        if (pendingOptions.size() <= 0) {
            return;
        }
        switch (chooseActionEvent.getAction()) {
            case -2:
                notifyState(15, 0, context.getString(R.string.choose_which_one), -1, null);
                break;
            case -7:
            case -1:
                // Choices are 1-based, so index 3 from "第三个" becomes list position 2.
                int index = chooseActionEvent.getIndex() - 1;
                Logger.logDebug(logTag, "ACTION_INDEX " + index);
                if (index < 0 || index >= pendingOptions.size()) {
                    // The reply names the valid range, for example "1到5" when five options are
                    // pending.
                    notifyState(15, 0, "抱歉，数字范围只能选1到" + pendingOptions.size(), -1, null);
                    return;
                }
                // The static selectedOption is not touched here. That field is set only through
                // chooseOption for navigation types.
                MultiOption chosenOption = pendingOptions.get(index);
                selectOption(chosenOption);
                break;
            // Cancel clears the pending options and resumes the paused stream. chooseOption posts
            // this action too, so choosing a destination also empties the list.
            case -4:
                MusicPlayer.getInstance().resumeStream(false);
                pendingOptions.clear();
                break;
            default:
                break;
        }
    }

    /**
     * 根据蓝牙连接状态与已保存的设备通知视图
     */
    @Override
    public void start() {
        // The connected address is normalised before comparison: "AA:BB:CC:DD:EE:FF" becomes
        // "aabbccddeeff". A matching saved id shows 32. Otherwise 34 is shown when no id is saved
        // and 33 when a different id is saved or no device is connected.
        if (BtConnectionManager.getInstance().isDeviceConnected()) {
            if (BtConnectionManager.getInstance().getDeviceAddress().replace(":", "").toLowerCase()
                    .equals(HubPrefs.getInstance().getDeviceId(context))) {
                view.showConnectionState(32, null, 0);
            } else {
                if (TextUtils.isEmpty(HubPrefs.getInstance().getDeviceId(context))) {
                    view.showConnectionState(34, null, 0);
                } else {
                    view.showConnectionState(33, null, 0);
                }

            }
        } else {
            if (TextUtils.isEmpty(HubPrefs.getInstance().getDeviceId(context))) {
                view.showConnectionState(34, null, 0);
            } else {
                view.showConnectionState(33, null, 0);
            }

        }


    }


    private ViewMarker parseTelephoneIntent(String answer, JSONObject data) throws JSONException {
        // getJSONArray throws when "semantic" is missing, so a result without it ends in the
        // JSONException handler in the listener.
        JSONArray semantic = data.getJSONArray("semantic");
        if (semantic != null && semantic.length() > 0) {
            JSONObject obj = semantic.getJSONObject(0);
            String intent = obj.getString("intent");
            // For DIAL and SET, the "code" and "name" slots are collected; if a slot repeats, its
            // last value wins. Any other intent is treated as a media control command.
            if (intent.equals("DIAL") || intent.equals("SET")) {
                JSONArray slots = obj.getJSONArray("slots");
                // Without slots there is nothing to dial, so the service's spoken answer is
                // returned instead.
                if (slots == null || slots.length() <= 0) {
                    return new PlainItem(answer);
                }
                JSONObject slot;
                String name = "";
                String phone = "";
                for (int i = 0; i < slots.length(); i++) {
                    slot = slots.getJSONObject(i);
                    String key = slot.getString("name");
                    String value = slot.getString("value");
                    if (key.equals("code")) {
                        phone = value;
                    } else if (key.equals("name")) {
                        name = value;
                    }
                }
                Logger.logDebug(logTag, "name " + name + " number " + phone);
                // An empty number makes handlePhoneCall look the name up in contacts instead of
                // dialling.
                return new PhoneCallResponse(answer, name, phone);
            } else {
                return parseSemanticIntent(data);
            }
        }
        return null;
    }

    private void resetWakeUp() {
        // Called only for services that handleResultCase does not recognise.
        if (aiuiAgent != null) {
            AIUIMessage resetWakeUpMessage = new AIUIMessage(21, 0, 0, "", null);
            aiuiAgent.sendMessage(resetWakeUpMessage);
        }
    }

    private void sendAudioConfig() {
        if (aiuiAgent != null) {
            // Sent from stopListening, before wake-word listening resumes.
            AIUIMessage audioConfig = new AIUIMessage(3, 0, 0,
                    "data_type=audio,sample_rate=16000", null);
            aiuiAgent.sendMessage(audioConfig);
        }
    }

    private void postNaviClose() {
        // Navigation is stopped by the -34 handler in onBTActionGet rather than here, so that one
        // path clears the target and announces the end.
        EventBus.getDefault().post(new ActionEvent(-34));
    }

    /**
     * The player's play index is mapped into searchResults. A negative index, or one at or beyond
     * the list size (such as any index after closePlayer empties the list), gives null.
     */
    public static MultiOption getCurrentOption() {
        int size = searchResults.size();
        int index = MusicPlayer.getInstance().getPlayIndex();
        if (index >= 0 && size > index) {
            return searchResults.get(index);
        }
        return null;
    }


    /**
     * 初始化AIUI代理并注册eventbus
     */
    private void initAgent() {
        // The lists are created before the callbacks, and the callbacks before the agent, because
        // createAgent receives the listener that initCallbacks builds. EventBus registration comes
        // last, once every field an event handler touches is set.
        context = PicoApplication.getInstance().getAppContext();
        playerManager = MusicPlayer.getInstance();
        // The Handler is bound to the constructing thread's looper, and the delayed recording
        // start in startListening runs on that looper.
        handler = new Handler();
        responseChunks = new ArrayList<>();
        pendingOptions = new ArrayList<>();
        searchResults = new ArrayList<>();
        initCallbacks();
        //注册AIUI代理
        aiuiAgent = AIUIAgent.createAgent(context, HubPrefs.getInstance().readConfig(context), aiuiListener);
        //eventbus监听器绑定
        EventBus.getDefault().register(this);
    }

    /**
     * 切换上一首或下一首
     *
     * @param next true:下一首，false:上一首
     */
    @Override
    public void skipTrack(boolean next) {
        if (next) {
            MusicPlayer.getInstance().playNext("PATH_TYPE_STREAM");
        } else {
            MusicPlayer.getInstance().playPrevious();
        }
    }

    /**
     * 停止录音并进入唤醒监听状态
     */
    public void stopListening() {
        // recording is cleared first so that onAudio stops forwarding at once. The recorder itself
        // is stopped two threads away, because stopRecorder spawns its own thread as well.
        recording = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopRecorder();
                Logger.logDebug(logTag, "endAICommand exe");
            }
        }).start();
        Logger.logDebug(logTag, "endAICommand 后续动作");
        // The caller's thread sleeps 200 ms between the config message and resuming wake-word
        // listening. That thread may be an agent, recorder or TTS callback thread.
        sendAudioConfig();
        try {
            Thread.sleep(200);
            WakeupManager.getInstance().startListening();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void clearOptions() {
        pendingOptions.clear();
    }

    /**
     * 暂停播放与唤醒监听，延时后开始录音
     */

    public void startListening() {
        // waitingChoice is cleared so that the next onFinish does not loop back here. TTS is
        // stopped and music paused so neither is captured by the recorder.
        recording = true;
        waitingChoice = false;
        TtsUtil.getInstance().stop();
        MusicPlayer.getInstance().pausePlayback();
        CommonUtil.getInstance().wakeUpAndUnlock();
        requestLocation();

        // Wake-word listening is turned off before the recorder takes the microphone.
        WakeupManager.getInstance().stopListening();
        AudioChannelManager.getInstance().switchChannel(1, null);
        if (!wakeUpFlag) {
            postDelay = 500;
        } else {
            postDelay = 1000;
        }

        // Recording starts only after the delay, and wakeUpFlag is reset there so only one start
        // uses the longer wait.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // For every package name other than this one, an asset sound (null path, index -1)
                // plays before recording starts.
                if (!context.getPackageName().equals("com.belvorio.w02")) {
                    MusicPlayer.getInstance().play(null, -1, "PATH_TYPE_ASSETS");
                }
                startRecorder();
                wakeUpFlag = false;
                // Status 16 with marker 21 is posted once recording has been started.
                notifyState(16, 0, null, 21, null);
            }
        }, postDelay);


    }

    @Override
    public void onStart() {

    }


    @Override
    public void setPlaying(boolean enabled) {
        if (enabled) {
            MusicPlayer.getInstance().resumeStream(true);
        } else {
            MusicPlayer.getInstance().pauseStream(true);
        }
    }

    private ViewMarker parseMusicIntent(String answer, JSONObject data) throws JSONException {
        JSONArray semantic = data.getJSONArray("semantic");
        if (semantic != null && semantic.length() > 0) {
            JSONObject obj = semantic.getJSONObject(0);
            String intent = obj.getString("intent");
            // For INSTRUCTION, the first slot's value is the command. Commands that break out of
            // the switch fall through to speaking the service's answer.
            if (intent.equals("INSTRUCTION")) {
                JSONArray slots = obj.getJSONArray("slots");
                if (slots != null && slots.length() > 0) {
                    JSONObject cmd = slots.getJSONObject(0);
                    String action = cmd.getString("value");
                    switch (action.toLowerCase()) {
                        case "replay":
                            MusicPlayer.getInstance().resumeStream(true);
                            break;
                        case "volume_plus":
                            MusicPlayer.getInstance().stepVolumeUp();
                            break;
                        case "volume_minus":
                            MusicPlayer.getInstance().stepVolumeDown();
                            break;
                        case "volume_select":
                            // volume_select reads the level from the second slot. Non-numeric text
                            // goes through chineseNumberToInt before parsing.
                            JSONObject num = slots.getJSONObject(1);
                            String value = num.getString("value").toLowerCase();
                            Logger.logDebug(logTag, "setv " + value);
                            if (!CommonUtil.getInstance().isNumeric(value)) {
                                value = CommonUtil.getInstance().chineseNumberToInt(value) + "";
                            }
                            MusicPlayer.getInstance().setVolume(Integer.parseInt(value));
                            return new LabelItem(null);
                        case "pause":
                        case "close":
                            MusicPlayer.getInstance().pauseStream(true);
                            break;
                        case "next":
                            // A false return means there is no next track, which produces a spoken
                            // notice. A null label only resets the mic state.
                            return !MusicPlayer.getInstance().playNext("PATH_TYPE_STREAM") ? new LabelItem(context.getString(R.string.already_last)) : new LabelItem(null);
                        case "past":
                            return !MusicPlayer.getInstance().playPrevious() ? new LabelItem(context.getString(R.string.already_first)) : new LabelItem(null);
                        case "playlist":
                            // Opening and closing the playlist are passed on as choice actions -5
                            // and -6, and the reply "好的" is spoken.
                            EventBus.getDefault().post(new ChooseActionEvent(-5));
                            return new PlainItem("好的");
                        case "cancel":
                            EventBus.getDefault().post(new ChooseActionEvent(-6));
                            return new PlainItem("好的");
                        default:
                            break;
                    }
                }
                return new LabelItem(answer);
            }
            // Slots are mapped by name, and the "source" slot becomes the album. When song and
            // artist are both empty, handleMusicResponse plays random songs.
            if (intent.equals("RANDOM_SEARCH") || intent.equals("PLAY")) {
                JSONArray slots = obj.getJSONArray("slots");
                String singerName = "";
                String songTitle = "";
                String album = "";
                String genre = "";
                if (slots != null && slots.length() > 0) {
                    for (int i = 0; i < slots.length(); i++) {
                        JSONObject slot = slots.getJSONObject(i);
                        String key = slot.getString("name");
                        String value = slot.getString("value");
                        if (key.equals("song")) {
                            songTitle = value;
                        } else if (key.equals("artist")) {
                            singerName = value;
                        } else if (key.equals("source")) {
                            album = value;
                        } else if (key.equals("genre")) {
                            genre = value;
                        }
                    }
                }
                return new MusicSearchItem(null, songTitle, singerName, album, genre);
            }
        }
        // Any other music intent gives null, which only resets the mic state.
        return null;
    }

    public void chooseOption(MultiOption selectedItem) {
        // The -4 post clears pendingOptions and resumes the stream through onUserChoosed before
        // route planning starts.
        waitingChoice = false;
        EventBus.getDefault().post(new ChooseActionEvent(-4));
        startOptionNavigation(selectedItem);
    }


    /**
     * 解析语义理解结果
     *
     * @param result JSONObject AIUI 语义理解结果
     * @return ViewMarker hub负责进一步处理以及最终展示给用户的实例类
     * @throws JSONException 处理可能发生的解析异常
     */
    private ViewMarker handleResultCase(JSONObject result) throws JSONException {
        Logger.logLong(logTag, "handleResultCase-->" + result.toString());
        // An empty intent object yields null, which handleResponse turns into a plain mic-state
        // reset.
        if (!result.keys().hasNext()) {
            return null;
        }

        String text = "";
        if (result.has("text")) {//本次语音识别内容
            text = result.getString("text");
            Logger.logDebug(logTag, "命令语句 " + text);
            // The recognised sentence is shown with marker 21 before any parsing, so the user sees
            // what was heard.
            notifyState(-1, 0, null, 21, text);

        }
        String answer = "";
        if (result.has("answer")) {//唯一理解结果
            // answer stays empty when the service gives no reply text, and later branches then
            // speak nothing.
            answer = result.getJSONObject("answer").getString("text");

        }
        // Local phrases take priority over the service. For example, "第二个" selects an option
        // whatever service the agent reported.
        ViewMarker localResult = parseTextCommand(text);
        if (localResult != null) {
            return localResult;
        }
        if (result.has("service")) {
            String serviceIntent = result.getString("service");
            Logger.logDebug(logTag, "handleResultCase: --service type-->" + serviceIntent);
            switch (serviceIntent) {
                case "musicX":
                    return parseMusicIntent(answer, result);
                case "drama":
                case "news":
                case "story":
                case "radio":
                case "novel":
                case "crossTalk":
                    return parseSearchResults(answer, result);
                case "app":
                    return parseAppIntent(answer, result);
                case "mapU":
                    // The recognised text is passed again as the question, and parseLocateIntent
                    // and handleResponse use it for the nearby-word test.
                    return parseMapIntent(result.getString("text"), answer, result);
                case "telephone":
                    //打电话
                    return parseTelephoneIntent(answer, result);
                case "cmd":
                    return parseSemanticIntent(result);
                case "iFlytekQA":
                case "baike":
                case "AIUI.calc":
                case "carNumber":
                case "constellation":
                case "weather":
                case "datetimeX":
                case "petrolPrice":
                case "joke":
                case "wordsMeaning":
                case "poetry":
                    // The [k3] and [k0] markers are removed from the answer before it is spoken.
                    if (answer.contains("[k3]")) {
                        answer = answer.replace("[k3]", "");
                    }
                    if (answer.contains("[k0]")) {
                        answer = answer.replace("[k0]", "");
                    }
                    Logger.logDebug(logTag, "返回 exe");
                    return new PlainItem(answer);
                // An unknown service resets wake-up and then falls through to the apology below. A
                // result with no "service" key also gets that apology.
                default:
                    resetWakeUp();
                    break;
            }
        }
        Logger.logDebug(logTag, "返回 exe111");
        return new PlainItem("非常抱歉，我不清楚");
    }

    private void locateOption(MultiOption option) {
        // startOptionNavigation passes null, so the device-fix branch is the one it uses.
        // Whichever of the origin and destination lookups finishes second starts route planning.
        if (option == null || TextUtils.isEmpty(option.getDescribe1())) {
            LocationUtil.getInstance().startLocation(context, new LocationUtil.LocationCallback() {
                @Override
                public void onLocationFailed() {
                    super.onLocationFailed();
                    notifyState(15, 0, context.getString(R.string.locate_failed), -1, null);
                }

                @Override
                public void onLocationReceived(double latitude, double longitude, String city, String address) {
                    super.onLocationReceived(latitude, longitude, city, address);
                    Logger.logDebug(logTag, "onLocationInfoGet: --定位成功-->" + address);
                    originLatLng = new LatLng(latitude, longitude);
                    planNaviRoute(originLatLng, destLatLng);
                }
            }, true);

        } else {
            MusicApi.getInstance().geocodeAddress(option.getValue4(), option.getDescribe1(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    // The body is trimmed to its outermost braces, so a wrapped reply such as
                    // cb({...}) parses as {...}.
                    result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only status 0 is used. The location is converted from the BAIDU
                        // coordinate type before it becomes the origin. A failed request leaves
                        // the origin null, so no route is planned.
                        if (jsonObject.getInt("status") == 0) {
                            JSONObject resultJson = jsonObject.getJSONObject("result");
                            double lat = resultJson.getJSONObject("location").getDouble("lat");
                            double lng = resultJson.getJSONObject("location").getDouble("lng");
                            CoordinateConverter converter = new CoordinateConverter(PicoApplication.getInstance().getAppContext());
                            converter.from(CoordinateConverter.CoordType.BAIDU);
                            converter.coord(new LatLng(lat, lng));
                            originLatLng = converter.convert();
                            planNaviRoute(originLatLng, destLatLng);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }


    }


    @Override
    public void selectOption(MultiOption option) {
        Logger.logDebug(logTag, "set MIC_NORMAL from  itemChoose");
        // The mic state is reset before acting on any option type.
        notifyState(10, 0, null, -1, null);
        switch (option.getType()) {
            case 51:
                // Option indices are 1-based and player indices 0-based, so option 3 plays
                // position 2 of the current play list.
                MusicPlayer.getInstance().play(option.getUrl(), option.getIndex() - 1, "PATH_TYPE_STREAM");
                break;

            // Type 52 dials the number in describe1 after pausing speech and music.
            case 52:
                waitingChoice = false;
                TtsUtil.getInstance().pause();
                MusicPlayer.getInstance().pauseStream(true);
                CommonUtil.getInstance().callPhone(context, option.getDescribe1());
                break;
            case 53:
            case 54:
                // Navigation types go ahead only when every permission is granted; otherwise the
                // view shows an error. Unlisted types do nothing.
                if (PermissionManager.getInstance().allPermissionsGranted()) {
                    chooseOption(option);
                } else {
                    view.showError(context.getString(R.string.authority_not_complete));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void closePlayer() {
        // Emptying searchResults makes getCurrentOption return null from then on.
        searchResults.clear();
        MusicPlayer.getInstance().stopAndClear();
    }

    private void setDestination(final MultiOption option) {
        if (option != null) {
            // The option is added to navigation history before its coordinates are resolved.
            HubPrefs.getInstance().saveNaviHistory(context, option);
            if (!TextUtils.isEmpty(option.getValue1())) {
                // value1 and value2 hold the latitude and longitude written by PoiSearchListener.
                // startOptionNavigation has just cleared the origin, so planning here waits for
                // the later device fix.
                destLatLng = new LatLng(Double.parseDouble(option.getValue1()), Double.parseDouble(option.getValue2()));
                planNaviRoute(originLatLng, destLatLng);
            } else {
                // Without stored coordinates, value4 and describe1 are geocoded, and the result is
                // converted from the BAIDU coordinate type into the destination.
                MusicApi.getInstance().geocodeAddress(option.getValue4(), option.getDescribe1(), new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("status") == 0) {
                                JSONObject resultJson = jsonObject.getJSONObject("result");
                                double lat = resultJson.getJSONObject("location").getDouble("lat");
                                double lng = resultJson.getJSONObject("location").getDouble("lng");
                                CoordinateConverter converter = new CoordinateConverter(PicoApplication.getInstance().getAppContext());
                                converter.from(CoordinateConverter.CoordType.BAIDU);
                                converter.coord(new LatLng(lat, lng));
                                destLatLng = converter.convert();
                                planNaviRoute(originLatLng, destLatLng);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                    }
                });
            }
        }
    }


    /**
     * 收尾工作：停止唤醒监听，释放播放器与AIUI代理
     */
    @Override
    public void stop() {
        // Teardown order: wake-word off, player cleared, play list removed, agent destroyed, then
        // EventBus unregistered. The static lists keep their contents.
        WakeupManager.getInstance().stopListening();
        closePlayer();
        MusicPlayer.getInstance().setPlayList(null);
        if (aiuiAgent != null) {
            aiuiAgent.destroy();
        }
        EventBus.getDefault().unregister(this);
    }


    private ViewMarker parseMapIntent(String question, String answer, JSONObject data) throws JSONException {
        JSONArray semantic = data.getJSONArray("semantic");
        if (semantic != null && semantic.length() > 0) {
            JSONObject obj = semantic.getJSONObject(0);
            String mapIntent = obj.getString("intent");
            Logger.logDebug(logTag, "handleMapRelated: --操作intent-->" + mapIntent);
            switch (mapIntent) {
                // LOCATE with a data block becomes a place search. Without one it becomes an
                // InfoItem, which handleResponse answers with the current address.
                case "LOCATE":
                    if (data.has("data")) {
                        return parseLocateIntent(question, answer, obj, data);
                    }
                    return new InfoItem(answer);
                case "CLOSE_MAP":
                    Logger.logDebug(logTag, "ai CLOSE_MAP");
                    // After closing navigation, CLOSE_MAP falls through to return null, which only
                    // resets the mic state.
                    postNaviClose();
                    break;
                default:
                    if (data.has("data")) {
                        return parseLocateIntent(question, answer, obj, data);
                    }
                    return parseNaviIntent(data);
            }
        }
        return null;
    }

    private ViewMarker parseLocateIntent(String question, String answer, JSONObject obj, JSONObject data) throws JSONException {
        JSONArray slots = obj.getJSONArray("slots");
        String key = "";
        String value = "";
        if (slots != null && slots.length() > 0) {
            // A keyword.ori_loc slot wins at once. An endLoc.ori_loc value is kept unless a later
            // slot replaces it: for [endLoc.ori_loc=A, keyword.ori_loc=B] the value is B.
            for (int i = 0; i < slots.length(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                key = slot.getString("name");
                if (key.equals("keyword.ori_loc")) {
                    value = slot.getString("value");
                    break;
                }
                if (key.equals("endLoc.ori_loc")) {
                    value = slot.getString("value");
                }
            }

        }

        if (!TextUtils.isEmpty(value)) {
            return new DetailedItem(question, answer, value);

        } else {
            // With no place slot, the request is treated as a plain navigation phrase.
            return parseNaviIntent(data);
        }
    }


    private void playAIResponse(String result) {
        // speakInChunks appends the segments to responseChunks, and each segment is then passed to
        // TTS in order.
        speakInChunks(result);
        Logger.logDebug(logTag, "playAIResponse 1");
        if (responseChunks.size() > 0) {
            for (int i = 0; i < responseChunks.size(); i++) {
                synchronized (this) {
                    TtsUtil.getInstance().speak(responseChunks.get(i), false);
                }
            }
        }
    }

    private ViewMarker parseSemanticIntent(JSONObject data) throws JSONException {
        JSONArray semantic = data.getJSONArray("semantic");

        if (semantic != null && semantic.length() > 0) {
            JSONArray slots;
            JSONObject obj = semantic.getJSONObject(0);
            String type = obj.getString("intent");
            // An INSTRUCTION uses its first slot value as the command. A SET whose first slot is
            // named "series" (in any letter case) sets the volume. Any other intent name is itself
            // the command, so "PAUSE" pauses.
            if (type.equals("INSTRUCTION")) {
                slots = obj.getJSONArray("slots");
                if (slots != null && slots.length() > 0) {
                    JSONObject cmd = slots.getJSONObject(0);
                    String action = cmd.getString("value");
                    return parseMediaControl(action);
                }
            } else if (type.equals("SET")) {
                slots = obj.getJSONArray("slots");
                if (slots != null && slots.length() > 0) {
                    JSONObject cmd = slots.getJSONObject(0);
                    if (cmd.getString("name").toLowerCase().equals("series")) {
                        JSONObject num = slots.getJSONObject(0);
                        String value = num.getString("value");
                        Logger.logDebug(logTag, "setv " + value);
                        // Non-numeric values go through chineseNumberToInt before
                        // Integer.parseInt.
                        if (!CommonUtil.getInstance().isNumeric(value)) {
                            value = CommonUtil.getInstance().chineseNumberToInt(value) + "";
                        }
                        MusicPlayer.getInstance().setVolume(Integer.parseInt(value));
                        return new LabelItem(null);
                    }
                }
            } else {
                return parseMediaControl(type);
            }

        }
        // Null tells parseSearchResults that this was not a control command, so it goes on to read
        // the result list.
        return null;
    }

    private ViewMarker parseSearchResults(String answer, JSONObject resultObject) throws JSONException {
        List<MultiOption> multiOptions = new ArrayList<>();
        // Control intents are checked first, so "next" inside a story service skips a track
        // instead of listing stories.
        ViewMarker marker = parseSemanticIntent(resultObject);
        if (marker != null) {
            return marker;
        }
        if (!resultObject.has("data")) {
            return null;
        }
        JSONObject data = resultObject.getJSONObject("data");
        JSONArray result = data.getJSONArray("result");
        if (result != null && result.length() > 0) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject item =  result.getJSONObject(i);
                MultiOption option = new MultiOption();
                // Indices are 1-based so spoken choices map directly. Type 51 makes selectOption
                // play the URL.
                option.setIndex(i + 1);
                option.setType(51);
                // The display name comes from title, else name, else aliasName; an item with none
                // of them has no name.
                if (item.has("title")) {
                    option.setName(item.getString("title"));
                } else if (item.has("name")) {
                    option.setName(item.getString("name"));
                } else if (item.has("aliasName")) {
                    option.setName(item.getString("aliasName"));
                }
                if (item.has("imgUrl")) {
                    option.setPicUrl(item.getString("imgUrl"));
                }
                if (item.has("url")) {
                    option.setUrl(item.getString("url"));
                } else if (item.has("playUrl")) {
                    option.setUrl(item.getString("playUrl"));
                }

                // The describe1 field depends on the service. Services not listed, such as news,
                // use "source". A missing field throws and drops the whole result.
                switch (resultObject.getString("service")) {
                    case "story":
                        option.setDescribe1(item.getString("category"));
                        break;
                    case "storyTelling":
                    case "drama":
                    case "crossTalk":
                        option.setDescribe1(item.getString("actor"));
                        break;
                    case "history":
                        option.setDescribe1(item.getString("album"));
                        break;
                    case "novel":
                        option.setDescribe1(item.getString("author"));
                        break;
                    case "radio":
                        option.setDescribe1(item.getString("code"));
                        break;
                    default:
                        option.setDescribe1(item.getString("source"));
                        break;
                }

                multiOptions.add(option);
            }
            // handleResponse hands the list to setSongQueue, which starts playing the first entry.
            return new MultiOptionItem(answer, multiOptions);
        } else {
            // An empty result list only speaks the service's answer.
            return new PlainItem(answer);
        }

    }


    private ViewMarker parseTextCommand(String question) {
        // An empty sentence returns null, so the service type decides the response.
        if (TextUtils.isEmpty(question)) {
            return null;
        }

        // Every translation phrase posts action -33 with "func_type_trans". Phrases naming a
        // language also put it under "dt_trans_lan". The empty PlainItem only resets the mic
        // state.
        if (question.equals(ButtonLabels.translateCommand)) {
            ActionEvent actionEvent = new ActionEvent();
            actionEvent.setAction(-33);
            actionEvent.setText("func_type_trans");
            EventBus.getDefault().post(actionEvent);
            return new PlainItem("");
        } else if (question.equals("我要中英翻译") || Pinyin.toPinyin(question, ".").equals(Pinyin.toPinyin("我要中英翻译", "."))) {
            ActionEvent actionEvent = new ActionEvent();
            actionEvent.setAction(-33);
            actionEvent.setText("func_type_trans");
            Bundle bundle = new Bundle();
            bundle.putString("dt_trans_lan", "我要中英翻译");
            actionEvent.setExtras(bundle);
            EventBus.getDefault().post(actionEvent);
            return new PlainItem("");
        } else if (question.equals("我要中日翻译") || Pinyin.toPinyin(question, ".").equals(Pinyin.toPinyin("我要中日翻译", ".")) || question.equals("我要中式翻译")) {
            ActionEvent actionEvent = new ActionEvent();
            actionEvent.setAction(-33);
            actionEvent.setText("func_type_trans");
            Bundle bundle = new Bundle();
            bundle.putString("dt_trans_lan", "我要中日翻译");
            actionEvent.setExtras(bundle);
            EventBus.getDefault().post(actionEvent);
            return new PlainItem("");
        } else if (question.equals("我要中法翻译") || Pinyin.toPinyin(question, ".").equals(Pinyin.toPinyin("我要中法翻译", "."))) {
            ActionEvent actionEvent = new ActionEvent();
            actionEvent.setAction(-33);
            actionEvent.setText("func_type_trans");
            Bundle bundle = new Bundle();
            bundle.putString("dt_trans_lan", "我要中法翻译");
            actionEvent.setExtras(bundle);
            EventBus.getDefault().post(actionEvent);
            return new PlainItem("");
        } else if (question.equals("我要中德翻译") || Pinyin.toPinyin(question, ".").equals(Pinyin.toPinyin("我要中德翻译", "."))) {
            ActionEvent actionEvent = new ActionEvent();
            actionEvent.setAction(-33);
            actionEvent.setText("func_type_trans");
            Bundle bundle = new Bundle();
            bundle.putString("dt_trans_lan", "我要中德翻译");
            actionEvent.setExtras(bundle);
            EventBus.getDefault().post(actionEvent);
            return new PlainItem("");
        } else if (question.equals("我要中韩翻译") || Pinyin.toPinyin(question, ".").equals(Pinyin.toPinyin("我要中韩翻译", "."))) {
            ActionEvent actionEvent = new ActionEvent();
            actionEvent.setAction(-33);
            actionEvent.setText("func_type_trans");
            Bundle bundle = new Bundle();
            bundle.putString("dt_trans_lan", "我要中韩翻译");
            actionEvent.setExtras(bundle);
            EventBus.getDefault().post(actionEvent);

            return new PlainItem("");
        } else if (question.equals("我要中俄翻译") || Pinyin.toPinyin(question, ".").equals(Pinyin.toPinyin("我要中俄翻译", "."))) {
            ActionEvent actionEvent = new ActionEvent();
            actionEvent.setAction(-33);
            actionEvent.setText("func_type_trans");
            Bundle bundle = new Bundle();
            bundle.putString("dt_trans_lan", "我要中俄翻译");
            actionEvent.setExtras(bundle);
            EventBus.getDefault().post(actionEvent);
            return new PlainItem("");
        } else if (question.equals(ButtonLabels.recordCommand)) {
            ActionEvent actionEvent = new ActionEvent();
            actionEvent.setAction(-33);
            actionEvent.setText("func_type_vw");
            EventBus.getDefault().post(actionEvent);
            return new PlainItem("");
        } else if (CommonUtil.getInstance().matchesCommaList("歌曲列表,播放列表,音乐列表,列表", question, false)) {
            // Opening the playlist posts -5 but returns null, so handleResultCase still goes on to
            // the service branch for this sentence.
            if (CommonUtil.getInstance().matchesCommaList("打开,启动,显示", question, false)) {
                EventBus.getDefault().post(new ChooseActionEvent(-5));
                return null;
            } else if (CommonUtil.getInstance().matchesCommaList("关闭,结束,隐藏", question, false)) {
                EventBus.getDefault().post(new ChooseActionEvent(-6));
                return new PlainItem("好的");
            }
            return null;
        } else if (CommonUtil.getInstance().matchesCommaList("关闭播放器,关闭音乐播放器,退出播放器,退出播放,关闭播放", question, false)) {
            closePlayer();
            notifyState(-1, 0, null, 21, question);
            return new PlainItem("好的");
        } else if (question.startsWith("第") && (question.endsWith("个") || question.endsWith("首") || question.endsWith("章") || question.endsWith("曲"))) {
            if (pendingOptions == null || pendingOptions.size() <= 0) {
                return new PlainItem("抱歉，当前没有任何选项");
            }
            int index = CommonUtil.getInstance().chineseNumberToInt(question);
            Logger.logDebug(logTag, "ACTION_INDEX re is " + index);
            if (index == 0) {
                index = CommonUtil.getInstance().parseDigits(question);
            }
            EventBus.getDefault().post(new ChooseActionEvent(-7, index));
            return new PlainItem("");
        } else if (!Pinyin.toPinyin(question, ".").contains(Pinyin.toPinyin("好的", ".")) && !CommonUtil.getInstance().isInCommaList("好的,好吧,好呀,是,嗯,好,对,行,没错,是的,对的,可以", question)) {
            // A refusal with options pending asks which one to choose and sets waitingChoice, so
            // listening resumes after the prompt.
            if (CommonUtil.getInstance().isInCommaList("不是,不好,不对,不行,错的,不要", question)) {
                if (pendingOptions != null && pendingOptions.size() > 0) {
                    EventBus.getDefault().post(new ChooseActionEvent(-2));
                    waitingChoice = true;
                    return new PlainItem("");
                }
                return null;
            } else if (CommonUtil.getInstance().isInCommaList("取消", question)) {
                if (pendingOptions != null && pendingOptions.size() > 0) {
                    EventBus.getDefault().post(new ChooseActionEvent(-4));
                    return new PlainItem("");
                }
                return null;
            } else if (CommonUtil.getInstance().isInCommaList("打开导航,启动导航,开始导航,导航", question)) {
                return new PlainItem("请指定一个目的地，比如我要去北京天安门");
            } else if (CommonUtil.getInstance().isInCommaList("关闭导航,结束导航,终止导航,停止导航,退出导航", question)) {
                postNaviClose();
                return new PlainItem("");
            } else if (CommonUtil.getInstance().isInCommaList("播放", question)) {
                if (MusicPlayer.isServiceRunning() && MusicPlayer.getInstance().getPlayIndex() >= 0) {
                    MusicPlayer.getInstance().resumeStream(true);
                    return new PlainItem("");
                }
                return new PlainItem("您想听点什么?");
            } else if (CommonUtil.getInstance().matchesCommaList("拨打", question, false)) {
                String target = question.replace("拨打", "");
                target = CommonUtil.getInstance().chineseDigitsToNumber(target);
                if (CommonUtil.getInstance().isNumeric(target)) {
                    return new PhoneCallResponse(null, "", target);
                } else {
                    return new PlainItem("无效号码，请说一个正确的号码，比如拨打幺零零八六");
                }
            }
            // Unmatched sentences return null and are left to the service.
            return null;
        } else if (pendingOptions != null && pendingOptions.size() > 0) {
            EventBus.getDefault().post(new ChooseActionEvent(-1, 1));
            return new PlainItem("");
        } else {
            return null;
        }
    }

    private LabelItem parseMediaControl(String action) {
        // The action is lowercased, so intent names such as "PAUSE" match these cases.
        switch (action.toLowerCase()) {
            case "play_continues":
            case "continue":
            case "replay":
                MusicPlayer.getInstance().resumeStream(true);
                return new LabelItem(null);
            case "volume_plus":
                MusicPlayer.getInstance().stepVolumeUp();
                return new LabelItem(null);
            case "volume_minus":
                MusicPlayer.getInstance().stepVolumeDown();
                return new LabelItem(null);
            case "pause":
                MusicPlayer.getInstance().pauseStream(true);
                return new LabelItem(null);
            case "next":
                return !MusicPlayer.getInstance().playNext("PATH_TYPE_STREAM") ? new LabelItem(context.getString(R.string.already_last)) : new LabelItem(null);
            // quit posts the cancel action -4 and returns null, so the caller only resets the mic
            // state.
            case "quit":
                EventBus.getDefault().post(new ChooseActionEvent(-4));
                return null;
            case "past":
                return !MusicPlayer.getInstance().playPrevious() ? new LabelItem(context.getString(R.string.already_first)) : new LabelItem(null);
            case "volume_min":
                MusicPlayer.getInstance().muteVolume();
                return new LabelItem(null);
            case "volume_max":
                MusicPlayer.getInstance().restoreMaxVolume();
                return new LabelItem(null);
            default:
                return null;
        }
    }

    private ViewMarker parseAppIntent(String answer, JSONObject data) throws JSONException {
        JSONArray semantic = data.getJSONArray("semantic");
        if (semantic != null && semantic.length() > 0) {
            JSONObject obj = semantic.getJSONObject(0);
            String intent = obj.getString("intent");
            JSONArray slots = obj.getJSONArray("slots");
            // The first slot value, or "" when there are none, becomes the app name, and the
            // intent becomes the second value. handleResponse acts only on LAUNCH and EXIT.
            String appName = slots != null && slots.length() > 0 ? slots.getJSONObject(0).getString("value") : "";
            return new PairItem(answer, appName, intent);
        }
        return null;
    }

    private void sendAudioData(byte[] data) {
        if (aiuiAgent != null) {
            // Every chunk carries the longitude and latitude last stored by requestLocation.
            String params = "data_type=audio,sample_rate=16000," + "msc.lng=" + HubPrefs.getInstance().getLon() + ",msc.lat=" + HubPrefs.getInstance().getLat();
            AIUIMessage writeAudioMsg = new AIUIMessage(2, 0, 0, params, data);
            aiuiAgent.sendMessage(writeAudioMsg);
        }

    }


    /**
     * 语音播放结束：等待用户选择时重新开始录音，否则恢复麦克风常态
     */
    @Override
    public void onFinish() {
        Logger.logDebug(logTag, "onSpeechFinish " + waitingChoice);
        // The 300 ms sleep runs on the TTS callback thread. startListening then clears
        // waitingChoice, so this restart happens once per prompt.
        if (waitingChoice) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startListening();
        } else {
            Logger.logDebug(logTag, "set MIC_NORMAL from  onSpeechFinish");
            EventBus.getDefault().post(new MicStateEvent(10, 0));
        }
    }


    /**
     * 当aiuiListener收到错误事件时调用，选择性返回错误描述
     *
     * @param aiuiEvent 语音识别错误回调
     * @return ViewMarker 含有错误信息，hub可选择展示错误信息给用户语音合成
     */
    private ViewMarker handleError(AIUIEvent aiuiEvent) {
        int errorCode = aiuiEvent.arg1;
        // Codes below 10106 give null, which handleResponse turns into a mic-state reset.
        if (errorCode >= 10106) {
            Logger.logDebug(logTag, "handleError: ---code-->" + errorCode + "\n--describe--->" + aiuiEvent.info);
            switch (errorCode) {
                // These four codes get the localised timeout text and other codes get the event's
                // info. The SimpleItem branch of handleResponse pauses the stream without speaking
                // either one.
                case 10120:
                case 10146:
                case 10147:
                case 20001:
                    return new SimpleItem(CommonApplication.getInstance().getApplicationContext().getString(R.string.request_timeout));
                default:
                    break;
            }
            return new SimpleItem(aiuiEvent.info);
        } else {
            return null;
        }
    }

    /**
     * The return value is only null or "" and the callers ignore it. Each branch ends in
     * notifyState, except the navigation, nearby-search, music and call paths, which report
     * asynchronously.
     */
    private String handleResponse(BaseItem response) {
        if (response == null) {
            Logger.logDebug(logTag, "set MIC_NORMAL from response==null");
            notifyState(10, 0, null, -1, null);
            return null;
        }
        Logger.logDebug(logTag, "handleResponse 结果进一步处理 " + response.getTitle());
        if (response instanceof MusicSearchItem) {
            handleMusicResponse((MusicSearchItem) response);
        } else if (response instanceof LabelItem) {
            String instruction = ((LabelItem) response).getTitle();
            if (!TextUtils.isEmpty(instruction)) {
                notifyState(15, 0, instruction, -1, null);
            } else {
                Logger.logDebug(logTag, "set MIC_NORMAL from instructionResponse==null");
                notifyState(10, 0, null, -1, null);
            }
        } else if (response instanceof MultiOptionItem) {
            MultiOptionItem multiOptionItem = (MultiOptionItem) response;
            List<MultiOption> options = multiOptionItem.getOptions();
            // An empty option list produces no state change at all.
            if (options != null && options.size() > 0) {
                setSongQueue(multiOptionItem.getOptions());
                notifyState(10, 0, null, 24, context.getString(R.string.guide_choose_prompt_audio));
            }
        } else if (response instanceof PairItem) {
            PairItem pairItem = (PairItem) response;
            // Only LAUNCH and EXIT are handled; other app intents get no reply.
            if (pairItem.getSecondValue().equals("LAUNCH")) {
                if (!CommonUtil.getInstance().launchAppByName(context, pairItem.getFirstValue())) {
                    notifyState(15, 0, context.getString(R.string.app_open_failed), -1, null);
                } else {
                    CommonUtil.getInstance().wakeUpAndUnlock();
                    notifyState(15, 0, "将为您打开：" + pairItem.getFirstValue(), -1, null);
                }
            } else if (pairItem.getSecondValue().equals("EXIT")) {
                notifyState(15, 0, context.getString(R.string.not_support_close), -1, null);
            }
        } else if (response instanceof SimpleItem) {
            MusicPlayer.getInstance().pauseStream(true);
            Logger.logDebug(logTag, "set MIC_NORMAL from ErrorResponse");
            notifyState(10, 0, null, -1, null);
        } else if (response instanceof DetailedItem) {
            DetailedItem detailedItem = (DetailedItem) response;
            CommonUtil.getInstance().dismissLoadingDialog();
            ArrayList<MultiOption> destinations = (ArrayList<MultiOption>) detailedItem.getOptions();
            if (destinations != null && destinations.size() > 0) {
                // waitingChoice makes onFinish listen again after the destination prompt.
                waitingChoice = true;
                notifyState(15, 0, context.getString(R.string.guide_for_you) + destinations.get(0).getName() + context.getString(R.string.you_can_say) + context.getString(R.string.guide_choose_prompt), 24, context.getString(R.string.guide_choose_prompt));
            } else {
                if (!TextUtils.isEmpty(detailedItem.getKeyword())) {
                    // Without a "nearby" word in the question and a generic category in the keyword,
                    // the search runs without a radius (-1). Otherwise it starts within 10000 m
                    // and may widen on retry.
                    if (!CommonUtil.getInstance().matchesCommaList("周边,附近,周围,最近", detailedItem.getQuestion(), false)
                            && !CommonUtil.getInstance().matchesCommaList("厕所,ATM,银行,加油站,地铁站,公交站,公交车站,商场,电影院,停车场,超市,医院,景点KTV,餐厅,小吃,美食,火锅,自助餐,足疗,快递,药店,咖啡厅,宾馆,酒店,旅馆,肯德基,麦当劳茶餐厅,网吧,洗手间,火车站,汽车站,修车,体育馆,游泳馆,公园,游乐园,农家乐,温泉,动物园,植物园诊所,理发店,学校,便利店,书店,花店,步行街", detailedItem.getKeyword(), true)) {
                        searchNearby(detailedItem.getTitle(), detailedItem.getKeyword(), -1);
                    } else {
                        // For example, "附近的加油站" matches "附近" and starts at 10000 m. If nothing is
                        // found, PoiSearchListener retries at 10000, 20000 and 30000 m before
                        // reporting failure.
                        retryCount = 0;
                        searchNearby(detailedItem.getTitle(), detailedItem.getKeyword(), 10000);
                    }
                } else {
                    notifyState(15, 0, context.getString(R.string.dest_find_failed), -1, null);
                }
            }
        } else if (response instanceof PlaceholderItem) {
            String selectedJson = ((PlaceholderItem) response).getText();
            // The text is a MultiOption serialised as JSON. When it is present, that option is
            // navigated to directly.
            if (!TextUtils.isEmpty(selectedJson)) {
                notifyState(10, 0, null, -1, null);
                MultiOption selected = new Gson().fromJson(selectedJson, MultiOption.class);
                if (selected != null) {
                    chooseOption(selected);
                }
            } else {
                notifyState(15, 0, context.getString(R.string.guide_info_not_set), -1, null);
            }

        } else if (response instanceof InfoItem) {
            // Answers "where am I" with the address from a fresh device fix.
            LocationUtil.getInstance().startLocation(context, new LocationUtil.LocationCallback() {
                @Override
                public void onLocationFailed() {
                    super.onLocationFailed();
                    notifyState(15, 0, context.getString(R.string.locate_failed), -1, null);
                }

                @Override
                public void onLocationReceived(double latitude, double longitude, String city, String address) {
                    super.onLocationReceived(latitude, longitude, city, address);
                    notifyState(15, 0, "您的位置在：" + address, -1, null);
                }
            }, true);
        } else if (response instanceof PhoneCallResponse) {
            handlePhoneCall((PhoneCallResponse) response);
        } else if (response instanceof PlainItem) {
            // An empty title only resets the mic state; otherwise the title is spoken.
            if (TextUtils.isEmpty(response.getTitle())) {
                notifyState(10, 0, null, -1, null);
            } else {
                notifyState(15, 0, response.getTitle(), -1, null);
            }
        }
        return "";
    }

    private ViewMarker parseNaviIntent(JSONObject data) throws JSONException {
        String text = data.getString("text");
        // Both opening and closing phrases get the destination prompt. Closing phrases also post
        // the navigation-close action.
        if (CommonUtil.getInstance().isInCommaList("打开导航,启动导航,开始导航,导航", text)) {
            return new PlainItem("请指定一个目的地，比如我要去北京天安门");
        } else if (CommonUtil.getInstance().isInCommaList("关闭导航,结束导航,终止导航,停止导航,退出导航", text)) {
            postNaviClose();
        }
        return new PlainItem("请指定一个目的地，比如我要去北京天安门");
    }

    private void startOptionNavigation(MultiOption selected) {
        view.setLoadingShown(true);
        // The destination is resolved from the option, and the origin from the device fix;
        // planNaviRoute runs once both are known, so the previous trip's ends are dropped first.
        selectedOption = selected;
        originLatLng = destLatLng = null;
        setDestination(selected);
        // Passing null always takes the device-fix branch of locateOption.
        locateOption(null);
    }

    private void handlePhoneCall(PhoneCallResponse phoneCallResponse) {
        Logger.logDebug(logTag, "handlePhoneCallResponse " + phoneCallResponse.toString());
        String phone = phoneCallResponse.getNumber();
        int func = 1;
        // Without a number, the name is used for a contact search.
        if (TextUtils.isEmpty(phone)) {
            func = 0;
            phone = phoneCallResponse.getName();

        }
        notifyState(10, 0, null, -1, null);
        if (func == 0) {
            ArrayList<MultiOption> multiOptions = CommonUtil.getInstance().searchContacts(context, phone);
            if (multiOptions != null && multiOptions.size() > 0) {
                // A single contact is dialled at once. Several contacts fill pendingOptions and
                // read out the first contact's describe1 with the choice prompt.
                if (multiOptions.size() == 1) {//联系人只有一个，直接拨号
                    boolean success = CommonUtil.getInstance().callPhone(context, multiOptions.get(0).getDescribe1());
                    if (!success) {
                        notifyState(15, 0, context.getString(R.string.call_failed), -1, null);
                    } else {
                        TtsUtil.getInstance().pause();
                        MusicPlayer.getInstance().pauseStream(true);
                    }
                } else {
                    waitingChoice = true;
                    pendingOptions.clear();
                    pendingOptions.addAll(multiOptions);
                    notifyState(15, 0, context.getString(R.string.multi_result_contact) + multiOptions.get(0).getDescribe1() + context.getString(R.string.you_can_say) + context.getString(R.string.guide_choose_prompt), 24, context.getString(R.string.guide_choose_prompt));
                }
            } else {
                // A null result means contacts could not be read, so the view also shows an error;
                // an empty list only means no match.
                if (multiOptions == null) {
                    view.showError(context.getString(R.string.can_not_read_contact));
                }
                notifyState(15, 0, context.getString(R.string.no_contact), -1, null);
            }
        } else {
            boolean success = CommonUtil.getInstance().callPhone(context, phone);
            if (!success) {
                notifyState(15, 0, context.getString(R.string.call_failed), -1, null);
            } else {
                TtsUtil.getInstance().pause();
                MusicPlayer.getInstance().pauseStream(true);
            }
        }
    }


    private void handleMusicResponse(MusicSearchItem audioResponse) {
        Logger.logDebug(logTag, "handleMusicResponse exe..");
        String songName = audioResponse.getSong();
        String artist = audioResponse.getArtist();
        String album = audioResponse.getAlbum();
        // Only song and artist decide: a request naming just an album still plays random songs.
        if (TextUtils.isEmpty(songName) && TextUtils.isEmpty(artist)) {
            playRandomSongs();
        } else {
            playMusic(songName, artist, album);
        }
    }

    private void handleSongList(Response response) throws IOException {
        if (response.body() != null) {
            String result = response.body().string();
            JSONObject resultObject = null;
            try {
                resultObject = new JSONObject(result);
                int errCode = resultObject.optInt("error_code");
                Logger.logDebug(logTag, "listenRandomSongs errcode " + errCode);
                // Only error_code 22000 is accepted. Any other code, or a missing or empty
                // song_list, ends without a reply.
                if (errCode == 22000) {
                    try {
                        JSONArray songs = resultObject.getJSONArray("song_list");
                        if (songs != null && songs.length() > 0) {
                            queueSongs(songs, "song_id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void playMusic(String songName, String artist, String album) {
        MusicApi.getInstance().searchSongs(songName, artist, album, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only a transport failure is reported here; a bad reply is handled inside
                // handleSongList.
                notifyState(15, 0, context.getString(R.string.play_music_failed), -1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleSongList(response);
            }
        });
    }

    /**
     * 逐首查询歌曲详情，全部返回后加入播放队列
     */
    private void queueSongs(final JSONArray songs, final String idKey) {
        // Song details are fetched one request per ID. The queue is committed once every request
        // has answered or failed, whatever the arrival order.
        final List<MultiOption> multiOptions = new ArrayList<>();
        final AtomicInteger answered = new AtomicInteger();
        // musicIndex is shared by all callbacks and advanced under the multiOptions lock. Indices
        // therefore follow arrival order: if the second song answers first, it becomes 1.
        musicIndex = 0;
        for (int i = 0; i < songs.length(); i++) {
            String songId = songs.optJSONObject(i).optString(idKey);
            final int songIndex = i;
            MusicApi.getInstance().playSong(songId, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    notifyState(15, 0, context.getString(R.string.song_find_failed), -1, null);
                    onAnswered();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        JSONObject musicResult = new JSONObject(response.body().string());
                        Logger.logDebug(logTag, "歌曲信息详细 " + musicResult);
                        int errCode = musicResult.optInt("error_code");
                        Logger.logDebug(logTag, "onResponse: 查询歌曲错误码:" + errCode);
                        if (errCode == 22000) {
                            // A song whose "bitrate" is not a JSON object is skipped, but it
                            // still counts as answered.
                            if (musicResult.get("bitrate") instanceof JSONObject) {
                                JSONObject songInfo = musicResult.optJSONObject("songinfo");
                                JSONObject fileObj = musicResult.getJSONObject("bitrate");
                                String title = songInfo.optString("title");
                                String songId = songInfo.getString("song_id");
                                String author = songInfo.optString("author");
                                songInfo.optString("album_title");
                                String coverImg = songInfo.optString("pic_premium");
                                String songUrl = fileObj.optString("file_link");
                                int duration = fileObj.optInt("file_duration");
                                MultiOption newOption = new MultiOption();
                                newOption.setName(title);
                                newOption.setDescribe1(author);
                                newOption.setValue1(songId);
                                newOption.setValue3((long) duration);
                                newOption.setPicUrl(coverImg);
                                newOption.setUrl(songUrl);
                                newOption.setType(51);
                                // Callbacks run on several threads at once.
                                synchronized (multiOptions) {
                                    newOption.setIndex(++musicIndex);
                                    multiOptions.add(newOption);
                                }
                                Logger.logDebug(logTag, "增加列表内容 " + songIndex + "\n" + (songs.length() - 1));
                            }
                        } else {
                            notifyState(15, 0, context.getString(R.string.song_find_failed), -1, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        onAnswered();
                    }
                }

                private void onAnswered() {
                    // Commits when the answer count reaches the number of requests. For example,
                    // with 5 songs of which 2 fail, a queue of 3 is set after the fifth answer. If
                    // all fail, setSongQueue receives an empty list and speaks the failure.
                    if (answered.incrementAndGet() == songs.length()) {
                        setSongQueue(multiOptions);
                        notifyState(10, 0, null, 24, context.getString(R.string.guide_choose_prompt_audio));
                    }
                }
            });
        }
    }

    private void setSongQueue(List<MultiOption> multiOptions) {
        // searchResults is emptied and refilled in place, so getCurrentOption keeps reading the
        // same list.
        searchResults.clear();
        searchResults.addAll(multiOptions);
        if (searchResults.size() <= 0) {
            notifyState(15, 0, context.getString(R.string.song_find_failed), -1, null);
            return;
        }

        // The URLs are listed in searchResults order so the player's indices match.
        ArrayList<String> songUrls = new ArrayList<>();
        for (int index = 0; index < searchResults.size(); index++) {
            if (searchResults.get(index) != null) {
                songUrls.add(searchResults.get(index).getUrl());
            }
        }
        MusicPlayer.getInstance().setPlayList(songUrls);
        Logger.logDebug(logTag, "准备播放歌曲");
        // Playback starts at the first URL, index 0.
        playerManager.play(songUrls.get(0), 0, "PATH_TYPE_STREAM");
    }

    public void searchNearby(String answer, final String keyword, final int radius) {
        Logger.logDebug(logTag, "describe " + answer + " keyword " + keyword);
        // The loading indicator shown here is hidden by PoiSearchListener when the search answers.
        view.setLoadingShown(true);
        LocationUtil.getInstance().startLocation(PicoApplication.getInstance().getAppContext(), new NearbyPoiSearch(this, keyword, radius, answer), true);

    }


    private void speakInChunks(String longText) {
        // Text over 510 characters is cut at the last special character at or before position 510,
        // and that character is dropped. If there is none, the cut is at exactly 510. The rest
        // recurses, so an 800-character text with its break at 400 gives chunks of 400 and 399
        // characters.
        if (longText.length() > 510) {
            for (int index = 510; index >= 0; index--) {
                if (CommonUtil.getInstance().containsSpecialChar(String.valueOf(longText.charAt(index)))) {
                    responseChunks.add(longText.substring(0, index));
                    speakInChunks(longText.substring(index + 1, longText.length()));
                    return;
                } else if (index == 0) {
                    responseChunks.add(longText.substring(0, 510));
                    speakInChunks(longText.substring(510, longText.length()));
                    return;
                }
            }
        } else {
            responseChunks.add(longText);
        }
    }

    /**
     * Always posts the mic state and refreshes the view. A markerType of -1 skips showPrompt.
     * Non-empty text replaces any queued chunks and is spoken. This is called from recorder, HTTP
     * and AIUI callback threads.
     */
    final void notifyState(int status, float soundLevel, String responseText, int markerType, String markerData) {
        EventBus.getDefault().post(new MicStateEvent(status, soundLevel));
        if (markerType != -1) {
            view.showPrompt(markerType, markerData);
        }
        // getCurrentOption is evaluated on every call, so the view always gets the option matching
        // the player's current index.
        view.showAssistantState(getCurrentOption(), selectedOption, pendingOptions, responseText);
        if (!TextUtils.isEmpty(responseText)) {
            // Clearing first means only the newest text is spoken.
            responseChunks.clear();
            playAIResponse(responseText);
        }
    }

    /**
     * 规划地图导航路线
     *
     * @param startLatLng 起点经纬度对象
     * @param endLatLng   终点经纬度对象
     */
    private void planNaviRoute(LatLng startLatLng, LatLng endLatLng) {
        Logger.logDebug(logTag, "initNaviRoute: --准备规划路线-->");
        // Returns until both the origin and the destination are known, so only the later of the
        // two asynchronous lookups plans the route.
        if (startLatLng == null || endLatLng == null) {
            return;
        }
        Logger.logDebug(logTag, "initNaviRoute: --开始规划路线-->");
        final NaviLatLng startPoint = new NaviLatLng(startLatLng.latitude, startLatLng.longitude);
        final NaviLatLng endPoint = new NaviLatLng(endLatLng.latitude, endLatLng.longitude);
        List<NaviLatLng> startList = new ArrayList<>();
        startList.add(startPoint);
        List<NaviLatLng> endList = new ArrayList<>();
        endList.add(endPoint);
        // One start point and one end point are passed, and the callback overrides nothing, so no
        // route result is handled here.
        NaviManager.getInstance().calculateRoute(startList, endList, new NaviManager.RouteCallback() {
        });

    }


}
