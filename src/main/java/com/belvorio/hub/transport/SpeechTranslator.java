/*
 * Drives a remote speech service. authenticate obtains a device id, an access token and MQTT
 * settings, stores them and starts MqttManager, and later requests send the stored values in their
 * headers. Transcription and translation stream live microphone PCM as the body of one HTTP POST,
 * and synthesis posts text. Realtime results come back over MQTT into onMessageReceived, which
 * routes them by message name to the current ResultCallback. The request id, recording flag,
 * listener and upload body are shared by all requests, so results go to the newest request's
 * callback, and stopRecording is what ends the audio stream.
 */
package com.belvorio.hub.transport;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.jetvox.trusonus.R;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.base.ButtonLabels;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.bean.event.MicStateEvent;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.UserStorage;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.BufferedSink;

import java.io.IOException;
import java.security.SecureRandom;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 通信发送语音文件、文本，并且监听
 */
public class SpeechTranslator implements MqttManager.MessageListener {

    /**
     * requestId is static and replaced per request; resultListener is overwritten by each start
     * method; lastResponseId persists across requests so repeated transcription ids can be
     * dropped.
     */
    private final String logTag = SpeechTranslator.class.getName();
    //http client
    private static OkHttpClient httpClient;
    //发送到是服务器返回结果
    private ResultCallback resultListener;
    //录音流
    private AudioRecord audioRecord = null;
    //上传流
    private static RequestBody audioRequestBody;
    //是否正在录音
    private boolean recording;
    //单例
    private final static SpeechTranslator instance = new SpeechTranslator();
    //音频缓冲
    private byte[] audioBuffer;

    //语音单次请求id
    private static String requestId;
    //语音单次请求id上次响应id
    private String lastResponseId;
    /**
     * Read from resources when the class loads, so PicoApplication must already be initialized by
     * then.
     */
    private static final String appId = PicoApplication.getInstance().getAppContext().getString(R.string.app_id);

    /**
     * -1 until set: the server code from authenticate, 999 on an authenticate network failure, or
     * 6006 when MqttManager fails to connect.
     */
    private static int statusCode = -1;

    /**
     * Runs once, for the eagerly created singleton, and builds the HTTP client that every request
     * shares.
     */
    private SpeechTranslator() {
        httpClient = new OkHttpClient.Builder().build();
    }

    public static int getStatusCode() {
        return statusCode;
    }

    public static void setStatusCode(int statusCode) {
        SpeechTranslator.statusCode = statusCode;
    }

    /**
     * 创建录音实例
     *
     * @return AudioRecord
     */
    private AudioRecord createAudioRecord() {
        // 16 kHz mono 16-bit PCM is 2 bytes per sample, 32000 bytes per second; the buffer below
        // is twice the platform minimum to leave headroom when reads fall behind.
        int samplingRate = 16000;
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        // 缓冲区字节大小
        int bufferSizeInBytes = AudioRecord.getMinBufferSize(samplingRate, channelConfig, audioFormat) * 2;
        if (bufferSizeInBytes == AudioRecord.ERROR_BAD_VALUE) {
            return null;
        }
        AudioRecord tempRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                samplingRate,
                channelConfig,
                audioFormat,
                bufferSizeInBytes);
        if (tempRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            // 320 bytes is 160 samples, 10 ms of audio at 32000 bytes per second, so each read and
            // each sink write carries at most 10 ms.
            audioBuffer = new byte[320];
            return tempRecord;
        } else {
            // Releases the native recorder before returning null; a null recorder makes writeTo
            // return without sending audio.
            tempRecord.release();
            return null;
        }
    }

    /**
     * Draws 20 characters uniformly from a 62-character alphanumeric alphabet using SecureRandom,
     * about 119 bits of randomness.
     */
    public static String generateRequestId() {
        int characterNum = 20;//长度
        SecureRandom random = new SecureRandom();

        // 产生20位的随机请求 id
        char[] alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
                .toCharArray();
        char[] chars = new char[characterNum];
        for (int i = 0; i < characterNum; i++) {
            chars[i] = alphabet[random.nextInt(alphabet.length)];
        }

        return new String(chars);
    }


    public static SpeechTranslator getInstance() {
        return instance;
    }

    public void stop() {
        stopRecording();
    }

    /**
     * The next prepareAudioUpload creates a new recorder; a body that is mid-stream leaves its
     * loop once it sees null.
     */
    public void releaseRecorder() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }


    public void stopRecording() {
        // Ends the streaming loop in the upload body after its current read, which completes the
        // HTTP request body and stops the recorder.
        recording = false;
    }

    public String normalizeLanguageCode(String code) {
        // Uses the default locale, so EN-US becomes en-us; a null code throws
        // NullPointerException.
        String result = code.toLowerCase();
        return result;
    }

    /**
     * 鉴权（设备连接的服务器）
     *
     * @param clientId 客户端 id
     * @param callback 回调
     */
    public void authenticate(String clientId, UserStorage.ResultCallback callback) {
        // The request is built on a new thread and enqueued; the response and the callback calls
        // then run on OkHttp's callback thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request.Builder newAuthBuild = new Request.Builder();
                newAuthBuild.url("https://translate.example:8080/service/authenticate");
                newAuthBuild.header("Application-ID", appId);
                newAuthBuild.header("Application-Type", "Android");
                newAuthBuild.header("Client-ID", clientId);
                newAuthBuild.header("Manufacturer-ID", ButtonLabels.MANUAL_MANUFACTURE_ID);
                newAuthBuild.header("User-ID", UserStorage.getInstance().getUserID());
                // Credentials travel only in headers; the body is empty and has no content type.
                newAuthBuild.post(new RequestBody() {

                    @Override
                    public MediaType contentType() {
                        return null;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) {

                    }
                });
                Request authRequest = newAuthBuild.build();
                Logger.logDebug(logTag, "requestAuth request " + authRequest.toString());
                httpClient.newCall(authRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.logDebug(logTag, "requestAuth onFailure " + e.getMessage());
                        // 999 marks a transport failure; every IOException is reported with the
                        // request-timeout message.
                        statusCode = 999;
                        if (null != callback) {
                            //http 请求超时
                            callback.onError(PicoApplication.getInstance().getAppContext().getString(R.string.request_timeout));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody body = response.body();
                        if (body != null) {
                            String result = body.string();
                            // 响应中含有 token 和 mqtt 密码，不写入日志
                            Logger.logDebug(logTag, "requestAuth onResponse");
                            try {
                                JSONObject res = new JSONObject(result);
                                // A missing code, or a missing field in a success response, throws
                                // JSONException, which is only logged, so callback is not called
                                // in that case.
                                int code = res.getInt("code");
                                statusCode = code;
                                Context applicationContext = PicoApplication.getInstance().getAppContext();
                                switch (code) {
                                    //0 成功
                                    case 0:
                                        //更新设备 id，后面翻译请求用到
                                        HubPrefs.getInstance().saveDeviceId(applicationContext, res.getString("clientId"));
                                        //设置 accessToken
                                        HubPrefs.getInstance().setAuthCode(applicationContext, res.getString("accessToken"));
                                        //设置 token 最后请求时间
                                        HubPrefs.getInstance().setLastAuthTime(applicationContext, System.currentTimeMillis());
                                        //设置 token 有效时长
                                        HubPrefs.getInstance().setAuthLastTime(applicationContext, res.getLong("accessTokenValidity"));
                                        // Success is reported before MQTT connects; an MQTT
                                        // failure later reaches the same callback as onError with
                                        // 6006, so a caller can receive both.
                                        if (null != callback) {
                                            callback.onSuccess("");
                                        }

                                        // The mqtt object must contain host, port, username,
                                        // password, clientId and topic.
                                        JSONObject mqttInfo = res.getJSONObject("mqtt");
                                        MqttManager.getInstance().connect(mqttInfo.getString("host"), mqttInfo.getInt("port"), mqttInfo.getString("username"), mqttInfo.getString("password"), mqttInfo.getString("clientId"), mqttInfo.getString("topic"), callback);
                                        break;
                                    // 1010, 1007 and 1008 map to localized device, user and
                                    // manufacturer messages; any other code is passed as its
                                    // decimal string.
                                    case 1010:
                                        if (null != callback) {
                                            callback.onError(applicationContext.getString(R.string.device_invalid));
                                        }
                                        break;
                                    case 1007:
                                        if (null != callback) {
                                            callback.onError(applicationContext.getString(R.string.user_invalid));
                                        }
                                        break;
                                    case 1008:
                                        if (null != callback) {
                                            callback.onError(applicationContext.getString(R.string.manufacture_invalid));
                                        }
                                        break;
                                    default:
                                        if (null != callback) {
                                            callback.onError("" + code);
                                        }
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 准备录音
     */
    public void prepareAudioUpload() {
        Logger.logDebug(logTag, "initClient exe");
        // The recorder is created lazily and kept across requests; it stays null if the microphone
        // could not be initialized.
        if (audioRecord == null) {
            audioRecord = createAudioRecord();
        }
        // The body is built once; later calls only make sure a recorder exists.
        if (audioRequestBody != null) {
            return;
        }
        // run is called directly, so this executes synchronously on the caller's thread; the
        // listener registration is static in MqttManager and survives getInstance returning a new
        // manager.
        new Runnable() {
            @Override
            public void run() {
                //注册 MQTT 消息监听器
                MqttManager.getInstance().setMessageListener(SpeechTranslator.this);
                // No contentLength is given, so OkHttp treats the length as unknown and streams
                // the body in chunks while writeTo runs.
                audioRequestBody = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse("application/octet-stream");
                    }

                    // Called by OkHttp on its network thread when the request is sent, and blocks
                    // there for the whole recording, so the request stays open until recording
                    // becomes false.
                    @Override
                    public void writeTo(BufferedSink bufferedSink) throws IOException {
                        Logger.logDebug(logTag, "start writeTo");
                        if (audioRecord == null) {
                            return;
                        }
                        // Capture begins only when the upload starts, not when the request is
                        // created.
                        audioRecord.startRecording();
                        Logger.logDebug(logTag, "start mAudioRecord.startRecording()");
                        // Event 16 with level 0 signals that the microphone is open.
                        EventBus.getDefault().post(new MicStateEvent(16, 0));
                        Logger.logDebug(logTag, "isRecording " + recording);
                        while (recording && audioRecord != null) {
                            if (audioBuffer != null && audioBuffer.length > 0) {
                                // Blocking read of up to 320 bytes, at most 10 ms of audio.
                                int audioLength = audioRecord.read(audioBuffer, 0, audioBuffer.length);
                                // Zero or a negative error code skips the chunk, and the loop
                                // tries again immediately.
                                if (audioLength <= 0) {
                                    Logger.logDebug(logTag, "读取的音频小于0");
                                    continue;
                                }
                                // level runs from 0 to 10, so dividing by 10 posts 0.0 to 1.0 with
                                // event 17.
                                float level = calculateLevel(audioBuffer, audioLength);

                                //将音量聚合到 MicStateEvent
                                EventBus.getDefault().post(new MicStateEvent(17, level / 10));

                                // Each chunk goes straight into the request body as raw PCM.
                                bufferedSink.write(audioBuffer, 0, audioLength);
                            }
                        }

                        if (audioRecord != null) {
                            // Stops capture but keeps the recorder for the next request.
                            audioRecord.stop();
                        }
                    }
                };
                Logger.logDebug(logTag, "初始化 audioRequestBody");
            }
        }.run();
    }

    /**
     * 设备解绑
     *
     * @param callback 回调
     */
    public void unlinkDevice(UserStorage.ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request.Builder unpairBuilder = new Request.Builder();
                unpairBuilder.url("https://translate.example:8080/service/unlink");
                unpairBuilder.header("Application-ID", appId);
                unpairBuilder.header("Application-Type", "Android");
                // Identifies the device by the id saved at authentication.
                unpairBuilder.header("Client-ID", HubPrefs.getInstance().getDeviceId(PicoApplication.getInstance().getAppContext()));
                unpairBuilder.header("Manufacturer-ID", ButtonLabels.MANUAL_MANUFACTURE_ID);
                unpairBuilder.header("User-ID", UserStorage.getInstance().getUserID());
                unpairBuilder.post(new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return null;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) {

                    }
                });
                Request unlinkRequest = unpairBuilder.build();
                httpClient.newCall(unlinkRequest).enqueue(new Callback() {
                    // callback is used without a null check here and below; a network failure is
                    // reported as the string net.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // 回调
                        callback.onError("net");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody body = response.body();
                        if (body != null) {
                            String result = body.string();
                            Logger.logDebug(logTag, "unbind onResponse" + result);
                            try {
                                JSONObject res = new JSONObject(result);
                                int code = res.getInt("code");
                                // 0 is success; 1002 or 1005 clears the stored device id and
                                // reports 1005 in both cases; any other code reports the server's
                                // message text.
                                if (code == 0) {
                                    callback.onSuccess("");
                                } else if (code == 1002 || code == 1005) {
                                    Context applicationContext = PicoApplication.getInstance().getAppContext();
                                    HubPrefs.getInstance().saveDeviceId(applicationContext, null);
                                    callback.onError("1005");
                                } else {
                                    callback.onError(res.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Every method is a no-op, so a caller overrides only the results it needs.
     */
    public abstract static class ResultCallback {
        public void onError(int errorCode, String message) {
        }

        /**
         * Receives the parsed HTTP response body of startTranslation.
         */
        public void onResponse(JSONObject response) {
        }

        /**
         * Transcription, synthesis and translation results arrive over MQTT through
         * onMessageReceived, each passed the message's data object.
         */
        public void onTranscription(JSONObject response) {
        }

        public void onSynthesis(JSONObject response) {
        }

        public void onTranslation(JSONObject response) {
        }
    }

    /**
     * 开始翻译逻辑（http 发送）
     *
     * @param sourceLanguage 源语言代码
     * @param targetLanguage 目标语言代码
     * @param activationMode 未使用
     * @param callback       请求回调
     */
    public void startTranslation(String sourceLanguage, String targetLanguage, boolean activationMode, ResultCallback callback) {
        Logger.logDebug(logTag, "startTranslate src " + sourceLanguage + " dest " + targetLanguage);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new id per request; in PTT mode, MQTT messages tagged with an older id are
                // then dropped.
                requestId = generateRequestId();
                // Must run before the request is built so the shared body exists; recording is set
                // to true below, before enqueueing, so the loop in writeTo does not exit at once.
                prepareAudioUpload();

                JSONObject reqObj;
                try {
                    recording = true;
                    resultListener = callback;

                    JSONObject realtimeResults = new JSONObject();
                    // Asks only for realtime transcription; the translation and synthesis flags
                    // are false.
                    realtimeResults.put("transcription", true);
                    realtimeResults.put("translation", false);
                    realtimeResults.put("synthesis", false);

                    reqObj = new JSONObject();
                    // Parameters go in a JSON header because the body carries the audio; a source
                    // of EN-US and a target of ZH are sent as en-us and zh.
                    reqObj.put("sourceLanguageCode", normalizeLanguageCode(sourceLanguage));
                    reqObj.put("targetLanguageCode", normalizeLanguageCode(targetLanguage));
                    reqObj.put("realtimeResults", realtimeResults);
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url("https://translate.example:8080/service/request");
                    requestBuilder.header("Application-ID", appId);
                    requestBuilder.header("Application-Type", "Android");
                    requestBuilder.header("Client-ID", HubPrefs.getInstance().getDeviceId(PicoApplication.getInstance().getAppContext()));
                    requestBuilder.header("Picotrans-Request-Name", "SpeechTranslation");
                    requestBuilder.header("Picotrans-Request-Data", reqObj.toString());
                    requestBuilder.header("Manufacturer-ID", ButtonLabels.MANUAL_MANUFACTURE_ID);
                    requestBuilder.header("Picotrans-Request-ID", requestId);
                    requestBuilder.header("Access-Token", HubPrefs.getInstance().getAuthCode(PicoApplication.getInstance().getAppContext()));
                    // The shared streaming body; the upload finishes only after stopRecording ends
                    // its loop.
                    requestBuilder.post(audioRequestBody);
                    Request request = requestBuilder.build();

                    httpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Logger.logDebug(logTag, "startTranslate onFailure " + e.getMessage());
                            if (null != resultListener) {
                                // Any transport failure reaches the current listener as error 12
                                // with no message.
                                resultListener.onError(12, null);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            Logger.logDebug(logTag, "startTranslate onResponse " + response.isSuccessful());
                            ResponseBody body = response.body();
                            if (body != null) {
                                String result = body.string();
                                Logger.logDebug(logTag, "startTranslate onResponse " + result);
                                // resultListener is read when the response arrives, so a newer
                                // request's callback receives it; parse errors are only logged.
                                if (null != resultListener) {
                                    try {
                                        resultListener.onResponse(new JSONObject(result));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 请求 STT http
     *
     * @param languageCode 语言代码
     * @param transcript   是否返回实时转写结果
     * @param callback     语音翻译请求回调
     */
    public void startTranscription(String languageCode, boolean transcript, ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestId = generateRequestId();
                prepareAudioUpload();

                JSONObject reqObj;
                try {
                    recording = true;
                    resultListener = callback;
                    JSONObject realtimeResults = new JSONObject();
                    // transcript decides whether realtime transcription results are requested.
                    realtimeResults.put("transcription", transcript);

                    reqObj = new JSONObject();
                    reqObj.put("languageCode", normalizeLanguageCode(languageCode));
                    reqObj.put("realtimeResults", realtimeResults);
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url("https://translate.example:8080/service/request");
                    requestBuilder.header("Application-ID", appId);
                    requestBuilder.header("Application-Type", "Android");
                    requestBuilder.header("Client-ID", HubPrefs.getInstance().getDeviceId(PicoApplication.getInstance().getAppContext()));
                    requestBuilder.header("Picotrans-Request-Name", "SpeechTranscription");
                    requestBuilder.header("Picotrans-Request-Data", reqObj.toString());
                    requestBuilder.header("Manufacturer-ID", ButtonLabels.MANUAL_MANUFACTURE_ID);
                    requestBuilder.header("Picotrans-Request-ID", requestId);
                    requestBuilder.header("Access-Token", HubPrefs.getInstance().getAuthCode(PicoApplication.getInstance().getAppContext()));
                    // Same shared streaming body as startTranslation.
                    requestBuilder.post(audioRequestBody);
                    Request request = requestBuilder.build();

                    // The HTTP outcome is only logged; results for the caller come through MQTT in
                    // onMessageReceived.
                    httpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Logger.logDebug(logTag, "startSTT onFailure" + call.toString());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            Logger.logDebug(logTag, "startSTT onResponse " + response.isSuccessful());
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 请求 TTS 逻辑（http 文本传输）
     *
     * @param languageCode 语言代码
     * @param text         翻译文本
     * @param callback     语音翻译请求回调
     */
    public void startSynthesis(String languageCode, String text, ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No audio is recorded; the new id lets MQTT results for this text be matched in
                // PTT mode and for errors.
                requestId = generateRequestId();

                JSONObject reqObj;
                try {
                    resultListener = callback;
                    reqObj = new JSONObject();
                    reqObj.put("languageCode", normalizeLanguageCode(languageCode));
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url("https://translate.example:8080/service/request");
                    requestBuilder.header("Application-ID", appId);
                    requestBuilder.header("Application-Type", "Android");
                    requestBuilder.header("Client-ID", HubPrefs.getInstance().getDeviceId(PicoApplication.getInstance().getAppContext()));
                    requestBuilder.header("Picotrans-Request-Name", "SpeechSynthesis");
                    requestBuilder.header("Picotrans-Request-Data", reqObj.toString());
                    requestBuilder.header("Manufacturer-ID", ButtonLabels.MANUAL_MANUFACTURE_ID);
                    requestBuilder.header("Picotrans-Request-ID", requestId);
                    requestBuilder.header("Access-Token", HubPrefs.getInstance().getAuthCode(PicoApplication.getInstance().getAppContext()));
                    requestBuilder.post(new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            return null;
                        }

                        @Override
                        public void writeTo(BufferedSink bufferedSink) throws IOException {
                            // Text bytes in the platform default charset; a null text throws when
                            // the body is written.
                            bufferedSink.write(text.getBytes());
                        }
                    });
                    Request request = requestBuilder.build();

                    // Only logged; synthesis results come over MQTT and go to onSynthesis.
                    httpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Logger.logDebug(logTag, "startTTS onFailure" + call.toString());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            Logger.logDebug(logTag, "startTTS onResponse " + response.isSuccessful());
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }).start();
    }

    /**
     * 记录发送的包音量等级
     *
     * @param data   音频流
     * @param length 有效长度
     */
    private float calculateLevel(byte[] data, int length) {
        float result = 0;

        // At least two bytes are needed; a shorter chunk gives 0.
        if (length - 1 > 0) {
            // Only the first two bytes of the chunk are examined, with data[1] as the high part;
            // the sign of each byte is dropped.
            int high = data[1];
            int low = data[0];
            if (high < 0) {
                high = high * (-1);
            }
            if (low < 0) {
                low = low * (-1);
            }
            // Example: data[1] = 3 and data[0] = -20 give 3 * 256 + 20 = 788, and 788 / 1500 is
            // about 0.53. Any amplitude of 15000 or more, such as data[1] = 60, is capped at 10.
            int amplitude = (high << 8) + Math.abs(low);
            result = amplitude * 1.0F / 1500;
            if (result > 10) result = 10;
        }
        return result;
    }


    /**
     * 发送的消息回调（目前是实时识别后的文本翻译回调）
     *
     * @param message 通过 MQTT 服务返回的数据
     */
    @Override
    public void onMessageReceived(String message) {
        // Called on the MQTT client's thread for every message on the subscribed topic.
        Logger.logDebug(logTag, "onMessage exe " + message);
        try {
            if (!TextUtils.isEmpty(message)) {
                JSONObject resObj = new JSONObject(message);
                // In PTT mode, a message without requestId throws JSONException and is dropped;
                // outside PTT, messages for any request are accepted.
                boolean pttMode = HubPrefs.getInstance().isPtt(PicoApplication.getInstance().getAppContext());
                //如果是 ptt 模式，需要将不是当前发送的 request id 的响应过滤掉
                if (pttMode && !resObj.getString("requestId").equals(requestId)) {
                    //过滤掉不是本次请求的消息
                    return;
                }

                if (null == resultListener) {
                    //回调没有则终止
                    return;
                }

                // name and data are required; a message missing either is dropped by the
                // JSONException handler.
                String messageName = resObj.getString("name");
                JSONObject data = resObj.getJSONObject("data");
                switch (messageName) {
                    case "Transcription":
                        // Consecutive repeats of a responseId are dropped, so r1, r1, r2 delivers
                        // the first and third messages; messages without a responseId are always
                        // delivered.
                        if (resObj.has("responseId")) {
                            String responseId = resObj.getString("responseId");
                            //过滤掉一样的 responseID
                            if (!(!TextUtils.isEmpty(lastResponseId) && lastResponseId.equals(responseId))) {
                                lastResponseId = responseId;
                                resultListener.onTranscription(data);
                            }
                        } else {
                            resultListener.onTranscription(data);
                        }
                        break;
                    case "Translation":
                        resultListener.onTranslation(data);
                        break;
                    case "Synthesis":
                        resultListener.onSynthesis(data);
                        break;
                    // Errors are passed on only for the current requestId, in either mode; the
                    // audioUrl field is used as the message and must be present.
                    case "Error":
                        //消息 ID 在自己的请求范畴内，才进行消息的回调修改
                        if (resObj.getString("requestId").equals(requestId)) {
                            resultListener.onError(data.getInt("code"), data.getString("audioUrl"));
                        }
                        break;
                    // Unknown message names are ignored.
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
