/*
 * Speaks text by asking SpeechTranslator to synthesize it with the ZH code, then plays the
 * returned audio file through the shared MusicPlayer. MusicPlayer's track start and end are
 * forwarded to the static TtsListener set by setListener. The class also creates a
 * SpeechSynthesizer whose init callback marks the state as initialized and sets cloud voice
 * parameters. pause, resume, stop and destroy act only on that synthesizer, not on MusicPlayer
 * playback.
 */
package com.belvorio.hub.media;

import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.belvorio.common.util.Logger;
import com.belvorio.common.util.StorageUtil;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.enums.StdLan;
import com.belvorio.hub.transport.SpeechTranslator;
import com.belvorio.hub.transport.SpeechTranslator.ResultCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * tts语音合成.
 */

public class TtsUtil {

    /**
     * Every field except the callback is static, so building a new TtsUtil replaces the
     * synthesizer and the player's track listener for all callers, and keeps the listener.
     */
    private static TtsUtil instance;
    private final String TAG = TtsUtil.class.getName();
    private static SpeechSynthesizer synthesizer;
    private static MusicPlayer player;
    private static boolean useAudioFocus;
    private static boolean initialized = false;
    private static final String responsePath =
            StorageUtil.transAudioDir + "response.mp3";
    private static TtsListener listener;
    private ResultCallback speakCallback;

    /**
     * The track listener reads the static listener field on each event, so setListener takes
     * effect whether it is called before or after construction.
     */
    private TtsUtil() {
        Logger.logDebug(TAG, "TTSUtil: ---new 语音合成-->");
        player = MusicPlayer.getInstance();
        player.setTrackListener(new MusicPlayer.TrackListener() {
            @Override
            public void onTrackStarted() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onTrackEnded() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
        synthesizer = SpeechSynthesizer.
                createSynthesizer(PicoApplication.getInstance().getAppContext(),
                        new InitListener() {
                            @Override
                            public void onInit(int code) {
                                Logger.logDebug(TAG, "初始化失败,错误码1：" + code);
                                if (code != 0) {
                                    Logger.logDebug(TAG, "初始化失败,错误码2：" + code);
                                    initialized = false;
                                } else {
                                    initialized = true;
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    configure();
                                }
                            }
                        });
        new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                Logger.logDebug(TAG, "onSpeakBegin onSpeakBegin");
                if (useAudioFocus) {
                    MusicPlayer.getInstance().setVolumeDuck(true);
                }
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

            }

            @Override
            public void onSpeakPaused() {
                Logger.logDebug(TAG, "onSpeakPaused onSpeakPaused");
            }

            @Override
            public void onSpeakResumed() {
                Logger.logDebug(TAG, "onSpeakResumed onSpeakResumed");
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {
                Logger.logDebug(TAG, "onCompleted onCompleted");
                if (useAudioFocus) {
                    MusicPlayer.getInstance().setVolumeDuck(false);
                }

                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
                Logger.logDebug(TAG, "onEvent " + eventType + " i1 " + arg1 + " i2 " + arg2);
            }
        };

        initSpeakCallback();

    }

    /**
     * initialized changes only when the init callback arrives, so each call before then constructs
     * a new instance. After destroy, the null synthesizer also forces a rebuild.
     */
    public static TtsUtil getInstance() {
        if (instance == null || synthesizer == null || !initialized) {
            instance = new TtsUtil();
        }
        return instance;
    }

    /**
     * Does nothing once the synthesizer has been destroyed.
     */
    private void configure() {
        if (synthesizer == null) {
            return;
        }
        synthesizer.setParameter("engine_type", "cloud");
        synthesizer.setParameter("voice_name", "xiaoyan");
        synthesizer.setParameter("speed", "40");// 语速
        synthesizer.setParameter("pitch", "50");// 音调
        synthesizer.setParameter("volume", "55");// 音量
    }

    public void resume() {
        if (synthesizer != null) {
            synthesizer.resumeSpeaking();
        }
    }

    public void stop() {
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
        }
    }

    public void setUseAudioFocus(boolean use) {
        useAudioFocus = use;
    }

    /**
     * Clearing the field makes the next getInstance create a fresh synthesizer.
     */
    public void destroy() {

        if (synthesizer != null) {
            synthesizer.destroy();
            synthesizer = null;
        }

    }

    public void setListener(TtsListener listener) {
        TtsUtil.listener = listener;
    }

    public void pause() {
        if (synthesizer != null) {
            synthesizer.pauseSpeaking();
        }
    }

    /**
     * The focus flag goes into the shared static field, and any earlier response.mp3 under
     * StorageUtil.transAudioDir is deleted first. Synthesis always uses the ZH code, whatever the
     * text's language. The audio plays later from speakCallback; nothing is returned here.
     */
    public void speak(String text, boolean useAudioFocus) {

        Logger.logDebug(TAG, "speak exe 1 " + text);

        this.useAudioFocus = useAudioFocus;
        File responseFile = new File(responsePath);

        if (responseFile.exists()) {
            //先删除
            StorageUtil.getInstance().deleteFile(responsePath);
        }

        SpeechTranslator.getInstance().startSynthesis(StdLan.ZH.getLanCode(), text, speakCallback);

    }

    /**
     * The constructor calls this once; each call replaces this instance's callback. A result with
     * a non-empty audioUrl is played as a file path. A null result does nothing. A result without
     * audioUrl makes getString throw JSONException, which is printed, so nothing plays.
     */
    public void initSpeakCallback() {
        speakCallback = new ResultCallback() {
            @Override
            public void onSynthesis(JSONObject jsonObject) {
                super.onSynthesis(jsonObject);
                if (jsonObject != null) {

                    try {
                        if (!TextUtils.isEmpty(jsonObject.getString("audioUrl")))
                             //播发声音返回路径
                            player.play(jsonObject.getString("audioUrl"), -1,
                                    "PATH_TYPE_FILE");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        };
    }


    public interface TtsListener {
        void onFinish();

        void onStart();
    }
}
