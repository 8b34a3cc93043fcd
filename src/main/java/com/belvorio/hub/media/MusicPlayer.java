/*
 * Plays audio through two MediaPlayers owned by a lazily created singleton: streamPlayer plays
 * playlist tracks with a music service running, and assetPlayer plays local files, a bundled
 * prompt clip and queued translation clips. play() picks the path by its type string and records
 * it in playingType, which the completion listeners read to decide whether to advance with
 * playNext or resume the stream. Both queues share the static playList and playIndex. Starting
 * asset audio pauses the stream, while focus gain, volume changes and a finished local file call
 * resumeStream, which restarts the stream unless the user paused it or the service is stopped.
 */
package com.belvorio.hub.media;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.belvorio.common.util.CommonApplication;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.base.AudioChannelManager;
import com.belvorio.hub.base.PicoApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayer {

    private final String tag = MusicPlayer.class.getName();
    private static MusicPlayer instance;
    private AudioManager audioManager;
    /**
     * Set before the focus request is sent, without reading its result, and cleared only by a loss
     * callback; while it is true requestAudioFocus does nothing.
     */
    private static boolean audioFocusHeld;
    private static AudioManager.OnAudioFocusChangeListener focusListener;

    private static MediaPlayer assetPlayer;
    /**
     * Raised when a stream track ends and consumed by playNext, which then schedules a second
     * delayed play of the next entry.
     */
    private static boolean streamCompleted;
    private PlaybackCallback playbackListener;
    private TrackListener trackListener;
    private static MediaPlayer streamPlayer;
    private static PowerManager powerManager;
    /**
     * Shared by stream tracks and translation clips; playIndex points into it and is -1 after
     * stopAndClear.
     */
    private static List<String> playList = new ArrayList<>();
    private static int playIndex = 0;
    /**
     * Type of the latest play() call; the completion listeners branch on it, so it decides what
     * happens when either player finishes.
     */
    private static String playingType;
    /**
     * True only after pauseStream(true); resumeStream(false) then leaves the stream paused, while
     * resumeStream(true) starts it anyway.
     */
    private boolean manualPause;
    /**
     * Set when the music service is started and cleared when it is stopped; resumeStream does
     * nothing while it is false.
     */
    private static boolean serviceRunning;

    private Timer progressTimer;
    private TimerTask progressTask;

    /**
     * Stops the service by the same action and package that startMusicService used; resumeStream
     * is blocked from then on.
     */
    private void stopMusicService() {
        serviceRunning = false;
        Context applicationContext = PicoApplication.getInstance().getAppContext();
        final Intent intent = new Intent();
        intent.setAction("com.belvorio.hub.service.MusicService");
        intent.setPackage(applicationContext.getPackageName());
        applicationContext.stopService(intent);
    }

    /**
     * Checks the player and the index together. Example: with three entries, index 3 or -1 is
     * rejected. Translation clips go through this check too, so they also need streamPlayer to
     * exist.
     */
    private boolean canPlayAtIndex() {
        Logger.logDebug(tag, "canPlayList musicPlayer " + streamPlayer + "playList " + playList.toString() + " playIndex " + playIndex);
        return streamPlayer != null && playList != null && playList.size() > 0 && playIndex < playList.size() && playIndex >= 0;
    }

    public static MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }


    /**
     * Gets the audio and power services, builds the focus listener, then both players, since
     * initAssetPlayer also builds streamPlayer.
     */
    private MusicPlayer() {
        audioManager = (AudioManager) CommonApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        powerManager = (PowerManager) PicoApplication.getInstance().getAppContext().getSystemService(Context.POWER_SERVICE);
        powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, PicoApplication.getInstance().getPackageName());
        initFocusListener();
        initAssetPlayer();
    }


    private void initFocusListener() {
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                Logger.logDebug(tag, "onAudioFocusChange: --->" + focusChange);
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        // On gain the stream resumes unless the user paused it, and TtsUtil is
                        // resumed as well.
                        audioFocusHeld = true;
                        resumeStream(false);
                        TtsUtil.getInstance().resume();
                        break;
                    //失去焦点
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        // Paused with manualPause false, so a later gain resumes playback by
                        // itself. Other changes, such as a duckable transient loss, reach default
                        // and change nothing.
                        audioFocusHeld = false;
                        pauseStream(false);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initStreamPlayer() {
        streamPlayer = new MediaPlayer();
        streamPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.logDebug(tag, "musicPlayer onCompletion playingType is " + playingType);
                // Only stream tracks are handled here: the flag is set before playNext so it
                // schedules its extra delayed play, and the listener is told of the end only when
                // the list has no next entry.
                switch (playingType) {
                    case "PATH_TYPE_STREAM":
                        streamCompleted = true;
                        boolean hasNext = playNext("PATH_TYPE_STREAM");
                        if (!hasNext && playbackListener != null) {
                            playbackListener.onPlaybackComplete();
                        }
                        break;
                }
            }
        });

        streamPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.logDebug(tag, "music player onPrepared");
                // prepareAsync returns before the source is ready, so playback starts here once
                // preparation ends.
                streamPlayer.start();
            }
        });
        streamPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                Logger.logDebug(tag, "media player onError--->" + "what " + what + " extra " + extra);
                // Reset leaves the player idle so the next play can set a new source; returning
                // true marks the error handled, so the completion listener is not called for it.
                streamPlayer.reset();
                return true;
            }
        });


        streamPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer player, int what, int extra) {
                Logger.logDebug(tag, "setOnInfoListener what " + what + " extra " + extra);
                return false;
            }
        });
        streamPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                Logger.logDebug(tag, "onBufferingUpdate percent " + percent);
            }
        });
    }

    private void initAssetPlayer() {
        assetPlayer = new MediaPlayer();
        assetPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.logDebug(tag, "onCompletion playingType is " + playingType);
                // A finished local file reports its end and hands output back to the stream if the
                // index is valid; a finished translation clip moves to the next queued clip; the
                // prompt clip has no branch, so nothing follows it.
                switch (playingType) {
                    case "PATH_TYPE_FILE":
                        if (trackListener != null) {
                            trackListener.onTrackEnded();
                        }
                        if (canPlayAtIndex()) {
                            Logger.logDebug(tag, "继续播放歌曲");
                            resumeStream(false);
                        }
                        break;
                    case "PATH_TYPE_FILE_TRANS":
                        Logger.logDebug(tag, "翻译结果播放完毕 此时列表内有 " + playList.size());
                        boolean hasNext = playNext("PATH_TYPE_FILE_TRANS");
                        if (!hasNext && playbackListener != null) {
                            playbackListener.onPlaybackComplete();
                        }
                        break;
                }

            }
        });

        assetPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                assetPlayer.start();
            }
        });
        assetPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                Logger.logDebug(tag, "media player onError--->" + "what " + what + " extra " + extra);
                assetPlayer.reset();
                return true;
            }
        });
        initStreamPlayer();
    }

    public static boolean isServiceRunning() {
        return serviceRunning;
    }

    private void prepareAssetPlayer() {
        // With a Bluetooth SCO link on, the voice-call stream is used so the clip is heard on the
        // headset; otherwise the music stream.
        boolean bluetoothScoOn = audioManager.isBluetoothScoOn();
        int audioType = AudioManager.STREAM_MUSIC;
        if (bluetoothScoOn) {
            audioType = AudioManager.STREAM_VOICE_CALL;
        }
        assetPlayer.setAudioStreamType(audioType);
        // The stream is paused as not user-caused, so a later resumeStream(false) restarts it; the
        // clip itself starts from onPrepared.
        pauseStream(false);
        assetPlayer.prepareAsync();
    }


    private void prepareStreamPlayer() {
        boolean bluetoothScoOn = audioManager.isBluetoothScoOn();
        int audioType = AudioManager.STREAM_MUSIC;
        if (bluetoothScoOn) {
            audioType = AudioManager.STREAM_VOICE_CALL;
        }
        streamPlayer.setAudioStreamType(audioType);
        streamPlayer.prepareAsync();
        Logger.logDebug(tag, "musicPlayer.prepareAsync() exe");
    }

    private void startMusicService() {
        serviceRunning = true;
        Context applicationContext = PicoApplication.getInstance().getAppContext();
        final Intent intent = new Intent();
        intent.setAction("com.belvorio.hub.service.MusicService");
        intent.setPackage(applicationContext.getPackageName());
        // Android O and later need startForegroundService for a service started in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applicationContext.startForegroundService(intent);
        } else {
            applicationContext.startService(intent);
        }
    }

    public void restoreMaxVolume() {
        // Each volume method sets the music stream and stream 6 together, then calls
        // resumeStream(false) so a stream not paused by the user plays again.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
        // 6: 蓝牙 SCO 音频流
        audioManager.setStreamVolume(6, audioManager.getStreamMaxVolume(6), AudioManager.FLAG_SHOW_UI);
        resumeStream(false);
    }

    public void muteVolume() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
        audioManager.setStreamVolume(6, 0, AudioManager.FLAG_SHOW_UI);
        resumeStream(false);
    }

    public void stepVolumeUp() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        audioManager.adjustStreamVolume(6, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        resumeStream(false);
    }

    public void pausePlayback() {
        // Unlike pauseStream, this also pauses the asset player and always clears manualPause, so
        // any later resume may restart the stream.
        if (streamPlayer != null && streamPlayer.isPlaying()) {
            manualPause = false;
            streamPlayer.pause();
            if (playbackListener != null) {
                playbackListener.onPlaybackStateChanged(playIndex, 2, 31);
            }
        }
        if (assetPlayer != null && assetPlayer.isPlaying()) {
            assetPlayer.pause();
        }
    }

    public void requestAudioFocus() {
        Logger.logDebug(tag, "requestAF hasAudioFocus " + audioFocusHeld);
        // Returns early while the flag is set, so repeated play() calls send one request until
        // focus is lost.
        if (audioFocusHeld) {
            return;
        }
        if (audioManager != null) {
            audioFocusHeld = true;
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }


    public void stopAndClear() {
        // With index -1 and an empty list canPlayAtIndex fails, and with the service stopped
        // resumeStream returns early, so nothing restarts by itself.
        playIndex = -1;
        playList.clear();
        stopMusicService();
        streamPlayer.pause();
    }

    public void stepVolumeDown() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        audioManager.adjustStreamVolume(6, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        resumeStream(false);
    }

    public void setPlaybackListener(PlaybackCallback playbackListener) {
        this.playbackListener = playbackListener;
    }


    public boolean isManualPause() {
        return manualPause;
    }

    /**
     * @return 是否成功播放上一首
     */
    public boolean playPrevious() {
        // Example: from index 0 the index becomes -1, fails the check, is set back to 0 and false
        // is returned. A valid entry is played as a stream track.
        playIndex--;
        if (canPlayAtIndex()) {
            play(playList.get(playIndex), playIndex, "PATH_TYPE_STREAM");
            return true;
        }
        playIndex = 0;
        return false;
    }

    /**
     * Cancels any progress timer, stops and frees both players and drops the singleton, so the
     * next getInstance builds fresh players.
     */
    public void releasePlayers() {
        if (progressTimer != null) {
            progressTask.cancel();
            progressTimer.cancel();
            progressTimer = null;
            progressTask = null;
        }
        if (assetPlayer != null) {
            assetPlayer.stop();
            assetPlayer.release();
            assetPlayer = null;
        }
        if (streamPlayer != null) {
            streamPlayer.stop();
            streamPlayer.release();
            streamPlayer = null;
        }
        instance = null;
    }


    public void setTrackListener(TrackListener trackListener) {
        this.trackListener = trackListener;
    }

    /**
     * @param isSelfCall 是否是用户主动调用的暂停
     */
    public void pauseStream(boolean isSelfCall) {
        if (streamPlayer != null && streamPlayer.isPlaying()) {
            // Only a playing stream records the pause reason; pausing an already paused stream
            // leaves manualPause as it was.
            manualPause = isSelfCall;
            streamPlayer.pause();
            if (playbackListener != null) {
                playbackListener.onPlaybackStateChanged(playIndex, 2, 31);
            }
        }
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayList(List<String> entries) {
        // The entries are copied into the shared list; with a non-empty list the index goes back
        // to 0, with an empty one it keeps its old value.
        playList.clear();
        if (entries != null) {
            playList.addAll(entries);
        }
        if (playList != null && playList.size() > 0) {
            playIndex = 0;
        }
    }

    private void prepareTrack(int pIndex) {
        Logger.logDebug(tag, "准备播的index " + pIndex);
        // -1 keeps the current index. Stop is called only while playing, then reset returns the
        // player to idle, which setDataSource needs.
        if (pIndex != -1) {
            playIndex = pIndex;
        }
        if (streamPlayer.isPlaying()) {
            Logger.logDebug(tag, "musicPlayer.stop()");
            streamPlayer.stop();
        }
        streamPlayer.reset();
        Logger.logDebug(tag, "musicPlayer.reset() playindex " + playIndex);

    }

    public void resumeStream(final boolean isSelfCall) { //判断自己是不是在播
        // Nothing happens without the music service or while already playing; otherwise the start
        // runs inside the channel-1 switch callback.
        if (!serviceRunning) {
            return;
        }
        if (streamPlayer == null) {
            return;
        }
        if (streamPlayer.isPlaying())
            return;
        AudioChannelManager.getInstance().switchChannel(1,
                new PicoApplication.ChannelSwitcher() {
                    @Override
                    public void setChannel(int channel) {
                        // A user resume ignores manualPause; any other resume starts only if the
                        // user did not pause.
                        if (isSelfCall) {
                            Logger.logDebug(tag, "手动继续");
                            streamPlayer.start();
                            playingType = "PATH_TYPE_STREAM";
                            if (playbackListener != null) {
                                playbackListener.onPlaybackStateChanged(playIndex, 1, 31);
                            }
                        } else {
                            Logger.logDebug(tag, "isManualPause " + isManualPause());
                            if (!isManualPause()) {
                                streamPlayer.start();
                                playingType = "PATH_TYPE_STREAM";
                                if (playbackListener != null) {
                                    playbackListener.onPlaybackStateChanged(playIndex, 1, 31);
                                }
                            }
                        }
                    }

                    @Override
                    public void resetChannel() {

                    }
                });
    }


    /**
     * @param path     路径可以不传 但是后期可通过func_type判断
     * @param pIndex   如果列表内有相同【id】，则需要确定一下当前待播的是哪个position
     * @param pathType 播放类型
     */
    public void play(final String path, final int pIndex, String pathType) {
        Logger.logDebug(tag, "play path " + path + "\npathType " + pathType + "\nplay index " + pIndex);
        // An empty path is ignored except for the bundled clip, which needs none.
        if (TextUtils.isEmpty(path) && !pathType.equals("PATH_TYPE_ASSETS")) {
            return;
        }
        try {
            // Recorded before dispatch so the completion listeners take this type's branch.
            playingType = pathType;
            requestAudioFocus();
            switch (pathType) {
                case "PATH_TYPE_FILE":
                    // The asset player is reset, given the file and prepared, which also pauses
                    // the stream; onTrackStarted fires before preparation ends.
                    resetAssetPlayer(pIndex);
                    assetPlayer.setDataSource(path);
                    prepareAssetPlayer();
                    if (trackListener != null) {
                        trackListener.onTrackStarted();
                    }
                    break;
                case "PATH_TYPE_STREAM":
                    // Inside the channel switch: reset the stream player, set the source, start
                    // the service if needed, prepare, and report state 1 with the index.
                    AudioChannelManager.getInstance().switchChannel(1,
                            new PicoApplication.ChannelSwitcher() {
                                @Override
                                public void setChannel(int channel) throws IOException {
                                    prepareTrack(pIndex);
                                    streamPlayer.setDataSource(path);
                                    if (!serviceRunning) {
                                        startMusicService();
                                    }
                                    prepareStreamPlayer();
                                    if (playbackListener != null) {
                                        playbackListener.onPlaybackStateChanged(playIndex, 1, 31);
                                    }
                                }

                                @Override
                                public void resetChannel() {

                                }
                            });
                    break;
                case "PATH_TYPE_ASSETS":
                    resetAssetPlayer(pIndex);
                    setAssetSource("func_type_ai");
                    prepareAssetPlayer();
                    break;
                case "PATH_TYPE_FILE_TRANS":
                    //如果正在播放 把path存起来 如果当前未播放 则播放 播放完毕 如果列表内还有 再继续
                    Logger.logDebug(tag, "mediaPlayer.isPlaying() " + assetPlayer.isPlaying());
                    // While a clip plays the new path is only queued, and the completion listener
                    // plays it later through playNext. A path already in the list is not queued
                    // twice.
                    if (assetPlayer.isPlaying()) {
                        if (playList != null && !playList.contains(path)) {
                            playList.add(path);
                        }

                    } else {
                        // The player is idle: it is reset, the path is queued, and the clip is
                        // loaded after the delay below.
                        resetAssetPlayer(pIndex);
                        if (playList != null && !playList.contains(path)) {
                            playList.add(path);
                        }
                        // Data source and prepare run on the main looper 220 ms after the reset.
                        // A clip that cannot be opened is only logged, and not prepared.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    assetPlayer.setDataSource(path);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                prepareAssetPlayer();
                            }
                        }, 220);

                    }
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setAssetSource(String funcType) {
        if (assetPlayer == null) {
            return;
        }
        try {
            String defaultRecording = "start_recording.mp3";
            String assetName;
            // play() passes only func_type_ai, which gives start_recording.mp3; both translation
            // types map to left.wav, and any other type falls back to the default.
            switch (funcType) {
                case "func_type_ai":
                    assetName = defaultRecording;
                    break;
                case "func_type_trans":
                case "FUNC_TYPE_TRANS_RIGHT":
                    assetName = "left.wav";
                    break;
                default:
                    assetName = defaultRecording;
                    break;
            }

            AssetFileDescriptor assetFileDescriptor = PicoApplication.getInstance().getAssets().openFd(assetName);
            assetPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            // The descriptor is closed once its file, offset and length are handed to the player.
            assetFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void resetAssetPlayer(int pIndex) {
        // -1 keeps the current index; stop then reset lets a new source be set.
        if (pIndex != -1) {
            playIndex = pIndex;
        }
        assetPlayer.stop();
        assetPlayer.reset();
    }

    /**
     * @return 是否成功播放下一首
     */
    public boolean playNext(final String pathType) {
        // Example: with four entries at index 3 the index becomes 4, fails the check and is set to
        // 3, returning false; with an empty list it becomes -1.
        playIndex++;
        Logger.logDebug(tag, "next playIndex " + playIndex + " list size " + playList.size());
        if (!canPlayAtIndex()) {
            playIndex = playList.size() - 1;
            return false;
        }
        Logger.logDebug(tag, "播放下一首 " + playIndex);
        play(playList.get(playIndex), playIndex, pathType);
        // After a stream track ends, the next entry is played a second time 300 ms later. The
        // delayed run reads playIndex and playList when it runs, not when it is posted, and skips
        // an index the list no longer has.
        if (streamCompleted) {
            streamCompleted = false;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (canPlayAtIndex()) {
                        play(playList.get(playIndex), playIndex, pathType);
                    }
                }
            }, 300);
        }
        return true;
    }

    public void setVolume(int volume) {
        Logger.logDebug(tag, "setVolume  " + volume);
        int maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is a percent of each stream's maximum, truncated: 50 with a maximum of 15
        // gives 7.5, set as 7.
        float percent = volume / 100f;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxMusicVolume * percent), AudioManager.FLAG_SHOW_UI);
        int maxScoVolume = audioManager.getStreamMaxVolume(6);
        int scoVolume = (int) (maxScoVolume * percent);
        Logger.logDebug(tag, "计算后 " + scoVolume);
        audioManager.setStreamVolume(6, scoVolume, AudioManager.FLAG_SHOW_UI);
        resumeStream(false);
    }

    /**
     * playIndex is the list position; in this class state is 1 when playback starts and 2 when it
     * pauses, and movieType is always 31.
     */
    public interface PlaybackCallback {

        void onPlaybackComplete();


        void onPlaybackStateChanged(int playIndex, int state, int movieType);
    }

    /**
     * 压低或恢复音乐音量
     */
    public void setVolumeDuck(boolean isDuck) {
        // Ducking starts from the system stream level, not from the player's present gain: for
        // level 10 of 15 it gives 0.667 × 0.3 = 0.2. Restoring sets the player's full gain.
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1f / streamMaxVolume;
        float volume;
        if (isDuck) {
            volume = currentVolume * 0.3F;
        } else {
            volume = 1F;
        }
        // Only the stream player's gain changes; the asset player is not touched.
        if (streamPlayer != null) {
            streamPlayer.setVolume(volume, volume);
        }
    }

    /**
     * onTrackStarted fires when a local file is set up to play, and onTrackEnded when the asset
     * player finishes it.
     */
    public interface TrackListener {

        void onTrackStarted();

        void onTrackEnded();
    }

}
