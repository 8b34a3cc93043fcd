/*
 * Drives key-press translation on the hub and tbotb screens against StandIn: a headset is made
 * bonded and connected, the licence and MQTT link are awaited, then each press posts an
 * ActionEvent, a simulated microphone speaks, and the release posts the next lower code. Results
 * appear as rows in two RecyclerViews, their audio plays through MusicPlayer, and languages chosen
 * in the screens' pickers must appear as sourceLanguageCode in the next request. until and idle
 * advance the main looper in small steps while worker threads run in real time, and register each
 * new StandIn audio URL with ShadowMediaPlayer; Te02Test reuses these helpers.
 */
package com.belvorio;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.hub.activity.LanChooseActivity;
import com.belvorio.hub.bean.ChoiceItem;
import com.belvorio.hub.bean.TranslationRecord;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.enums.StdLan;
import com.belvorio.hub.fragment.AIFrag;
import com.belvorio.hub.media.MusicPlayer;
import com.belvorio.hub.service.ValidateService;
import com.belvorio.hub.transport.MqttManager;
import com.belvorio.hub.transport.SpeechTranslator;
import com.jetvox.trusonus.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TranslationTest {

    /** The headset's microphone: 1 s of loud tone per utterance, then silence, a little faster than real time. */
    static volatile int toneLeft, quietBytes;
    /**
     * URLs already registered with ShadowMediaPlayer, so each is added once; connectHeadset clears
     * it so each test registers them again.
     */
    private static final Set<String> media = new HashSet<>();

    static void micFeedsSpeech() {
        // Every AudioRecord read is served here: each read sleeps 2 ms, and toneLeft at the start
        // of the read decides whether the whole buffer is tone or silence.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                sleep(2);
                for (int i = 0; i < len; i += 2) {
                    // The tone is a square wave of 16 samples, 8 at +8000 then 8 at -8000,
                    // restarting with each buffer; each sample is stored low byte first.
                    short s = toneLeft > 0 ? (short) ((i / 2) % 16 < 8 ? 8000 : -8000) : 0;
                    buf[off + i] = (byte) s;
                    buf[off + i + 1] = (byte) (s >> 8);
                }
                // toneLeft can drop below zero: with 100 left and a 640-byte read the whole buffer
                // is tone and toneLeft becomes -540, so later reads count as quiet.
                if (toneLeft > 0) toneLeft -= len; else quietBytes += len;
                return len;
            }
        });
    }

    static void speak() {
        quietBytes = 0;
        // 32000 bytes is the 1 s of tone; results report it as 1.00 s, i.e. 16000 two-byte samples
        // per second.
        toneLeft = 32000;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so lambdas and the audio source can call it.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (registering the stand-in's audio as media first) until the condition holds. */
    static void until(BooleanSupplier condition) {
        // At most 300 rounds of idle(50): 15 s of looper time and at least 3 s of real sleep.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle(long ms) {
        for (String url : StandIn.audioUrls()) {
            if (media.add(url)) {
                // Each clip gets the length StandIn reports, so ShadowMediaPlayer can prepare and
                // play the URL.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(StandIn.audioMillis(url), 0));
            }
        }
        // The short real sleep lets worker threads run between looper steps.
        sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Object field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // get(null) reads static fields only; an instance field would throw here.
        return f.get(null);
    }

    /**
     * Robolectric keeps static state between tests: the EventBus still holds the translation presenters of
     * earlier tests' screens, which were never destroyed (they would answer this test's keys too), and
     * AudioChannelManager still holds the earlier application's AudioManager (SCO on).
     */
    static void leaveEarlierScreens() throws Exception {
        Field scheduler = com.belvorio.hub.base.AudioChannelManager.class.getDeclaredField("instance");
        scheduler.setAccessible(true);
        // Nulling instance drops the AudioChannelManager an earlier test's application left
        // behind.
        scheduler.set(null, null);
        Field f = EventBus.class.getDeclaredField("typesBySubscriber");
        f.setAccessible(true);
        // The keys are copied first because unregister changes the map being walked; startsWith
        // also matches TranslatePresenter's nested classes, whose names extend its own.
        for (Object subscriber : new java.util.ArrayList<>(((java.util.Map<?, ?>) f.get(EventBus.getDefault())).keySet())) {
            if (subscriber.getClass().getName().startsWith("com.belvorio.hub.mvp.model.TranslatePresenter")) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }

    /** A bonded, connected headset whose licence the stand-in server confirms, as on connecting. */
    static void connectHeadset(Application app, String name) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        leaveEarlierScreens();
        media.clear();
        shadowOf(adapter).setEnabled(true);
        // getRemoteDevice on the default adapter ties the shadow settings to the address, so
        // lookups by that address see the same headset.
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(headset).setName(name);
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(headset).setConnected(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(headset)));
        micFeedsSpeech();
    }

    static void validate(Application app) throws Exception {
        assertTrue(BtConnectionManager.getInstance().hasConnectedTargetDevice());
        SpeechTranslator.setStatusCode(-1); // as on a disconnect: an earlier test's licence is not this one's
        // Binding starts ValidateService, and once connected its timer begins the licence check;
        // the waits then hold for status 0 and for MqttManager's static client to exist and be
        // connected, since results arrive over MQTT.
        app.bindService(new Intent(app, ValidateService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName n, IBinder b) {
                ((ValidateService.LocalBinder) b).getService().startTimer();
            }

            @Override
            public void onServiceDisconnected(ComponentName n) {
            }
        }, 0);
        until(() -> SpeechTranslator.getStatusCode() == 0);
        until(() -> {
            try {
                Object client = field(MqttManager.class, "client");
                return client != null && ((org.eclipse.paho.client.mqttv3.MqttClient) client).isConnected();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Once the app asked for SCO, the link comes up as the system reports it. */
    static void scoUp(Application app) {
        // Waits for the app to turn SCO on, then sends the two broadcasts the system sends when
        // the link comes up.
        until(() -> ((AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE)).isBluetoothScoOn());
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
                .putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_CONNECTED));
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        idle(50);
    }

    /** Press, speak 1 s, release after 0.6 s of quiet; returns the request data the service was sent. */
    static String pressSpeakRelease(Application app, int press, boolean firstTime) {
        speak();
        // Press codes are negative; press -21 is released by posting -22.
        EventBus.getDefault().post(new ActionEvent(press));
        idle(50);
        if (firstTime) {
            scoUp(app);
        }
        // 19200 quiet bytes is 0.6 s at 32000 bytes per second.
        until(() -> quietBytes >= 19200);
        sleep(300); // the utterance's MQTT results arrive while the key is still held
        EventBus.getDefault().post(new ActionEvent(press - 1));
        idle(50);
        // The header of the last request StandIn received carries the request data as text, where
        // the tests look for sourceLanguageCode.
        return StandIn.lastRequest.headers.getFirst("Picotrans-Request-Data");
    }

    static List<String> texts(View v, List<String> out) {
        // Depth first in child order, so get(0) is the first non-empty text in the tree.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    static MediaPlayer tapAndGetPlayer(RecyclerView list, int row) throws Exception {
        // The 3 s idle lets pending list updates settle before the tap; assetPlayer is the static
        // MusicPlayer player the tap should have used.
        idle(3000);
        list.getChildAt(row).performClick();
        idle(400);
        return (MediaPlayer) field(MusicPlayer.class, "assetPlayer");
    }

    @Test
    public void keyPressTranslatesFromTheHubScreenAndChosenLanguagesAreSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        connectHeadset(app, "Trusonus");
        Activity main = Launch.start();
        validate(app);
        // Counting first lets the test check the new record by difference, whatever earlier tests
        // stored.
        int stored = TranslationRecord.getAllCount();

        // On the hub screen key -21 speaks the source side: ZH is sent, the source list shows the
        // speech and the destination list the EN translation.
        String data = pressSpeakRelease(app, -21, true);
        String from = StdLan.ZH.getLanCode().toLowerCase(), to = StdLan.EN.getLanCode().toLowerCase();
        assertTrue(data, data.contains("\"sourceLanguageCode\":\"" + from + "\""));
        RecyclerView src = main.findViewById(R.id.rv_list_src), dest = main.findViewById(R.id.rv_list_dest);
        until(() -> src.getChildCount() == 1 && dest.getChildCount() == 1);
        assertEquals("[" + from + " speech 1.00 s]", texts(src, new java.util.ArrayList<>()).get(0));
        assertEquals("[" + to + " translation of 1.00 s]", texts(dest, new java.util.ArrayList<>()).get(0));
        assertEquals(stored + 1, TranslationRecord.getAllCount());

        MediaPlayer player = tapAndGetPlayer(dest, 0);
        List<TranslationRecord> records = TranslationRecord.pagingQuery(0);
        // The newest record ends the first page; its destination URL must be the 1000 ms clip the
        // player was given and started.
        String url = records.get(records.size() - 1).getDestAudio();
        assertTrue(url, StandIn.audioMillis(url) == 1000);
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // a clip that can no longer be opened is not prepared (a real player throws on that)
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new java.io.IOException("gone"));
        // EMULATE makes the shadow react to calls in the wrong state as a real player does; after
        // the second tap the player must stay IDLE, and SILENT restores quiet handling afterwards.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        tapAndGetPlayer(dest, 0);
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);

        main.findViewById(R.id.tv_src).performClick();
        Intent choose = shadowOf(main).getNextStartedActivity();
        assertEquals(LanChooseActivity.class.getName(), choose.getComponent().getClassName());
        LanChooseActivity chooser = Robolectric.buildActivity(LanChooseActivity.class, choose).setup().get();
        // The sleep and idle let the chooser load its list before pick walks it.
        sleep(300);
        idle(300);
        pick(((ExpandableListView) chooser.findViewById(R.id.expListLan)), StdLan.JA.getLanCode());
        chooser.findViewById(R.id.iv_back).performClick();
        assertTrue(chooser.isFinishing());

        data = pressSpeakRelease(app, -21, false);
        assertTrue(data, data.contains("\"sourceLanguageCode\":\"" + StdLan.JA.getLanCode().toLowerCase() + "\""));
        until(() -> dest.getAdapter().getItemCount() == 2);
    }

    @Test
    public void keyPressTranslatesOnTheTbotbScreenAndTheDialogsLanguagesAreSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        connectHeadset(app, "Trusonus");
        Launch.prepare();
        FragmentActivity main = Robolectric.buildActivity(com.belvorio.tbotb.activity.MainActivity.class).setup().get();
        idle(1000);
        validate(app);

        // On the tbotb screen key -23 speaks the destination side: EN is sent as source, the
        // destination list shows the EN speech and the source list the ZH translation.
        String data = pressSpeakRelease(app, -23, true);
        String from = StdLan.ZH.getLanCode().toLowerCase(), to = StdLan.EN.getLanCode().toLowerCase();
        assertTrue(data, data.contains("\"sourceLanguageCode\":\"" + to + "\""));
        RecyclerView src = main.findViewById(R.id.rv_list_src), dest = main.findViewById(R.id.rv_list_dest);
        until(() -> src.getChildCount() == 1 && dest.getChildCount() == 1);
        assertEquals("[" + from + " translation of 1.00 s]", texts(src, new java.util.ArrayList<>()).get(0));
        assertEquals("[" + to + " speech 1.00 s]", texts(dest, new java.util.ArrayList<>()).get(0));
        MediaPlayer player = tapAndGetPlayer(src, 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        main.findViewById(R.id.tv_dest_lan).performClick();
        idle(100);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("chooseLanDialog");
        RecyclerView.Adapter<RecyclerView.ViewHolder> lans = ((RecyclerView) dialog.getView().findViewById(R.id.rv_list_dest)).getAdapter();
        // A row is created and bound straight through the adapter at FR's index in
        // StdLan.values(), which the test takes as the adapter's order; tapping it and confirming
        // must set the destination label to FR's name.
        RecyclerView.ViewHolder row = lans.createViewHolder(dest, 0);
        lans.bindViewHolder(row, java.util.Arrays.asList(StdLan.values()).indexOf(StdLan.FR));
        row.itemView.performClick();
        dialog.getView().findViewById(R.id.confirm_btn).performClick();
        idle(100);
        assertEquals(main.getString(StdLan.FR.getLanName()), ((TextView) main.findViewById(R.id.tv_dest_lan)).getText().toString());

        data = pressSpeakRelease(app, -23, false);
        assertTrue(data, data.contains("\"sourceLanguageCode\":\"" + StdLan.FR.getLanCode().toLowerCase() + "\""));
        until(() -> dest.getAdapter().getItemCount() == 2);
    }

    static void pick(ExpandableListView list, String code) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Object item = adapter.getChild(g, c);
                if (item != null && code.equals(((ChoiceItem) item).getValue())) {
                    // The child view is built and clicked directly, which relies on the adapter
                    // putting the click handler on the view itself; no match ends in an
                    // AssertionError naming the code.
                    adapter.getChildView(g, c, false, null, list).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no " + code);
    }

    @Test
    public void resultShownJustAsTheUserLeavesTranslationIsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        connectHeadset(app, "Trusonus");
        FragmentActivity main = (FragmentActivity) Launch.start();
        validate(app);
        pressSpeakRelease(app, -21, true);
        RecyclerView src = main.findViewById(R.id.rv_list_src);
        until(() -> src.getChildCount() == 1);
        // within the 200 ms before the lists scroll to the new row
        main.findViewById(R.id.img_ai).performClick();
        idle(300);
        // After the 300 ms that cover the delayed scroll, the container must hold the assistant
        // fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof AIFrag);
    }

    @Test
    public void pagingToTheOldestRecordsReturnsOnlyThoseNotLoaded() throws Exception {
        String db = RuntimeEnvironment.getApplication().getDatabasePath("trusonus-info.db").getPath();
        // Waits until the database helper has opened the application's trusonus-info.db before
        // saving.
        until(() -> database.core.DatabaseManager.open(null).getPath().equals(db));
        for (int i = 0; i < 8; i++) new TranslationRecord("said " + i, "", "", 0).save();
        // With 8 saved, skipping 5 leaves 3; with 12, skipping 10 leaves the two oldest, "said 0"
        // first, the newest-last order the first test relies on.
        assertEquals(3, TranslationRecord.pagingQuery(5).size());
        for (int i = 8; i < 12; i++) new TranslationRecord("said " + i, "", "", 0).save();
        List<TranslationRecord> oldest = TranslationRecord.pagingQuery(10);
        assertEquals("said 0", oldest.get(0).getSrcContent());
        assertEquals(2, oldest.size());
    }
}
