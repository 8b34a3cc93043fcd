/*
 * Runs a speech-translation session that is driven by frames from a Bluetooth SPP link. Trigger
 * frames start or stop translation in one of two modes, and language frames replace the stored
 * source language. Results from SpeechTranslator arrive through resultCallback as transcription,
 * translation and synthesis parts keyed by a tag. handlePartResult merges those parts into
 * TranslationRecord objects held in transMap; once a record is complete it is saved, listed in the
 * view and its audio is played. The flags translating, stopped and recognizing are shared by the
 * SPP listener, the result callbacks, the player callback and the Timer thread. start binds
 * ValidateService and registers the listeners, and stop unbinds the service.
 */
package com.belvorio.hub.mvp.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.common.util.CommonApplication;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.common.util.Logger;
import com.belvorio.common.util.SppService;
import com.belvorio.hub.base.AudioChannelManager;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.bean.TranslationRecord;
import com.belvorio.hub.contract.Te02View;
import com.belvorio.hub.contract.Te02Presenter;
import com.belvorio.hub.enums.StdLan;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.MusicPlayer;
import com.belvorio.hub.media.UserStorage;
import com.belvorio.hub.service.ValidateService;
import com.belvorio.hub.transport.SpeechTranslator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * te02 translation presenter
 */
public class TranslatePresenter implements Te02Presenter, CommonApplication.BtStateListener {

    /**
     * Logging tag. Inside handlePartResult a parameter named tag shadows this field, so logging
     * there uses this.tag; onResponse has no such parameter and logs with this field.
     */
    private final String tag = TranslatePresenter.class.getName();
    private Te02View view;

    /**
     * Holds 0xB0 while mode A runs and 0xA0 while mode B runs. stopIfModeA and stopIfModeB compare
     * against it, and the view receives mode == 0xB0 as its mode flag. It starts at 0, so the flag
     * is false until a session has begun.
     */
    private byte mode; // mode
    /**
     * Language pair for the current session. Mode B loads the stored pair swapped, so fromLan
     * holds the stored target language. The background thread in initListeners first fills these
     * fields, and each mode start reloads them.
     */
    private String fromLan, toLan;

    private SpeechTranslator.ResultCallback resultCallback;
    private SppService.SppMessageListener sppMessageListener;
    private MusicPlayer player;

    /**
     * Every record saved in this presenter, passed whole to view.showRecords. clearRecords does
     * not touch this list, so it keeps growing across sessions.
     */
    private ArrayList<TranslationRecord> records;
    /**
     * stopped is set by stopTranslation and cleared by startTranslation. It stops a late channel
     * callback from opening a session, and it lets PTT playback run.
     */
    private boolean stopped;
    /**
     * True while a transcription is still partial. It is cleared by a final transcription, by
     * addRecord and when the recognition timer starts. The timer reads it to decide whether to end
     * the session.
     */
    private boolean recognizing;
    /**
     * True from a successful start until stopTranslation runs or the audio channel switch fails.
     * While it is set, swapLanguages is refused and a trigger frame can only stop the session.
     */
    private boolean translating;

    /**
     * One record per result tag, collecting the parts of one utterance. It is cleared when a
     * translation starts, when playback completes and on error 1012.
     */
    private Map<String, TranslationRecord> transMap; // record map
    /**
     * Used only outside PTT mode, for the one-shot silence check built in startRecognitionTimer.
     * Both fields are null whenever no check is pending.
     */
    private Timer timer;
    private TimerTask timerTask;
    private ServiceConnection serviceConnection;
    private ValidateService validateService;
    /**
     * Static, so every presenter instance shares it. It is set when the connection arrives, and
     * cleared on an unexpected disconnect or on a deliberate unbind.
     */
    private static boolean bound;
    /**
     * Normalized fromLan captured when a session starts, and compared with the normalized stored
     * source language to choose fromWho. Example: with en stored as source and fr as target, mode
     * A captures norm(en), which matches, so fromWho is 0. Mode B captures norm(fr), which does
     * not match, so fromWho is 1.
     */
    private String normalizedFromLan = ""; // current from lan

    private Context context = PicoApplication.getInstance().getAppContext();
    /**
     * Language code of the most recent translation part. The completeness checks read it to allow
     * a record with no transcription or audio when it equals the normalized MM code.
     */
    private String resultLan = ""; // result language

    /**
     * keep the view and attach this to it
     */
    public TranslatePresenter(Te02View view) {
        // initListeners runs before the view receives the presenter. Even so, player and
        // resultCallback are only filled in later on a background thread.
        this.view = view;
        initListeners();
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        // bind service
        bindValidateService(true);
        // Registers this presenter for the Bluetooth callbacks below. The SPP listener is then
        // handed to the connection manager so that incoming frames reach onMessage.
        PicoApplication.getInstance().setBtStateListener(this);
        Logger.logDebug(tag, "执行 te02presenter start");
        BtConnectionManager.getInstance().setSppMessageListener(sppMessageListener);
    }

    /**
     * switch device power depending on whether the app is in background
     *
     * @param paused whether the screen is paused
     */
    @Override
    public void setScreenPaused(boolean paused) {
        // Paused in background turns power off, and resumed in foreground turns it on; the
        // other two combinations send nothing.
        if (paused) {
            if (CommonUtil.getInstance().isAppInBackground(context)) { // check background
                UserStorage.getInstance().sendPowerCommand(false); // turn off
            }
        } else {
            if (!CommonUtil.getInstance().isAppInBackground(context)) {
                UserStorage.getInstance().sendPowerCommand(true);
            }
        }
    }

    @Override
    public void stop() {
        // Only unbinds the service. The Bluetooth, SPP, phone and playback listeners stay
        // registered.
        bindValidateService(false);
    }

    @Override
    public void onBtStateChanged(boolean connected) {
        // Only a disconnect is handled here: SPP is stopped and the view shows the connect_bt
        // message. A connect event does nothing in this method.
        if (!connected) {
            BtConnectionManager.getInstance().stopSppService();
            view.showError(context.getString(R.string.connect_bt));
        }
    }

    @Override
    public void onBtConnectionChanged(boolean connected) {
        if (connected) {
            // SPP is restarted, with the same listener, and the service rebound only when the
            // manager finds its target device. Otherwise the connect event is ignored.
            if (BtConnectionManager.getInstance().findTargetDevice() != null) {
                BtConnectionManager.getInstance().startSppService(sppMessageListener);// enter service
                bindValidateService(true);
            }
        } else {
            BtConnectionManager.getInstance().stopSppService(); // stop
            view.showError(context.getString(R.string.connect_bt));
        }
    }

    /**
     * swap source and target languages
     */
    @Override
    public void swapLanguages() {
        // Only the stored preferences are swapped. fromLan and toLan are re-read from them when
        // the next mode starts. While a session runs, the swap is refused with the end_trans_first
        // message.
        if (!translating) {
            String fromLanguage = HubPrefs.getInstance().getFromLan(context);
            String toLanguage = HubPrefs.getInstance().getToLan(context);
            HubPrefs.getInstance().setFromLan(context, toLanguage);
            HubPrefs.getInstance().setToLan(context, fromLanguage);
            view.showLanguagePair(toLanguage, fromLanguage);
        } else {
            view.showError(context.getString(R.string.end_trans_first));
        }
    }

    /**
     * Builds the maps, the service connection, the player and result callbacks (on a background
     * thread) and the SPP frame listener. The constructor calls it once.
     */
    private void initListeners() {
        transMap = new HashMap<>();
        records = new ArrayList<>();
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // On connect the binder is cast to ValidateService.LocalBinder, and the countdown
                // starts on the service it returns.
                bound = true;
                ValidateService.LocalBinder binder = (ValidateService.LocalBinder) service;
                validateService = binder.getService();
                // start countdown
                validateService.startTimer();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Android calls this only when the connection is lost unexpectedly, not after
                // unbindService. That is why bindValidateService clears bound itself when it
                // unbinds.
                bound = false;
                if (null != validateService) {
                    validateService.stopTimer();// stop countdown
                    validateService.stopSelf();// stop service
                }
            }
        };


        // player and resultCallback are assigned on this thread, so they stay null until it has run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fromLan = HubPrefs.getInstance().getFromLan(context); //get from
                toLan = HubPrefs.getInstance().getToLan(context); // get to

                player = MusicPlayer.getInstance();
                // Only completion is handled; state changes are ignored.
                player.setPlaybackListener(new MusicPlayer.PlaybackCallback() {
                    @Override
                    public void onPlaybackStateChanged(int playIndex, int state, int movieType) {
                    }

                    @Override
                    public void onPlaybackComplete() {
                        // When playback ends, the playlist and transMap are emptied. If the
                        // session was already stopped, the view is told that translation has
                        // ended, using the mode flag of the last session.
                        player.setPlayList(null); // clear play list
                        clearRecords(); // clean data
                        if (stopped) // callback
                            view.showTranslating(false, mode == (byte) 0xB0);//callback
                    }
                });
                initResultCallback(); // initialize result callback

            }
        }).start();

        // Parses incoming SPP frames. The event code is at byte 8 and its arguments at bytes 10
        // and 11, so the 12-byte minimum covers every index read here.
        sppMessageListener = new SppService.SppMessageListener() {
            @Override
            public void onMessage(byte[] msg) {
                // Frames shorter than 12 bytes, or without the three header bytes checked below,
                // are dropped without any reply.
                if (msg != null && msg.length >= 12) {
                    if (msg[0] == 0x50 && msg[1] == 0x49 && msg[2] == 0x08) {
                        byte event = msg[8];// find event code
                        switch (event) {
                            case 0x01: // trigger
                                // A byte 10 of 0xB0 calls handleSwitch(false), which starts mode
                                // B, and mode B stores 0xA0 in mode. A byte of 0xA0 selects mode
                                // A, which stores 0xB0. Any other value is ignored.
                                if (msg[10] == (byte) 0xB0) {
                                    handleSwitch(false);
                                } else if (msg[10] == (byte) 0xA0) {
                                    handleSwitch(true);
                                }
                                break;
                            case 0x02: // change language
                                String lang = "";
                                // Byte 11 selects a StdLan entry through this table. 0x13, and any
                                // value not listed, leaves lang as the empty string, and that
                                // empty value is still stored and shown.
                                switch (msg[11]) {
                                    case 0x00:
                                        lang = StdLan.AR.getLanCode();
                                        break;
                                    case 0x01:
                                        lang = StdLan.ZH.getLanCode();
                                        break;
                                    case 0x02:
                                        lang = StdLan.ZH_TW.getLanCode();
                                        break;
                                    case 0x03:
                                        lang = StdLan.HR.getLanCode();
                                        break;
                                    case 0x04:
                                        lang = StdLan.CZ.getLanCode();
                                        break;
                                    case 0x05:
                                        lang = StdLan.DA.getLanCode();
                                        break;
                                    case 0x06:
                                        lang = StdLan.NL.getLanCode();
                                        break;
                                    case 0x07:
                                        lang = StdLan.EN_GB.getLanCode();
                                        break;
                                    case 0x08:
                                        lang = StdLan.EN.getLanCode();
                                        break;
                                    case 0x09:
                                        lang = StdLan.FI.getLanCode();
                                        break;
                                    case 0x0A:
                                        lang = StdLan.FR.getLanCode();
                                        break;
                                    case 0x0B:
                                        lang = StdLan.DE.getLanCode();
                                        break;
                                    case 0x0C:
                                        lang = StdLan.EL.getLanCode();
                                        break;
                                    case 0x0D:
                                        lang = StdLan.HU.getLanCode();
                                        break;
                                    case 0x0E:
                                        lang = StdLan.HI.getLanCode();
                                        break;
                                    case 0x0F:
                                        lang = StdLan.ID.getLanCode();
                                        break;
                                    case 0x10:
                                        lang = StdLan.IT.getLanCode();
                                        break;
                                    case 0x11:
                                        lang = StdLan.JA.getLanCode();
                                        break;
                                    case 0x12:
                                        lang = StdLan.KO.getLanCode();
                                        break;
                                    case 0x14:
                                        lang = StdLan.NB.getLanCode();
                                        break;
                                    case 0x15:
                                        lang = StdLan.PL.getLanCode();
                                        break;
                                    case 0x16:
                                        lang = StdLan.PT.getLanCode();
                                        break;
                                    case 0x17:
                                        lang = StdLan.RO.getLanCode();
                                        break;
                                    case 0x18:
                                        lang = StdLan.RU.getLanCode();
                                        break;
                                    case 0x19:
                                        lang = StdLan.ES.getLanCode();
                                        break;
                                    case 0x1A:
                                        lang = StdLan.SL.getLanCode();
                                        break;
                                    case 0x1B:
                                        lang = StdLan.SV.getLanCode();
                                        break;
                                    case 0x1C:
                                        lang = StdLan.TH.getLanCode();
                                        break;
                                    case 0x1D:
                                        lang = StdLan.TR.getLanCode();
                                        break;
                                    case 0x1E:
                                        lang = StdLan.UK.getLanCode();
                                        break;
                                    case 0x1F:
                                        lang = StdLan.VI.getLanCode();
                                        break;
                                }
                                // Only the source language is written. The target is left as it
                                // was, and a running session keeps its fromLan until the next mode
                                // start.
                                HubPrefs.getInstance().setFromLan(context, lang);
                                view.showSourceLanguage(lang);
                                break;
                        }
                    }
                }
            }
        };
    }

    /**
     * mode change
     *
     * @param modeA true for mode a, false for mode b
     */
    private void handleSwitch(boolean modeA) {
        // While a session runs, a trigger frame can only stop it, and only a frame for the same
        // mode does so. Example: mode A is running with mode 0xB0. A frame whose byte 10 is 0xA0
        // calls stopIfModeA and stops it, while a frame with 0xB0 calls stopIfModeB, finds no
        // match and does nothing.
        if (translating) {
            if (modeA) {// mode a
                stopIfModeA();
            } else {
                stopIfModeB();
            }
        } else {
            if (modeA) {
                startModeA();
            } else {
                startModeB();
            }
        }

    }

    /**
     * clean data
     */
    private void clearRecords() {
        // Clears only the per-tag parts; the displayed records list is kept.
        transMap.clear();
    }

    /**
     * start mode a
     */
    private void startModeA() {
        // Mode A uses the stored pair as it stands.
        mode = (byte) 0xB0;
        fromLan = HubPrefs.getInstance().getFromLan(context);
        toLan = HubPrefs.getInstance().getToLan(context);
        startTranslation(true);
    }

    /**
     * start mode b, with languages swapped
     */
    private void startModeB() {
        // Mode B reverses the stored pair, so the other speaker's language is recognized.
        mode = (byte) 0xA0;
        fromLan = HubPrefs.getInstance().getToLan(context);
        toLan = HubPrefs.getInstance().getFromLan(context);
        startTranslation(false);
    }

    /**
     * stop translation if in mode a
     */
    private void stopIfModeA() {
        if (translating) {
            if (mode == (byte) 0xB0) {
                stopTranslation();
            }
        }
    }

    /**
     * stop translation if in mode b
     */
    private void stopIfModeB() {
        if (translating) {
            if (mode == (byte) 0xA0) {
                stopTranslation();
            }
        }
    }

    /**
     * stop translation
     */
    private void stopTranslation() {
        // A second call returns at once, so both the timer thread and error 1012 can call this
        // method without stopping twice.
        if (!translating) {
            return;
        }
        // translating is cleared and stopped is set before playAudio runs, because PTT playback
        // requires stopped to be true.
        translating = false;
        stopped = true; // change stopped
        // Cancelling the task and the timer and then clearing the field lets startRecognitionTimer
        // build a fresh timer next session.
        if (timer != null) {
            timerTask.cancel(); // stop timer task
            timer.cancel(); // stop timer
            timer = null;
        }
        SpeechTranslator.getInstance().stop(); // stop speech translation
        // Outside PTT a null path returns at once. In PTT this plays the audio collected during the
        // session, since stopped is now set.
        playAudio(null);
    }

    /**
     * bind or unbind the validate service
     *
     * @param bind true to bind, false to unbind
     */
    private synchronized void bindValidateService(boolean bind) {
        // Binding is skipped while bound is set. Unbinding clears bound at once because no
        // disconnect callback follows a deliberate unbind.
        if (bind) {
            if (!bound) {
                Intent intent = new Intent(context, ValidateService.class);
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            if (bound) {
                context.unbindService(serviceConnection);
                bound = false;
            }
        }
    }

    /**
     * start te02 translation
     *
     */
    private void beginTranslation(String fromLanguage, String toLanguage) {
        // The third argument is true outside PTT mode and false in PTT mode, read from the
        // preference at call time. All results come back through resultCallback.
        SpeechTranslator.getInstance().startTranslation(
                fromLanguage,
                toLanguage,
                !HubPrefs.getInstance().isPtt(context),
                resultCallback);
    }

    /**
     * register phone listener and result callback
     */
    private void initResultCallback() {
        // register phone listener
        PicoApplication.getInstance().setPhoneStateListener(new PicoApplication.PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state) {
                if (state == TelephonyManager.CALL_STATE_RINGING
                        || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    MusicPlayer.getInstance().pausePlayback(); // pause playback
                }
            }
        });

        // Receives every result stream from SpeechTranslator: transcription, translation,
        // synthesis, the whole response in one piece, and errors.
        resultCallback = new SpeechTranslator.ResultCallback() {
            @Override
            public void onTranscription(JSONObject json) {
                super.onTranscription(json);
                try {
                    // Each transcription, partial or final, marks recognition as active. This
                    // keeps the silence timer from ending the session while the user is speaking.
                    recognizing = true; // recognizing
                    // The view is told whether the text is in the currently stored source
                    // language, by comparing normalized codes.
                    String curSrcCode = SpeechTranslator.getInstance().normalizeLanguageCode(HubPrefs.getInstance().getFromLan(context));
                    String text = json.getString("text"); // present
                    String languageCode = json.getString("languageCode"); // language

                    String zhCode = SpeechTranslator.getInstance().normalizeLanguageCode(StdLan.ZH.getLanCode());
                    String zhTwCode = SpeechTranslator.getInstance().normalizeLanguageCode(StdLan.ZH_TW.getLanCode());
                    // For the two Chinese codes, the text is shown after any source text the tag's
                    // record already holds. Example: the record holds "你好" and the new part is
                    // "世界", so the view shows "你好世界". An empty tag shows nothing, but the isFinal
                    // handling below still runs.
                    if (languageCode.equals(zhCode) || languageCode.equals(zhTwCode)) {
                        String tag = json.getString("tag");
                        if (!TextUtils.isEmpty(tag)) {
                            boolean recorded = TranslationRecord.isRecorded(json.getString("tag"));
                            if (recorded) {
                                return;
                            }
                            if (transMap.containsKey(tag)) {
                                TranslationRecord record = transMap.get(tag);
                                if (record != null) {
                                    String fullText = record.getSrcContent() + text;
                                    view.showRecognizedText(fullText, curSrcCode.equals(languageCode)); // callback
                                }
                            } else {
                                view.showRecognizedText(text, curSrcCode.equals(languageCode));
                            }
                        }
                    } else {
                        // Other languages show only the text of this part. A tag that has already
                        // been saved is skipped.
                        boolean recorded = TranslationRecord.isRecorded(json.getString("tag"));
                        if (recorded) {
                            return;
                        }
                        view.showRecognizedText(text, curSrcCode.equals(languageCode));
                    }
                    // Only the final transcription is stored in the record. It also ends the
                    // recognizing state, so the timer can stop the session.
                    boolean isFinal = json.getBoolean("isFinal");
                    if (isFinal) {
                        recognizing = false;
                        handlePartResult(json.getString("tag"), "DT_RECOGN", languageCode, text);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTranslation(JSONObject json) {
                super.onTranslation(json);
                try {
                    // A tag whose record is already saved is ignored, so late translations do not
                    // change it.
                    boolean recorded = TranslationRecord.isRecorded(json.getString("tag"));
                    if (recorded) {
                        return;
                    }
                    handlePartResult(json.getString("tag"), "DT_TRANS", json.getString("languageCode"), json.getString("text"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSynthesis(JSONObject json) {
                super.onSynthesis(json);
                try {
                    // There is no saved-tag check here; handlePartResult checks isRecorded itself
                    // before it saves anything.
                    handlePartResult(json.getString("tag"), "DT_AUDIO_PATH", json.getString("languageCode"), json.getString("audioUrl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                // Whole responses are handled only in PTT mode, or when the file_name string
                // resource has one fixed value. Otherwise the part callbacks build the records.
                if (HubPrefs.getInstance().isPtt(context) ||
                        context.getString(R.string.file_name).equals("trusonus-te02-info")) {

                    try {
                        if (response.getInt("code") == 0) {
                            String translation = response.getString("translation");
                            String transcription = response.getString("transcription");
                            String synthesis = response.getString("synthesis");
                            // The && binds tighter than ||, so a record is accepted when either
                            // the last translation language is the normalized MM code and the
                            // translation is non-empty, or the transcription, translation and
                            // synthesis are all non-empty.
                            if (resultLan.equals(SpeechTranslator.getInstance().normalizeLanguageCode(StdLan.MM.getLanCode()))
                                    && !TextUtils.isEmpty(translation) || !TextUtils.isEmpty(transcription) && !TextUtils.isEmpty(translation) && !TextUtils.isEmpty(synthesis)) {
                                Logger.logDebug(tag, "三信息完整");
                                String curSrcCode = SpeechTranslator.getInstance().normalizeLanguageCode(HubPrefs.getInstance().getFromLan(context));
                                TranslationRecord record = new TranslationRecord();
                                record.setDestAudio(synthesis);
                                record.setSrcContent(transcription);
                                record.setDestContent(translation);
                                Logger.logDebug(tag, "cursrccode " + normalizedFromLan + " froml " + curSrcCode);
                                // fromWho is 0 when the session's source matches the stored
                                // source, which is mode A, and 1 otherwise.
                                if (normalizedFromLan.equals(curSrcCode)) { // lan
                                    record.setFromWho(0);
                                } else {
                                    record.setFromWho(1);
                                }
                                record.save(); // save record
                                addRecord(record);
                                // The queued playlist is dropped, so that this record's audio
                                // plays alone.
                                player.setPlayList(null);//clear play list
                                view.showTranslating(true, mode == (byte) 0xB0); // mode
                                player.play(record.getDestAudio(), 0, "PATH_TYPE_FILE_TRANS"); // play url
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // Code 12 only updates the view. Codes 1001 and 1012 treat the message as an audio
                // file path and play it. Code 1012 also ends the session, after transMap is
                // cleared, so the PTT playback inside stopTranslation finds nothing to queue.
                // Other codes are ignored.
                if (code == 12) {
                    view.showTranslating(false, mode == (byte) 0xB0);
                } else if (code == 1001) {
                    view.showTranslating(true, mode == (byte) 0xB0);
                    player.play(message, 0, "PATH_TYPE_FILE_TRANS");
                } else if (code == 1012) {
                    clearRecords(); // clean data
                    stopTranslation(); // stop translation
                    view.showTranslating(true, mode == (byte) 0xB0);
                    player.play(message, 0, "PATH_TYPE_FILE_TRANS");
                }
            }
        };
    }

    /**
     * A one-shot 8000 ms silence check, used only outside PTT. It is created only when no timer
     * exists, so repeated calls do not stack. When it fires with no recognition active, the
     * session stops. Otherwise the check is rebuilt after a 300 ms pause, so it runs about every
     * 8.3 s while speech continues.
     */
    private synchronized void startRecognitionTimer() {
        if (HubPrefs.getInstance().isPtt(context)) {
            return;
        }
        if (timer == null) {
            // recognizing is cleared when the timer is armed. The first check therefore ends the
            // session unless a transcription arrives within those 8 s.
            recognizing = false;
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (!recognizing) {
                        stopTranslation();
                    } else {
                        // Cancelling a Timer from inside its own task lets the running task
                        // finish, and no further tasks run. The fields are then null, so
                        // startRecognitionTimer can create a new timer.
                        cancelRecognitionTimer();
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        startRecognitionTimer();
                    }
                }
            };
            timer.schedule(timerTask, 8000);
        }
    }

    /**
     * Does nothing in PTT mode, where no timer exists. Otherwise it cancels the timer and clears
     * both fields.
     */
    private void cancelRecognitionTimer() {
        if (HubPrefs.getInstance().isPtt(context)) {
            return;
        }
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
            timerTask = null;
            timer = null;
        }
    }


    /**
     * SpeechTranslator's status code decides whether a session may start. Each listed code except
     * 1006 shows its message. 1006 neither shows an error nor starts anything. Any other code
     * starts the session.
     */
    private void startTranslation(final boolean modeA) {
        normalizedFromLan = SpeechTranslator.getInstance().normalizeLanguageCode(fromLan);
        int code = SpeechTranslator.getStatusCode();
        switch (code) {
            case -1:
                view.showError(context.getString(R.string.not_authorized));//not authorized
                break;
            case 1006:
                break;
            case 1007:
                view.showError(context.getString(R.string.user_invalid));//user invalid
                break;
            case 1008:
                view.showError(context.getString(R.string.manufacture_invalid));//manufacture invalid
                break;
            case 1009:
                String error = context.getString(R.string.use_permission_expires)
                        + "\n" + context.getString(R.string.need_update_app);
                view.showError(error);// expired
                break;
            case 1010:
                view.showError(context.getString(R.string.device_invalid));//device invalid
                break;
            case 999:
                view.showError(context.getString(R.string.request_timeout));// request timeout
                break;
            default:
                Logger.logDebug(tag, "startTranslate enter logic 2");
                // translating and stopped are set before the channel switch, so a stop request
                // during the switch makes setChannel skip the session.
                translating = true;
                stopped = false;
                // Audio focus is requested, playback paused, and any queued playlist and stale
                // parts cleared before the new session begins.
                MusicPlayer.getInstance().requestAudioFocus(); // request focus
                Logger.logDebug(tag, "startTranslate enter logic");
                MusicPlayer.getInstance().pausePlayback();// pause playback
                MusicPlayer.getInstance().setPlayList(null);//clear play list
                clearRecords();
                // The session opens only from setChannel, after the audio channel is switched. A
                // failed switch clears translating and shows change_audio_channel_failed.
                AudioChannelManager.getInstance().switchChannel(1, new PicoApplication.ChannelSwitcher() {
                    @Override
                    public void setChannel(int audioChannel) {
                        if (!stopped) {
                            view.showTranslating(true, modeA);
                            startSession(fromLan, toLan);
                        }
                    }

                    @Override
                    public void resetChannel() {
                        translating = false;
                        view.showError(context.getString(R.string.change_audio_channel_failed));
                    }
                });
                break;
        }
    }

    /**
     * Starts the recognition stream. Outside PTT it also arms the silence timer, and it sets
     * translating again in case it was cleared in the meantime.
     */
    private void startSession(String fromLanguage, String toLanguage) {
        // turn on service
        beginTranslation(fromLanguage, toLanguage);
        // open timer
        if (!HubPrefs.getInstance().isPtt(context)) {
            translating = true;
            startRecognitionTimer();
        }
    }

    /**
     * Outside PTT, the given path plays at once, and an empty path does nothing. In PTT the
     * argument is ignored. Once stopped and no transcription is pending, every collected audio
     * path in transMap is queued in HashMap order, and the first entry is played if it is not
     * empty.
     */
    private void playAudio(String audioPath) {
        if (!HubPrefs.getInstance().isPtt(context)) {
            if (TextUtils.isEmpty(audioPath)) {
                return;
            }
            player.play(audioPath, 0, "PATH_TYPE_FILE_TRANS");
        } else {
            if (stopped && !recognizing) {
                if (transMap.size() > 0) {
                    //handle result
                    Logger.logDebug(this.tag, "transMap " + transMap.toString());
                    ArrayList<String> playList = new ArrayList<>();
                    for (TranslationRecord record : transMap.values()) {
                        playList.add(record.getDestAudio());
                    }
                    player.setPlayList(playList);
                    if (playList.size() > 0 && !TextUtils.isEmpty(playList.get(0))) {
                        player.play(playList.get(0), 0, "PATH_TYPE_FILE_TRANS");
                    }
                }
            }
        }
    }

    /**
     * collect a partial result into the record of its tag
     *
     * @param tag          result tag
     * @param resultType   result type
     * @param languageCode language code
     * @param result       result content
     */
    private synchronized void handlePartResult(String tag, String resultType, String languageCode, String result) {
        // Calls are serialized by the monitor, and each holds it for at least 100 ms because of
        // the sleep at the end. A tag seen for the first time gets a new record that carries the
        // tag.
        Logger.logDebug(this.tag, "onPartResultReceived exe 1");
        if (!transMap.containsKey(tag)) {
            transMap.put(tag, null);
            TranslationRecord record = new TranslationRecord();
            record.setTag(tag);
            transMap.put(tag, record);
        }
        TranslationRecord record = transMap.get(tag);
        if (record == null) {
            return;
        }
        Logger.logDebug(this.tag, "onPartResultReceived exe 2");
        // Outside PTT, one leading punctuation mark or space is cut off. Example: ". Hello"
        // becomes " Hello", because only the first character is removed.
        if (!HubPrefs.getInstance().isPtt(context)) {
            if (result.startsWith(".") || result.startsWith("?") || result.startsWith("!") || result.startsWith("。") || result.startsWith("，") || result.startsWith("？") || result.startsWith("！") || result.startsWith(" ")) {
                result = result.substring(1);
            }
        }
        switch (resultType) {
            case "DT_RECOGN":
                // Recognized text is appended to what the record already holds, while translation
                // and audio parts replace the earlier value. A translation part also sets
                // resultLan.
                record.setSrcContent(record.getSrcContent() + result);
                break;
            case "DT_TRANS":
                record.setDestContent(result);
                resultLan = languageCode;
                break;
            case "DT_AUDIO_PATH":
                record.setDestAudio(result);
                break;
        }
        // Outside PTT, a record is completed here under the same rule as in onResponse. In PTT the
        // parts are only collected, for playback when the session stops.
        if (!HubPrefs.getInstance().isPtt(context)) {
            if (resultLan.equals(SpeechTranslator.getInstance().normalizeLanguageCode(StdLan.MM.getLanCode()))
                    && !TextUtils.isEmpty(record.getDestContent()) || !TextUtils.isEmpty(record.getSrcContent()) && !TextUtils.isEmpty(record.getDestContent()) && !TextUtils.isEmpty(record.getDestAudio())) {
                Logger.logDebug(this.tag, "三信息完整");
                // Later parts for a tag that is already saved end here, so no record is saved or
                // played twice.
                if (TranslationRecord.isRecorded(record.getTag())) {  // skip already saved records
                    return;
                }
                String curSrcCode = SpeechTranslator.getInstance().normalizeLanguageCode(HubPrefs.getInstance().getFromLan(context));
                Logger.logDebug(this.tag, "cursrccode " + normalizedFromLan + " froml " + curSrcCode);
                if (normalizedFromLan.equals(curSrcCode)) { // lan
                    record.setFromWho(0);
                } else {
                    record.setFromWho(1);
                }
                record.save();
                addRecord(record);
                playAudio(record.getDestAudio());
            }
        }
        // The 100 ms pause runs while the monitor is held, which spaces out the handling of
        // consecutive parts.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * add record
     *
     * @param record record to add
     */
    private void addRecord(TranslationRecord record) {
        // After every append the whole list is redrawn. Clearing recognizing lets the silence
        // timer end the session once a result is complete.
        records.add(record);
        view.showRecords(records, true);
        recognizing = false;
    }
}
