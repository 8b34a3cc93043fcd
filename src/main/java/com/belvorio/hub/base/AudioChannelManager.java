/*
 * Moves app audio between the Bluetooth SCO link and A2DP output and reports the resulting channel
 * type back through a PicoApplication.ChannelSwitcher. switchChannel registers the switcher with
 * PicoApplication and reads the current SCO flag and the last headset audio state, which
 * PicoApplication's broadcast receiver caches. It then either answers at once or starts or stops
 * SCO and waits. When it waits, the answer arrives later from PicoApplication's receiver, either
 * through its own SCO-state handling or through an AudioStateListener installed here. The manager
 * is a lazily created singleton whose AudioManager and retry counter are static, so they are
 * shared across calls.
 */
package com.belvorio.hub.base;

import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.media.AudioManager;

import com.belvorio.common.util.CommonApplication;
import com.belvorio.common.util.Logger;

import java.io.IOException;

public class AudioChannelManager {

    /**
     * Static and set by the private constructor, so it stays null until getInstance has run once;
     * switchChannel checks it before use.
     */
    private static AudioManager audioManager;
    /**
     * Counts headset states other than connected that arrive while the channel 1 wait is active.
     * It carries over between calls and is zeroed only when it reaches 3 with a switcher present.
     */
    private static int retryCount;

    private static AudioChannelManager instance;

    private AudioChannelManager() {
        audioManager = (AudioManager) CommonApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Lazy creation with no locking, so the first call should come from one thread. The
     * constructor needs CommonApplication.getInstance() to already return the running application.
     */
    public static AudioChannelManager getInstance() {
        if (instance == null) {
            instance = new AudioChannelManager();
        }
        return instance;
    }


    // channelType: 1 = SCO, 2 = A2DP while SCO was requested, 3 = A2DP
    public void switchChannel(int channelType, final PicoApplication.ChannelSwitcher channelSwitcher) {
        // Registered before any early return, so the SCO broadcasts handled in PicoApplication
        // always report to the switcher of the latest call.
        PicoApplication.getInstance().setChannelSwitcher(channelSwitcher);
        Logger.logDebug("AudioChannelManager", "变换的channelType --》" + channelType + "\n" +
                "此时的蓝牙音频通道连接状态 " + PicoApplication.getAudioState());


        if (audioManager == null)
            return;

        // Read once. The channel 1 listener below captures this snapshot, not the live flag.
        final boolean bluetoothScoOn = audioManager.isBluetoothScoOn();
        switch (channelType) {
            case 3: {

                // Drops a listener left by an earlier channel 2 or channel 1 wait, so a late
                // broadcast cannot report a stale channel after this switch.
                PicoApplication.getInstance().setAudioStateListener(null);

                if (bluetoothScoOn) {
                    // The flag is cleared before stopping, so the SCO disconnect broadcast reaches
                    // its fallback, which sets channel 3. With the audio already disconnected no
                    // broadcast follows, so channel 3 is reported at once.
                    audioManager.setBluetoothScoOn(false);
                    if (PicoApplication.getAudioState() != BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                        audioManager.stopBluetoothSco();
                        Logger.logDebug("AudioChannelManager", "stop 蓝牙音频通道 1");
                    } else if (channelSwitcher != null) {
                        try {
                            channelSwitcher.setChannel(3);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else {

                    if (channelSwitcher != null) {
                        try {
                            channelSwitcher.setChannel(3);  //直接回到A2DP
                            Logger.logDebug("AudioChannelManager", "直接回调 A2DP");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

                break;
            }

            case 2: {
                // Headset audio not yet disconnected: stop SCO and report 2 only when the state
                // broadcast says disconnected. The SCO flag is not cleared here, so while it is
                // still on, PicoApplication's SCO-disconnect fallback returns early and does not
                // report 3.
                if (PicoApplication.getAudioState() != BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                    PicoApplication.getInstance().setAudioStateListener(new PicoApplication.AudioStateListener() {
                        @Override
                        public void onStateChanged(int state) {
                            if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                                if (channelSwitcher != null) {
                                    try {
                                        Logger.logDebug("AudioChannelManager", "onStateChanged sco is on, but use a2dp to play");
                                        channelSwitcher.setChannel(2);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });


                    audioManager.stopBluetoothSco();
                    Logger.logDebug("AudioChannelManager", "stop 蓝牙音频通道 a2dp sco");

                } else {
                    // Audio is already disconnected, so no broadcast will follow and 2 is reported
                    // at once.
                    if (channelSwitcher != null) {
                        try {
                            channelSwitcher.setChannel(2);
                            Logger.logDebug("AudioChannelManager", "直接回调 A2DP SCO");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
            case 1: {

                // SCO flag off: set it and start SCO. No listener is installed; PicoApplication's
                // receiver reports 1 when SCO_AUDIO_STATE_CONNECTED arrives.
                if (!bluetoothScoOn) {
                    audioManager.setBluetoothScoOn(true);
                    audioManager.startBluetoothSco();
                    Logger.logDebug("AudioChannelManager", "没有蓝牙通道 打开蓝牙音频通道");

                } else if (PicoApplication.getAudioState() != BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                    // Flag on but headset audio not connected: wait for the headset state
                    // broadcast before reporting 1.
                    PicoApplication.getInstance().setAudioStateListener(new PicoApplication.AudioStateListener() {
                        @Override
                        public void onStateChanged(int state) {
                            // In this branch bluetoothScoOn is always true. Example: starting from
                            // 0, three broadcasts that are not connected (say connecting,
                            // disconnected, disconnected) raise retryCount to 3, so resetChannel
                            // is called and the count returns to 0.
                            if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED && (bluetoothScoOn) && channelSwitcher != null) {
                                Logger.logDebug("AudioChannelManager", "蓝牙通道打开，回调TYPE SCO");
                                try {
                                    channelSwitcher.setChannel(1);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (state != BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                                    retryCount++;
                                    if (retryCount >= 3) {
                                        if (channelSwitcher != null) {
                                            retryCount = 0;
                                            channelSwitcher.resetChannel();
                                        }

                                    }
                                }
                            }

                        }
                    });


                    // SCO is started only after the listener is in place, so the connected
                    // broadcast cannot arrive with no one listening.
                    audioManager.startBluetoothSco();
                    Logger.logDebug("AudioChannelManager", "start 蓝牙音频通道");


                } else {
                    // Flag on and audio connected: report 1 straight away.
                    if (channelSwitcher != null) {
                        Logger.logDebug("AudioChannelManager", "直接回调sco ");
                        try {
                            channelSwitcher.setChannel(1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                break;
            }

        }
    }


}
