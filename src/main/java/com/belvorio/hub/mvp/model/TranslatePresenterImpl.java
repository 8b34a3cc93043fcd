/*
 * Runs a two-way speech translation session on button ActionEvents from the EventBus and reports
 * the results to a TranslationView. Forward mode speaks the stored "from" language into the "to"
 * language, and reverse mode swaps them. A start checks SpeechTranslator's status code, switches
 * the audio channel and then starts recognition with speechCallback. In push-to-talk mode
 * (HubPrefs.isPtt) a session lasts while a button is held. In the other mode buttons toggle
 * sessions, handleResult merges streamed results per tag, and a timer ends a silent session.
 * Finished records are saved, appended to entries and played through MusicPlayer. The EventBus is
 * unregistered only in stop().
 */
package com.belvorio.hub.mvp.model;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.base.AudioChannelManager;
import com.belvorio.hub.base.ButtonLabels;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.bean.TranslationRecord;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.bean.event.MicStateEvent;
import com.belvorio.hub.contract.TranslationView;
import com.belvorio.hub.contract.TranslationPresenter;
import com.belvorio.hub.enums.StdLan;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.MusicPlayer;
import com.belvorio.hub.transport.SpeechTranslator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslatePresenterImpl implements TranslationPresenter {
    private Context context;
    /**
     * True from startTranslate until stopTranslate or a failed channel switch. It blocks a second
     * start, and while it is false stopTranslate returns at once.
     */
    private boolean started;
    /**
     * Set by every transcription callback. The session timer reads it to decide whether to end the
     * session or re-arm itself.
     */
    private boolean hasResult;
    private String srcLang;
    private String destLang;
    private int direction; // 1 :正向翻译 2:反向翻译
    /**
     * Index in entries of the record that stepPlayIndex plays. It is -1 when entries is empty.
     */
    private int playIndex;
    private TranslationView view;
    private Timer sessionTimer;
    private TimerTask sessionTimerTask;
    /**
     * Records being assembled in the current session, keyed by the tag each result carries. It is
     * cleared at every start, when playback completes and on error 1012.
     */
    private Map<String, TranslationRecord> entryMap;
    private Handler handler;
    private SpeechTranslator.ResultCallback speechCallback;
    private final String logTag = TranslatePresenterImpl.class.getName();
    /**
     * Finished records in arrival order, shown by the view. Only action -29 empties this list.
     */
    private ArrayList<TranslationRecord> entries;
    private long lastResultTime;
    /**
     * Set true by a non-final transcription and false again in addEntry. In push-to-talk mode
     * playAudio plays nothing while this is set.
     */
    private boolean pendingPartialResult;
    /**
     * Set true by stopTranslate and false by startTranslate. A channel switch that completes after
     * a stop does not start recognition, and playback completion posts state 10 only while this is
     * true.
     */
    private boolean stopped;
    /**
     * Normalised code of the language being spoken in this session. It is compared with the
     * normalised "from" language to mark a record's speaker: 0 when they are equal, 1 otherwise.
     */
    private String curSrcCode = "";
    /**
     * Language code of the latest DT_TRANS result. Both completeness checks compare it with the MM
     * code.
     */
    private String destLangCode = "";
    private MusicPlayer audioPlayer;

    public TranslatePresenterImpl(TranslationView view) {
        this.view = view;
        context = PicoApplication.getInstance().getAppContext();

        ButtonLabels.status = 102;

        initTranslation();
        view.setPresenter(this);
    }

    @Subscribe
    public synchronized void onBTActionGet(ActionEvent event) {
        int action = event.getAction();

        Logger.logDebug(logTag, "onBTActionGet " + event);


        switch (action) {
            case -23: { // second button pressed
                if (isSessionLocked()) {
                    return;
                }
                // In push-to-talk mode a press is ignored while any session is running.
                if (HubPrefs.getInstance().isPtt(context)) {
                    if (started) {
                        return;
                    }
                    startReverseTranslate();
                } else {
                    if (started) {
                        if (direction == 1) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stopForwardIfActive();
                                }
                            }, 150);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startReverseTranslate();
                                }
                            }, 500);

                        } else {
                            stopReverseIfActive();
                        }
                    } else {
                        startReverseTranslate();
                    }
                }

                break;
            }
            case -24: { // second button released
                if (HubPrefs.getInstance().isPtt(context)) {
                    stopReverseIfActive();
                }
                break;
            }

            case -21: { // first button pressed
                if (isSessionLocked()) {
                    return;
                }
                if (HubPrefs.getInstance().isPtt(context)) {
                    if (!started) {
                        startForwardTranslate();
                    }
                } else {
                    Logger.logDebug(logTag, "onBTActionGet isStarted " + started);

                    if (started) {
                        if (direction == 2) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stopReverseIfActive();
                                }
                            }, 150);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startForwardTranslate();
                                }
                            }, 500);

                        } else {
                            stopForwardIfActive();
                        }

                    } else {
                        startForwardTranslate();
                    }

                }
                break;
            }
            case -22: { // first button released
                if (HubPrefs.getInstance().isPtt(context)) {
                    stopForwardIfActive();
                }
                break;
            }
            case -29: {
                // Only the displayed list is cleared. Saved records and entryMap are left as they
                // are.
                entries.clear();
                // With the list empty this sets -1, so stepPlayIndex() does nothing until a new entry
                // arrives.
                playIndex = entries.size() - 1;
                view.showRecords(entries, true);
                break;
            }
            case -25: {
                // In push-to-talk mode this stops the running session whatever its direction. In
                // toggle mode it stops either direction and also resets the recording indicator,
                // even when nothing was running.
                if (HubPrefs.getInstance().isPtt(context)) {
                    stopTranslate(-1);
                } else {
                    stopForwardIfActive();
                    stopReverseIfActive();
                    view.showRecording(false, false);

                }
                break;
            }


            case -28: {
                // -28 steps toward newer records and -27 toward older ones.
                stepPlayIndex(true);
                break;
            }
            case -27: {
                stepPlayIndex(false);
                break;
            }


            case 31: {
                // These four connection codes go to the view unchanged; start() reports the same
                // codes.
                view.showConnectionState(31, null, 0);
                break;
            }
            case 32: {
                view.showConnectionState(32, null, 0);
                break;
            }
            case 33: {
                view.showConnectionState(33, null, 0);
                break;
            }
            case 34: {
                view.showConnectionState(34, null, 0);
                break;
            }
            default:
                break;
        }
    }

    @Subscribe
    public void onMicState(MicStateEvent event) {

        if (event == null) {
            return;
        }

        // Only state 17 carries a level worth showing. The level is scaled to a percentage and
        // truncated, so 0.42 gives 42 and 0.999 gives 99.
        if (event.getState() == 17) {
            int progress = (int) (event.getLevel() * 100.0F);
            view.showVolume(progress);
        }


    }

    @Override
    public void start() {
        // The connected device's address, with colons removed and lowercased, is compared with the
        // stored device id. A match reports 32. No stored id reports 34. Any other case reports
        // 33, whether or not a device is connected.
        if (BtConnectionManager.getInstance().isDeviceConnected()) {

            String deviceAddr = BtConnectionManager.getInstance().getDeviceAddress();
            String deviceId = deviceAddr.replace(":", "").toLowerCase();

            if (deviceId.equals(HubPrefs.getInstance().getDeviceId(context))) {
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

    private void createSpeechCallback() {
        // A new callback is passed to SpeechTranslator at each start. Streamed results go through
        // handleResult, and onResponse builds a whole record on its own in push-to-talk mode.
        speechCallback = new SpeechTranslator.ResultCallback() {

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

                // 1001 only plays the prompt at message. 1012 also drops pending records and ends the
                // session first.
                if (code == 1001) {
                    postMicState(15);
                    audioPlayer.play(message, 0, "PATH_TYPE_FILE_TRANS");
                } else if (code == 1012) {
                    clearEntries();
                    stopTranslate(-1);
                    postMicState(15);
                    audioPlayer.play(message, 0, "PATH_TYPE_FILE_TRANS");

                }


            }

            @Override
            public void onTranscription(JSONObject result) {
                super.onTranscription(result);
                String text;
                String language;
                try {
                    hasResult = true;
                    String sourceLang = SpeechTranslator.getInstance().normalizeLanguageCode(HubPrefs.getInstance().getFromLan(context));
                    text = result.getString("text");
                    language = result.getString("languageCode");
                    if (language.equals(SpeechTranslator.getInstance().normalizeLanguageCode(StdLan.ZH.getLanCode())) || language.equals(SpeechTranslator.getInstance().normalizeLanguageCode(StdLan.ZH_TW.getLanCode()))) {
                        String tag = result.getString("tag");

                        if (!TextUtils.isEmpty(tag)) {
                            if (TranslationRecord.isRecorded(result.getString("tag"))) {
                                return;
                            }
                            if (entryMap.containsKey(tag)) {
                                TranslationRecord entry = entryMap.get(tag);
                                if (entry != null) {
                                    String combinedText = entry.getSrcContent() + text;
                                    view.showRecognizedText(combinedText, sourceLang.equals(language));
                                }
                            } else {
                                view.showRecognizedText(text, sourceLang.equals(language));
                            }
                        }
                    } else {
                        if (TranslationRecord.isRecorded(result.getString("tag"))) {
                            return;
                        }
                        view.showRecognizedText(text, sourceLang.equals(language));
                    }

                    if (result.getBoolean("isFinal")) {
                        handleResult(result.getString("tag"), "DT_RECOGN", language, text);
                    } else {
                        pendingPartialResult = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSynthesis(JSONObject result) {
                super.onSynthesis(result);

                try {
                    handleResult(result.getString("tag"), "DT_AUDIO_PATH",
                            result.getString("languageCode"),
                            result.getString("audioUrl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTranslation(JSONObject result) {
                super.onTranslation(result);

                try {
                    if (TranslationRecord.isRecorded(result.getString("tag"))) {
                        return;
                    }
                    handleResult(result.getString("tag"), "DT_TRANS",
                            result.getString("languageCode"),
                            result.getString("text"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONObject result) {
                super.onResponse(result);

                if (!HubPrefs.getInstance().isPtt(context)) {
                    return;
                }

                try {
                    int code = result.getInt("code");
                    if (code == 0) {
                        String translation = result.getString("translation");
                        String transcription = result.getString("transcription");
                        String synthesis = result.getString("synthesis");

                        //如果是 mm 语言. 直接就验证 transandAudio即可
                        if (destLangCode.equals(SpeechTranslator.getInstance().normalizeLanguageCode(StdLan.MM.getLanCode())) && !TextUtils.isEmpty(translation) || (!TextUtils.isEmpty(transcription) && !TextUtils.isEmpty(translation) && !TextUtils.isEmpty(synthesis))) {
                            Logger.logDebug(logTag, "三信息完整");
                        } else {
                            return;
                        }

                        lastResultTime = System.currentTimeMillis();
                        String sourceLang = SpeechTranslator.getInstance().normalizeLanguageCode(HubPrefs.getInstance().getFromLan(context));

                        TranslationRecord record = new TranslationRecord();
                        record.setDestAudio(synthesis);
                        record.setSrcContent(transcription);
                        record.setDestContent(translation);
                        Logger.logDebug(logTag, "cursrccode " + curSrcCode + " froml " + sourceLang);
                        if (curSrcCode.equals(sourceLang)) {
                            //源音频
                            record.setFromWho(0);
                        } else {
                            record.setFromWho(1);
                        }
                        record.save();
                        addEntry(record);
                        audioPlayer.setPlayList(null);
                        postMicState(15);
                        audioPlayer.play(record.getDestAudio(), 0, "PATH_TYPE_FILE_TRANS");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void initTranslation() {
        // playIndex starts at -1 to match the empty entries list. The worker thread reads the
        // language pair, takes the player, sets its listener and builds speechCallback, so
        // audioPlayer and speechCallback stay null until it has run.
        EventBus.getDefault().register(this);
        entryMap = new HashMap<>();
        handler = new Handler();
        playIndex = -1;
        entries = new ArrayList<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                srcLang = HubPrefs.getInstance().getFromLan(context);
                destLang = HubPrefs.getInstance().getToLan(context);
                audioPlayer = MusicPlayer.getInstance();

                audioPlayer.setPlaybackListener(new MusicPlayer.PlaybackCallback() {
                    @Override
                    public void onPlaybackStateChanged(int playIndex, int state, int movieType) {

                    }

                    @Override
                    public void onPlaybackComplete() {
                        // Whenever a playback finishes, the play list and entryMap are cleared.
                        // State 10 is posted only if no session is running.
                        audioPlayer.setPlayList(null);
                        clearEntries();
                        if (stopped) {
                            postMicState(10);
                        }
                    }
                });

                createSpeechCallback();
            }
        }).start();
    }

    private void cancelSessionTimer() {
        // Only toggle mode arms a timer. Both fields are nulled so that startSessionTimer builds a
        // fresh Timer and TimerTask, since a cancelled Timer cannot schedule again.
        if (!HubPrefs.getInstance().isPtt(context)) {
            if (sessionTimer != null) {
                sessionTimer.cancel();
                sessionTimerTask.cancel();
                sessionTimerTask = null;
                sessionTimer = null;
            }
        }
    }

    private void clearEntries() {
        // Only the in-progress map is cleared; entries keeps all finished records.
        entryMap.clear();
    }

    private void startForwardTranslate() {
        direction = 1;
        // Preferences are read at every start, so a swap made by swapLanguages applies to the next
        // session.
        srcLang = HubPrefs.getInstance().getFromLan(context);
        destLang = HubPrefs.getInstance().getToLan(context);
        startTranslate(true);
    }

    private void startReverseTranslate() {
        // Reverse mode reads the same preferences crosswise, so the "to" language is spoken and
        // the "from" language is the target.
        direction = 2;
        srcLang = HubPrefs.getInstance().getToLan(context);
        destLang = HubPrefs.getInstance().getFromLan(context);
        startTranslate(false);
    }

    private void stopForwardIfActive() {
        // Stops only a running session in this direction, so a stale delayed post does nothing
        // after a switch.
        if (started && direction == 1) {
            stopTranslate(-1);
        }
    }

    private void stopReverseIfActive() {
        if (started && direction == 2) {
            stopTranslate(-1);
        }
    }

    @Override
    public void swapLanguages() {
        if (!started) {
            String fromLan = HubPrefs.getInstance().getFromLan(context);
            String toLan = HubPrefs.getInstance().getToLan(context);
            HubPrefs.getInstance().setFromLan(context, toLan);
            HubPrefs.getInstance().setToLan(context, fromLan);
            view.showLanguagePair(toLan, fromLan);
        } else {
            view.showError(context.getString(R.string.end_trans_first));
        }
    }

    @Override
    public void setLanguages(String localLan, String remoteLan) {
        if (direction == 1) {
            if (!localLan.equals(srcLang) || !remoteLan.equals(destLang)) {
                stopTranslate(-1);
            }
            srcLang = localLan;
            destLang = remoteLan;
        } else {
            if (!localLan.equals(destLang) || !remoteLan.equals(srcLang)) {
                stopTranslate(-1);
            }
            srcLang = remoteLan;
            destLang = localLan;
        }
        view.showLanguagePair(localLan, remoteLan);
    }

    private void startRecognition(String srcLan, String destLan) {
        Logger.logDebug(logTag, "startRecogn ");
        // The third argument is true in toggle mode and false in push-to-talk mode.
        SpeechTranslator.getInstance().startTranslation(srcLan, destLan, !HubPrefs.getInstance().isPtt(context), speechCallback);
    }

    @Override
    public void stop() {
        // The session is stopped before EventBus.getDefault().unregister(this).
        stopTranslate(-1);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Moves one step and stops at either end. With 3 entries and playIndex 2, newer stays at 2 and
     * replays that record, and older moves to 1. It does nothing while entries is empty or the
     * index is negative. A one-item play list is set first whenever the player's own index is 0 or
     * less.
     */
    private synchronized void stepPlayIndex(boolean newer) {
        Logger.logDebug(logTag, "keyPlayIndex -->" + playIndex);

        if (entries.size() <= 0 || playIndex < 0) {
            return;
        }
        if (newer) {
            if (playIndex < entries.size() - 1) {
                playIndex++;
            }
        } else {
            if (playIndex > 0) {
                playIndex--;
            }
        }

        TranslationRecord record = entries.get(playIndex);
        if (MusicPlayer.getInstance().getPlayIndex() <= 0) {
            List<String> playList = new ArrayList<>();
            playList.add(record.getDestAudio());
            MusicPlayer.getInstance().setPlayList(playList);
        }
        MusicPlayer.getInstance().play(record.getDestAudio(), 0, "PATH_TYPE_FILE_TRANS");
    }

    private void startTranslate(final boolean isForward) {
        // curSrcCode is fixed here from srcLang, so the speaker mark uses the language of this
        // session. Each listed status code ends the start with started still false. Code 1006 ends
        // it without a message, and any other code goes on.
        curSrcCode = SpeechTranslator.getInstance().normalizeLanguageCode(srcLang);

        Logger.logDebug(logTag, "startTranslate src lan cursrccode  " + curSrcCode);
        int code = SpeechTranslator.getStatusCode();
        switch (code) {
            case -1:
                view.showError(context.getString(R.string.not_authorized));
                return;
            case 999:
                view.showError(context.getString(R.string.request_timeout));
                return;
            case 1006:
                return;
            case 1008:  //未被厂商授权
                view.showError(context.getString(R.string.manufacture_invalid));
                return;
            case 1007:  //无使用权限
                view.showError(context.getString(R.string.user_invalid));
                return;
            case 1009: {//使用期已过
                String permissionExp = context.getString(R.string.use_permission_expires) + "\n" +
                        context.getString(R.string.need_update_app);
                view.showError(permissionExp);
                return;
            }
            case 1010://配置与设备不匹配
                view.showError(context.getString(R.string.device_invalid));
                return;
            default:
                break;

        }

        Logger.logDebug(logTag, "startTranslate enter logic 2");

        // started is set before the asynchronous channel switch, so another start cannot begin
        // while it is pending. Playback is paused and the play list and entryMap are cleared, so
        // results from an earlier session cannot mix into this one.
        started = true;
        stopped = false;
        MusicPlayer.getInstance().requestAudioFocus();
        Logger.logDebug(logTag, "startTranslate enter logic");
        MusicPlayer.getInstance().pausePlayback();
        MusicPlayer.getInstance().setPlayList(null);
        clearEntries();
        AudioChannelManager.getInstance().switchChannel(1,
                new PicoApplication.ChannelSwitcher() {
                    @Override
                    public void setChannel(int channelType) {
                        // A stop that happened while the channel was switching leaves stopped
                        // true, so recognition is not started.
                        if (!stopped) {
                            view.showRecording(true, isForward);
                            prepareTranslate(srcLang, destLang);
                        }
                    }

                    @Override
                    public void resetChannel() {
                        // A failed switch clears started so that a later press can try again.
                        started = false;
                        view.showError(context.getString(R.string.change_audio_channel_failed));
                    }
                });
    }

    private void stopTranslate(int code) {
        // Does nothing when idle. All callers in this class pass -1, so state 13 is posted on
        // every push-to-talk stop. The final playAudio(null) does nothing in toggle mode; in
        // push-to-talk mode it plays whatever entryMap collected.
        if (!started) {
            return;
        }
        Logger.logDebug(logTag, "stopTranslate isStarted  exe false");
        started = false;
        stopped = true;
        Logger.logDebug(logTag, "stopTranslate  sessionActive  false;");
        if (sessionTimer != null) {
            sessionTimerTask.cancel();
            sessionTimer.cancel();
            sessionTimer = null;
        }
        SpeechTranslator.getInstance().stop();
        view.showRecording(false, true);
        if (HubPrefs.getInstance().isPtt(context) && code != 0) {
            postMicState(13);
        }
        playAudio(null);
    }

    private boolean isSessionLocked() {
        return false;
    }

    private synchronized void startSessionTimer() {
        // Toggle mode only, and only one timer at a time because of the null check. The task fires
        // once after 8000 ms on the Timer's own thread. If no transcription arrived since arming,
        // it stops the session. Otherwise it drops the timer, waits 300 ms and arms a new one,
        // which resets hasResult. A session therefore ends after about 8 s without speech.
        if (HubPrefs.getInstance().isPtt(context)) {
            return;
        }
        if (sessionTimer == null) {
            hasResult = false;
            sessionTimer = new Timer();
            sessionTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (!hasResult) {
                        stopTranslate(-1);
                    } else {
                        cancelSessionTimer();
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        startSessionTimer();
                    }
                }
            };

            sessionTimer.schedule(sessionTimerTask, 8000);
        }
    }


    /**
     * A record is created the first time a tag is seen. Recognition text is appended, while
     * translation and audio replace the stored value. In toggle mode one leading punctuation mark
     * or space is removed, so ".abc" becomes "abc" and "..x" becomes ".x". In push-to-talk mode
     * records are only gathered here, and playAudio plays them after the stop. The 100 ms sleep
     * runs while holding the lock, so results are handled at most about ten per second.
     */
    private synchronized void handleResult(String tag, String resultType, String language, String content) {
        if (!entryMap.containsKey(tag)) {
            entryMap.put(tag, null);
            final TranslationRecord entry = new TranslationRecord();
            entry.setTag(tag);
            entryMap.put(tag, entry);
        }

        TranslationRecord record = entryMap.get(tag);

        if (record == null) {
            return;
        }

        if (!HubPrefs.getInstance().isPtt(context) && (content.startsWith(".") || content.startsWith("?") || content.startsWith("!") || content.startsWith("。") || content.startsWith("，") || content.startsWith("？") || content.startsWith("！") || content.startsWith(" "))) {
            content = content.substring(1);
        }

        switch (resultType) {
            case "DT_RECOGN": {
                record.setSrcContent(record.getSrcContent() + content);
                break;
            }
            case "DT_TRANS": {
                record.setDestContent(content);
                destLangCode = language;
                break;
            }
            case "DT_AUDIO_PATH": {
                record.setDestAudio(content);
                break;
            }
            default:
                break;
        }

        // For MM a translation alone is complete; otherwise transcription, translation and audio are all required
        if (!HubPrefs.getInstance().isPtt(context) && (destLangCode.equals(SpeechTranslator.getInstance().normalizeLanguageCode(StdLan.MM.getLanCode())) && !TextUtils.isEmpty(record.getDestContent()) || (!TextUtils.isEmpty(record.getSrcContent()) && !TextUtils.isEmpty(record.getDestContent()) && !TextUtils.isEmpty(record.getDestAudio())))) {
            Logger.logDebug(logTag, "三信息完整");
            if (TranslationRecord.isRecorded(record.getTag())) {
                return;
            }
            String sourceLang = SpeechTranslator.getInstance().normalizeLanguageCode(HubPrefs.getInstance().getFromLan(context));

            Logger.logDebug(logTag, "cursrccode " + curSrcCode + " froml " + sourceLang);
            if (curSrcCode.equals(sourceLang)) {
                //源音频
                record.setFromWho(0);
            } else {
                record.setFromWho(1);
            }
            record.save();
            addEntry(record);
            playAudio(record.getDestAudio());
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void postMicState(int state) {
        // Every state posted from here carries a level of 0.
        MicStateEvent event = new MicStateEvent(state, 0f);
        EventBus.getDefault().post(event);
    }

    private void addEntry(TranslationRecord record) {
        // playIndex moves to the newest record, so the next older step goes to the record before
        // it.
        entries.add(record);
        playIndex = entries.size() - 1;
        view.showRecords(entries, true);
        pendingPartialResult = false;
    }

    private void prepareTranslate(String src, String dst) {
        startRecognition(src, dst);
        // In toggle mode started is set again and the silence timer is armed once recognition has
        // been started.
        if (!HubPrefs.getInstance().isPtt(context)) {
            started = true;
            startSessionTimer();
        }
        Logger.logDebug(logTag, "prepareTrans  sessionActive  true;");
    }

    private void playAudio(String audioPath) {
        // In toggle mode the given path is played unless it is empty, so the null passed by
        // stopTranslate plays nothing.
        if (!HubPrefs.getInstance().isPtt(context)) {
            if (TextUtils.isEmpty(audioPath)) {
                return;
            }
            audioPlayer.play(audioPath, 0, "PATH_TYPE_FILE_TRANS");
        } else {
            Logger.logDebug(logTag, "buttonReleased " + stopped + " pendingPartialResult " + pendingPartialResult);
            // In push-to-talk mode the play list is built only after a stop and only when no
            // partial transcription is pending. Records come from entryMap in HashMap iteration
            // order, which need not match the order the tags arrived. The first item is played if
            // it is not empty; otherwise state 10 is posted.
            if (stopped && !pendingPartialResult) {
                if (entryMap.size() > 0) {
                    Logger.logDebug(logTag, "transMap " + entryMap.toString());
                    List<String> playList = new ArrayList<String>();
                    Set<Map.Entry<String, TranslationRecord>> set = entryMap.entrySet();        // 获取entrySet集合
                    Iterator<Map.Entry<String, TranslationRecord>> it = set.iterator();       // 获取迭代器
                    while (it.hasNext()) {
                        Map.Entry<String, TranslationRecord> entry = it.next();                    // 获取元素
                        playList.add(entry.getValue().getDestAudio());
                    }
                    audioPlayer.setPlayList(playList);
                    if (playList.size() > 0 && !TextUtils.isEmpty(playList.get(0))) {
                        postMicState(15);
                        audioPlayer.play(playList.get(0), 0, "PATH_TYPE_FILE_TRANS");
                    } else {
                        postMicState(10);
                    }
                }
            }
        }
    }
}
