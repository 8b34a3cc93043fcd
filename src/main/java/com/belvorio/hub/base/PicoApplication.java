/*
 * Application object that starts third-party services and owns the app-wide broadcast receiver
 * through which Bluetooth audio, phone state and clock events reach the rest of the app. onCreate
 * records the instance and context and accepts the map SDK privacy terms. A background thread then
 * starts speech, analytics and the database before registering the receiver. The receiver caches
 * the headset audio state for getAudioState and forwards events to single listener slots that
 * other classes set and replace. initLanguageTables fills HubPrefs' language tables from
 * resources, and releaseResources unregisters the receiver and shuts down the media helpers.
 */
package com.belvorio.hub.base;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.ServiceSettings;
import com.iflytek.cloud.SpeechUtility;
import com.jetvox.trusonus.R;
import com.belvorio.common.util.CommonApplication;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.bean.ChoiceItem;
import com.belvorio.hub.enums.StdLan;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.MusicPlayer;
import com.belvorio.hub.media.NaviManager;
import com.belvorio.hub.media.TtsUtil;
import com.umeng.commonsdk.UMConfigure;

import database.core.DatabaseConfig;
import database.core.DatabaseManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PicoApplication extends CommonApplication {

    /**
     * Application context set in onCreate; returned by getAppContext and used by
     * createLanguageList to resolve language codes.
     */
    private Context context;
    private final String logTag = PicoApplication.class.getName();

    /**
     * Set early in onCreate, so getInstance returns null before the application is created.
     */
    private static PicoApplication application;

    /**
     * Static; queried by the receiver on each phone-state broadcast.
     */
    private static TelephonyManager telephonyManager;
    /**
     * Used by the receiver's SCO handling to set audio mode and speaker routing.
     */
    private AudioManager audioManager;
    private BroadcastReceiver receiver;
    /**
     * Each listener slot holds one object at a time. A new set call replaces the old one, and the
     * receiver checks for null before every call.
     */
    private AudioStateListener audioStateListener;
    private ChannelSwitcher channelSwitcher;
    private TimeTickListener timeTickListener;

    /**
     * Last headset audio state from ACTION_AUDIO_STATE_CHANGED. It is static so
     * AudioChannelManager can read it without an instance. It starts at 0, which matches none of
     * the headset audio constants (10, 11, 12), so until the first broadcast AudioChannelManager
     * treats the audio as neither disconnected nor connected.
     */
    private static int audioState;
    private PhoneStateListener phoneStateListener;

    public static int getAudioState() {
        return audioState;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        context = getApplicationContext();
        // The AMap SDKs (navi and maps, location, search) throw until privacy is shown and agreed.
        MapsInitializer.updatePrivacyShow(context, true, true);
        MapsInitializer.updatePrivacyAgree(context, true);
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        ServiceSettings.updatePrivacyShow(context, true, true);
        ServiceSettings.updatePrivacyAgree(context, true);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

            }
        };

        // Slow set-up runs off the main thread, so onCreate returns before the speech engine,
        // database and receiver are ready.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SpeechUtility.createUtility(application.getAppContext(), "appid=YOUR_IFLYTEK_APP_ID");
                UMConfigure.init(context, 1, null);

                DatabaseConfig.Builder builder = new DatabaseConfig.Builder(context);
                builder.setName(getString(R.string.file_name) + ".db");
                builder.setVersion(2);
                DatabaseManager.init(builder.build());

                // Registered last on this thread, so no Bluetooth, phone or tick broadcast is
                // handled until the steps above finish. Until then audioState keeps its initial 0.
                registerBluetoothReceiver();
                TtsUtil.getInstance();
            }
        });


        thread.start();
    }



    public static PicoApplication getInstance() {
        return application;
    }


    /**
     * The null check prevents a second registration. releaseResources clears the field, so a later
     * call would register a new receiver.
     */
    private void registerBluetoothReceiver() {
        if (receiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);

            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();
                    // Intents with no action are dropped before any comparison.
                    if (TextUtils.isEmpty(action))
                        return;

                    if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) { //蓝牙音频通道
                        // A missing extra is read as disconnected.
                        int scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                        Logger.logDebug(logTag,"onReceive: ----收到SCO变化--->"+scoState);

                        if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                            if (audioManager != null) {

                                // With SCO up, output leaves the speaker and, below API 23, the
                                // mode becomes MODE_IN_COMMUNICATION. Channel 1 is then reported,
                                // which completes the channel 1 start in AudioChannelManager where
                                // the SCO flag was off.
                                audioManager.setSpeakerphoneOn(false);
                                audioManager.setMode(Build.VERSION.SDK_INT >= 23 ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
                            }

                            if (channelSwitcher != null) {
                                try {
                                    channelSwitcher.setChannel(1);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else if (scoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {

                            // A disconnect is ignored while SCO is still flagged on.
                            // AudioChannelManager clears the flag before stopping SCO so that the
                            // disconnect gets through to this fallback.
                            boolean scoIsOn = audioManager.isBluetoothScoOn();
                            if (scoIsOn)
                                return;

                            Logger.logDebug(logTag, "sco is off");
                            // Restores normal mode and the speaker before reporting channel 3 to
                            // the current switcher.
                            if (audioManager != null) {
                                audioManager.setMode(AudioManager.MODE_NORMAL);
                                audioManager.setSpeakerphoneOn(true);
                            }

                            if (channelSwitcher != null) {
                                try {
                                    channelSwitcher.setChannel(3);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) { //低层蓝牙链接建立
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            Logger.logDebug(logTag, "onReceive: --acl connected device name-->" + device.getName());
                        }

                    } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {  //电话状态
                        // The broadcast's extras are not read; the current call state is queried
                        // from TelephonyManager instead.
                        int state = telephonyManager.getCallState();
                        Logger.logDebug(logTag, "onReceive: ---电话状态-->" + state);
                        if (phoneStateListener != null)
                            phoneStateListener.onCallStateChanged(state);

                    } else if (action.equals(Intent.ACTION_TIME_TICK)) {  ///每分钟一次
                        // ACTION_TIME_TICK arrives once a minute and reaches only receivers
                        // registered in code, as this one is.
                        if (timeTickListener != null)
                            timeTickListener.onTick();

                    } else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {  ///音频通道变化

                        Logger.logDebug(logTag, "收到 ACTION_AUDIO_STATE_CHANGED 变化");
                        // A missing extra gives 0. The cached state is updated before the listener
                        // runs, so a listener that calls getAudioState sees the new value.
                        int newAudioState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0);
                        PicoApplication.audioState = newAudioState;
                        if (audioStateListener != null)
                            audioStateListener.onStateChanged(newAudioState);

                        int lastState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, 0);

                        Logger.logDebug(logTag, "onReceive: ---audio state--->" + newAudioState);

                    }
                }
            };

            // Registered on the application, so it stays active until releaseResources unregisters
            // it.
            registerReceiver(receiver, intentFilter);
        }

    }

    public Context getAppContext() {
        return context;
    }


    /**
     * Builds HubPrefs.lanGroupNames and HubPrefs.lanGroupChoices, so row i of lanGroupChoices holds the
     * choices for lanGroupNames[i].
     */
    public void initLanguageTables() {
        Logger.logDebug(logTag, "initAppData start ");

        HubPrefs.lanGroupNames = getResources().getStringArray(R.array.lan_groups);

        // Groups with several variants (ar, de, en, es, fr, pt, ta, zh) come from string arrays.
        // Every other group gets a one-element array built from a single string.
        String[] arLanguages = getResources().getStringArray(R.array.lan_list_ar);

        String bg = getString(R.string.lan_bg);
        String[] bgLanguages = {bg};

        String ca = getString(R.string.lan_ca);
        String[] caLanguages = {ca};

        String cz = getString(R.string.lan_cz);
        String[] czLanguages = {cz};

        String da = getString(R.string.lan_da);
        String[] daLanguages = {da};

        String[] deLanguages = getResources().getStringArray(R.array.lan_list_de);

        String el = getString(R.string.lan_el);
        String[] elLanguages = {el};

        String[] enLanguages = getResources().getStringArray(R.array.lan_list_en);
        String[] esLanguages = getResources().getStringArray(R.array.lan_list_es);

        String fi = getString(R.string.lan_fi);
        String[] fiLanguages = {fi};

        String[] frLanguages = getResources().getStringArray(R.array.lan_list_fr);

        String he = getString(R.string.lan_he);
        String[] heLanguages = {he};

        String hi = getString(R.string.lan_hi);
        String[] hiLanguages = {hi};

        String hr = getString(R.string.lan_hr);
        String[] hrLanguages = {hr};

        String hu = getString(R.string.lan_hu);
        String[] huLanguages = {hu};

        String id = getString(R.string.lan_id);
        String[] idLanguages = {id};

        String it = getString(R.string.lan_it);
        String[] itLanguages = {it};

        String ja = getString(R.string.lan_ja);
        String[] jaLanguages = {ja};

        String ko = getString(R.string.lan_ko);
        String[] koLanguages = {ko};

        String my = getString(R.string.lan_my);
        String[] myLanguages = {my};

        String nb = getString(R.string.lan_nb);
        String[] nbLanguages = {nb};

        String nl = getString(R.string.lan_nl);
        String[] nlLanguages = {nl};

        String ph = getString(R.string.lan_ph);
        String[] phLanguages = {ph};

        String pl = getString(R.string.lan_pl);
        String[] plLanguages = {pl};

        String[] ptLanguages = getResources().getStringArray(R.array.lan_list_pt);

        String ro = getString(R.string.lan_ro);
        String[] roLanguages = {ro};

        String ru = getString(R.string.lan_ru);
        String[] ruLanguages = {ru};

        String sk = getString(R.string.lan_sk);
        String[] skLanguages = {sk};

        String sl = getString(R.string.lan_sl);
        String[] slLanguages = {sl};

        String sv = getString(R.string.lan_sv);
        String[] svLanguages = {sv};

        String[] taLanguages = getResources().getStringArray(R.array.lan_list_ta);

        String te = getString(R.string.lan_te_in);
        String[] teLanguages = {te};

        String th = getString(R.string.lan_th);
        String[] thLanguages = {th};

        String tr = getString(R.string.lan_tr);
        String[] trLanguages = {tr};

        String uk = getString(R.string.lan_uk);
        String[] ukLanguages = {uk};

        String vi = getString(R.string.lan_vi);
        String[] viLanguages = {vi};

        String[] zhLanguages = getResources().getStringArray(R.array.lan_list_zh);

        // Indices 0 to 36 are filled by position, so lanGroupNames must have exactly 37 entries. Fewer
        // throws at these assignments, and more leaves null lists that fail in the copy loop
        // below.
        List[] allLanguageLists = new List[HubPrefs.lanGroupNames.length];
        // The order must follow lanGroupNames: ja first, zh last, with Tamil (taLanguages) at 30 and
        // Thai (thLanguages) at 32.
        allLanguageLists[0] = createLanguageList(jaLanguages);
        allLanguageLists[1] = createLanguageList(arLanguages);
        allLanguageLists[2] = createLanguageList(bgLanguages);
        allLanguageLists[3] = createLanguageList(caLanguages);
        allLanguageLists[4] = createLanguageList(czLanguages);
        allLanguageLists[5] = createLanguageList(daLanguages);
        allLanguageLists[6] = createLanguageList(deLanguages);
        allLanguageLists[7] = createLanguageList(elLanguages);
        allLanguageLists[8] = createLanguageList(enLanguages);
        allLanguageLists[9] = createLanguageList(esLanguages);
        allLanguageLists[10] = createLanguageList(fiLanguages);
        allLanguageLists[11] = createLanguageList(frLanguages);
        allLanguageLists[12] = createLanguageList(heLanguages);
        allLanguageLists[13] = createLanguageList(hiLanguages);
        allLanguageLists[14] = createLanguageList(hrLanguages);
        allLanguageLists[15] = createLanguageList(huLanguages);
        allLanguageLists[16] = createLanguageList(idLanguages);
        allLanguageLists[17] = createLanguageList(itLanguages);
        allLanguageLists[18] = createLanguageList(koLanguages);
        allLanguageLists[19] = createLanguageList(myLanguages);
        allLanguageLists[20] = createLanguageList(nbLanguages);
        allLanguageLists[21] = createLanguageList(nlLanguages);
        allLanguageLists[22] = createLanguageList(phLanguages);
        allLanguageLists[23] = createLanguageList(plLanguages);
        allLanguageLists[24] = createLanguageList(ptLanguages);
        allLanguageLists[25] = createLanguageList(roLanguages);
        allLanguageLists[26] = createLanguageList(ruLanguages);
        allLanguageLists[27] = createLanguageList(skLanguages);
        allLanguageLists[28] = createLanguageList(slLanguages);
        allLanguageLists[29] = createLanguageList(svLanguages);
        allLanguageLists[30] = createLanguageList(taLanguages);
        allLanguageLists[31] = createLanguageList(teLanguages);
        allLanguageLists[32] = createLanguageList(thLanguages);
        allLanguageLists[33] = createLanguageList(trLanguages);
        allLanguageLists[34] = createLanguageList(ukLanguages);
        allLanguageLists[35] = createLanguageList(viLanguages);
        allLanguageLists[36] = createLanguageList(zhLanguages);

        // Each row is sized to its own list. A group whose array is empty gives a zero-length row,
        // not null.
        HubPrefs.lanGroupChoices = new ChoiceItem[HubPrefs.lanGroupNames.length][];
        for (int i = 0; i < allLanguageLists.length; i++) {
            List list = allLanguageLists[i];
            HubPrefs.lanGroupChoices[i] = new ChoiceItem[list.size()];
            for (int j = 0; j < list.size(); j++) {
                // The raw List array holds List<ChoiceItem> values, so this cast always succeeds
                // for lists built by createLanguageList.
                HubPrefs.lanGroupChoices[i][j] = (ChoiceItem) list.get(j);
            }
        }


        Logger.logDebug(logTag, "initAppData end ");
    }


    /**
     * Called by AudioChannelManager.switchChannel on every switch. The receiver's SCO handling
     * reports to whichever switcher was set last.
     */
    public void setChannelSwitcher(ChannelSwitcher channelSwitcher) {
        this.channelSwitcher = channelSwitcher;
    }

    public void setPhoneStateListener(PhoneStateListener phoneStateListener) {
        this.phoneStateListener = phoneStateListener;
    }

    /**
     * Passing null, as BaseFragment.onCreate and channel 3 of switchChannel do, stops headset
     * audio states from being forwarded.
     */
    public void setAudioStateListener(AudioStateListener audioStateListener) {
        this.audioStateListener = audioStateListener;
    }


    /**
     * setChannel receives 1, 2 or 3, with the meanings given above AudioChannelManager.switchChannel.
     */
    public interface ChannelSwitcher {
        void setChannel(int type) throws IOException;

        void resetChannel();
    }

    public interface PhoneStateListener {
        void onCallStateChanged(int state);
    }

    public interface AudioStateListener {
        void onStateChanged(int state);
    }

    public interface TimeTickListener {
        void onTick();
    }

    /**
     * Each display name is mapped to a code through StdLan, and the code to an icon. Null or empty
     * input gives an empty list rather than null, so the copy loop in initLanguageTables can
     * always call size.
     */
    private List<ChoiceItem> createLanguageList(String[] languages) {
        List<ChoiceItem> list = new ArrayList();
        if ((languages != null) && (languages.length > 0)) {
            for (int i = 0; i < languages.length; i++) {
                String language = languages[i];
                String lanCode = StdLan.getLanCode(this.context, language);

                int flag = StdLan.getLanIcon(lanCode);
                list.add(new ChoiceItem(language, lanCode, false, flag));
            }
        }
        return list;
    }


    @Override
    public void releaseResources() {
        super.releaseResources();

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        NaviManager.getInstance().destroyNavi();
        MusicPlayer.getInstance().releasePlayers();
        TtsUtil.getInstance().destroy();


        // The speech utility exists only after the background thread has created it, so it is
        // destroyed only when present.
        if (SpeechUtility.getUtility() != null) {
            SpeechUtility.getUtility().destroy();
        }

    }

}
