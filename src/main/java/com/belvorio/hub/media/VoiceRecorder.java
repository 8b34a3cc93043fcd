/*
 * Records 16 kHz mono 16-bit PCM from the microphone on a background thread and splits it into
 * speech segments for a RecordCallback. Each chunk gets a 0–10 level. A chunk above zero, or any
 * chunk while push-to-talk is on, opens a segment with onSpeechStart. Chunks are passed to onAudio
 * while a segment is open, and 1500 ms without a voiced chunk closes it with onSpeechEnd.
 * lastVoiceTime equal to Long.MAX_VALUE means no segment is open, and the static stopRequested is
 * shared by every instance.
 */
package com.belvorio.hub.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.annotation.NonNull;

import com.belvorio.common.util.Logger;
import com.belvorio.hub.base.PicoApplication;

/**
 * 录音并检测语音起止.
 */

public class VoiceRecorder {

    private final String TAG = VoiceRecorder.class.getName();


    public static int sampleRate = 16000;
    /**
     * 320 bytes is 160 samples, which is 10 ms of 16 kHz mono 16-bit audio; this is the size of
     * each read.
     */
    public static int bufferSize = 640 / 2;

    private static boolean stopRequested;
    /**
     * stop() on this instance, which its loop keeps even when the worker clears stopRequested
     * after it.
     */
    private boolean stopped;

    private AudioRecord audioRecord = null;
    private long lastVoiceTime = Long.MAX_VALUE;
    private long speechStartTime;
    private byte[] buffer;
    private final RecordCallback callback;

    public VoiceRecorder(@NonNull RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * The recorder's internal buffer is twice the platform minimum. A recorder that fails to
     * initialize is released and null is returned, which start turns into an immediate
     * onSpeechEnd.
     */
    private AudioRecord createAudioRecord
            () {
        final int sizeInBytes = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT) * 2;
        if (sizeInBytes == AudioRecord.ERROR_BAD_VALUE) {
            return null;
        }

        bufferSize = 640 / 2;
        Logger.logDebug(TAG, "audioBufferSize >" + bufferSize);

        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, sizeInBytes);
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            buffer = new byte[bufferSize];
            return audioRecord;
        } else {
            audioRecord.release();
        }
        return null;
    }

    /**
     * Reports an end only while a segment is open, so stop() never sends onSpeechEnd without a
     * matching start. endSpeech fires unconditionally.
     */
    private void endSpeechIfOpen() {
        if (lastVoiceTime != Long.MAX_VALUE) {
            lastVoiceTime = Long.MAX_VALUE;
            callback.onSpeechEnd();
        }
    }

    private void endSpeech() {
        lastVoiceTime = Long.MAX_VALUE;
        callback.onSpeechEnd();
    }

    private void releaseRecord() {
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            Logger.logDebug(TAG, "mAudioRecord release");
        }
        buffer = null;
    }

    public void stop() {
        stopped = true;
        stopRequested = true;
        endSpeechIfOpen();
    }

    /**
     * Runs on its own thread. If no recorder can be created, the speech ends at once.
     */
    public void start() {
        new Thread(new Runnable() {
            public void run() {
                // 为确保录音结束前无录音数据，每次开始录音前都要释放音频录制器
                releaseRecord();
                // 新建音频录制器
                audioRecord = createAudioRecord();
                if (audioRecord == null) {
                    endSpeech();
                    return;
                }
                audioRecord.startRecording();
                stopRequested = false;
                while (!stopRequested && !stopped) {
                    synchronized (this) {
                        if (buffer == null || buffer.length <= 0) {
                            continue;
                        }
                        try {
                            int size = audioRecord.read(buffer, 0, buffer.length);
                            if (size <= 0) {
                                continue;
                            }
                            final int amplitude = computeVolume(buffer, size);
                            final long now = System.currentTimeMillis();
                            // isPtt is re-read for every chunk, so toggling it takes effect
                            // mid-recording. While it is true every chunk counts as voice, and a
                            // segment never times out.
                            if (amplitude > 0 || HubPrefs.getInstance().isPtt(PicoApplication.getInstance().getAppContext())) {
                                if (lastVoiceTime == Long.MAX_VALUE) {
                                    //大于0 且无休眠状态 语音开始
                                    speechStartTime = now;
                                    callback.onSpeechStart();
                                }
                                // onAudio receives levels from 0 to 100. The next read refills the
                                // same array, so a callback that keeps the data must copy it.
                                callback.onAudio(buffer, size, amplitude * 10);
                                lastVoiceTime = now;
                            } else if (lastVoiceTime != Long.MAX_VALUE) {

                                // Silent chunks are forwarded inside an open segment and dropped
                                // outside one. Example: last voice at 1000 ms, then a silent chunk
                                // at 2501 ms gives 1501 > 1500, which ends the segment.
                                callback.onAudio(buffer, size, amplitude * 10);
                                if (now - lastVoiceTime > 1500) {
                                    endSpeech();
                                }
                            }

                            // Anything thrown in this iteration, including by the sleep, is caught
                            // and ignored, and the loop goes on.
                            Thread.sleep(10);
                        } catch (Throwable t) {

                        }
                    }

                }

                Logger.logDebug(TAG, "prepare to stopRecord");
                releaseRecord();
            }
        }).start();
    }

    /**
     * Reads byte pairs as little-endian samples, with magnitude = |high byte| shifted left by 8
     * plus |low byte|. The first sample above 1500 decides the result: magnitude / 1500, capped at
     * 10. If no sample exceeds 1500 it returns 0. Example: high byte 16, low byte 0 gives 4096,
     * and 4096 / 1500 = 2.
     */
    private int computeVolume(byte[] buffer, int len) {
        int volume = 0;
        int magnitude;

        for (int i = 0; i < len - 1; i += 2) { // 16bit为2个byte

            if (buffer[i + 1] < 0) // 负数
            {
                magnitude = buffer[i + 1] * (-1);
            } else { // 正数和0
                magnitude = buffer[i + 1];
            }

            // << 左移运算符。num << 1,相当于num乘以2
            magnitude <<= 8; // magnitude = magnitude << 8;
            magnitude += Math.abs(buffer[i]); // 取绝对值
            if (magnitude > 1500) {
                volume = magnitude / 1500;
                if (volume > 10) { // 最大取10
                    return 10;
                } else {
                    return volume;
                }
            }
        }
        return volume;
    }

    /**
     * Every method is an empty default, so subclasses override only what they need. onSpeechStart
     * and onAudio run on the recording thread. onSpeechEnd can also run on whichever thread calls
     * stop().
     */
    public static abstract class RecordCallback {

        public void onSpeechEnd() {
        }


        public void onAudio(byte[] buffer, int size, int volume) {
        }


        public void onSpeechStart() {
        }
    }

}
