/*
 * Drives the voice assistant end to end under Robolectric, on both the hub and tbotb screens. The
 * host hook installs a microphone source and a media length source. Static helpers then act as the
 * user and the system would: opening the assistant, pressing the headset key, speaking, delivering
 * agent results from a separate thread and posting SCO broadcasts. waitFor polls the main looper
 * until each expected effect appears. loudFrames is the state shared between speak and the
 * microphone source, and private static app fields are read through reflection where no accessor
 * exists.
 */
package com.belvorio;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.speech.EventManager;
import com.belvorio.hub.base.ButtonLabels;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.fragment.AIFrag;
import com.belvorio.hub.fragment.TransFrag;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.MusicPlayer;
import com.belvorio.hub.media.UserStorage;
import com.belvorio.hub.media.VoiceRecorder;
import com.belvorio.hub.mvp.model.VoiceCommandPresenter;
import com.belvorio.hub.transport.MqttManager;
import com.belvorio.hub.transport.SpeechTranslator;
import com.belvorio.tbotb.fragment.AIHDFrag;
import com.belvorio.tbotb.fragment.TransHDFrag;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.jetvox.trusonus.R;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice assistant: microphone to the AIUI agent stand-in, and what the app does with its results. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {
    /** Loud 10 ms frames the microphone gives while the test speaks. */
    static volatile int loudFrames;
    /**
     * JUnit builds a new instance for each test, so this captures the locale before the test runs,
     * and release restores it after openTbotbAssistant switches to Locale.CHINA.
     */
    private final Locale locale = Locale.getDefault();

    /**
     * Runs before every test, installing the shadow providers that the recorder and every
     * MediaPlayer consult.
     */
    @Before
    public void host() {
        // The microphone: a tone while loudFrames lasts, then silence.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // loudFrames > 0 is checked first, so the counter never goes below zero. Each read
                // that finds it positive uses up one frame, whatever the requested size.
                boolean loud = loudFrames > 0 && loudFrames-- > 0;
                // Writes 16-bit little-endian samples, low byte first. The condition i + 1 <
                // offset + size stops before a trailing odd byte, which is left as it was.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    // During speech the amplitude peaks at 8000 with the phase taken from the byte
                    // index; otherwise the sample is 0.
                    short s = loud ? (short) (8000 * Math.sin(i / 4.0)) : 0;
                    data[i] = (byte) s;
                    data[i + 1] = (byte) (s >> 8);
                }
                // The full size is reported as read even in silence, so the recorder keeps
                // receiving data.
                return size;
            }
        });
        // The media the stand-ins serve (songs, speech) and the app's own assets play for their length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(StandIn.audioUrls().stream()
                .filter(url -> DataSource.toDataSource(url).equals(source)).mapToInt(StandIn::audioMillis)
                .findFirst().orElse(300), 0));
    }

    @After
    public void release() {
        // Drops the microphone source set in host, so no later test's recorder reads from it by
        // accident.
        ShadowAudioRecord.clearSource();
        // Locale.setDefault is JVM-wide, so without this a later test would start on the Chinese
        // locale.
        Locale.setDefault(locale);
    }

    /** Hub main screen, then TransFrag's AI button, as the user opens the assistant. */
    static AIFrag openHubAssistant() throws Exception {
        FragmentActivity main = (FragmentActivity) Launch.start();
        // idle lets the click's fragment transaction run on the paused main looper before the
        // container is read.
        main.findViewById(R.id.img_ai).performClick();
        idle(100);
        Fragment frag = main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(frag instanceof AIFrag);
        return (AIFrag) frag;
    }

    /** The headset's assistant key (-21), then speech into the microphone until the recorder took it. */
    static void speak() {
        EventBus.getDefault().post(new ActionEvent(-21));
        // Gives the microphone source 50 loud reads, after which it returns silence.
        loudFrames = 50;
        // Lets the key handling start recording on the main looper.
        idle(600);
        // The recorder writes from its own thread, so this polls until more than 40 audio writes
        // reached the agent.
        waitFor(() -> audioFrames() > 40);
    }

    /** Microphone frames written to the agent (message 2). */
    static long audioFrames() {
        // Counts every message 2 that carries data in AIUIAgent.current()'s log, silent frames
        // included.
        return AIUIAgent.current().messages().stream().filter(m -> m.msgType == 2 && m.data != null).count();
    }

    /** The agent's understanding result (event 1) for an intent, delivered from the SDK's thread. */
    static void understand(String intent) throws InterruptedException {
        Bundle data = new Bundle();
        // The intent JSON is wrapped as {"intent": ...} and stored under key "0", the same cnt_id
        // that the event's info string names.
        data.putByteArray("0", ("{\"intent\":" + intent + "}").getBytes(StandardCharsets.UTF_8));
        AIUIEvent event = new AIUIEvent(1, 0, "{\"data\":[{\"params\":{\"sub\":\"nlp\"},\"content\":[{\"cnt_id\":\"0\"}]}]}", data);
        // Delivered from a fresh thread rather than the main looper, as the SDK does. join waits
        // up to 5 s for the listener to return, then idle runs whatever it posted to the main
        // thread.
        Thread sdk = new Thread(() -> AIUIAgent.current().deliver(event));
        sdk.start();
        sdk.join(5000);
        idle(100);
    }

    /** The headset's SCO audio link comes up, as the system reports it after startBluetoothSco. */
    static void scoConnected() {
        Application app = RuntimeEnvironment.getApplication();
        // Sent as a system broadcast; the idle that follows delivers it to registered receivers.
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        idle(100);
    }

    static void idle(long ms) {
        // Advances the paused main looper by ms of virtual time, running every task that falls due
        // in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void waitFor(BooleanSupplier condition) {
        // Runs up to 200 rounds of 50 ms looper time plus 25 ms real sleep, giving background
        // threads about 5 s of real time. The final assert fails if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The device is bound and signed in to the translation service, as ValidateService does on connection. */
    static void signIn() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The latch is released only after authenticate succeeds and the audio upload is prepared.
        // onError leaves it untouched, so the await fails after 10 s.
        SpeechTranslator.getInstance().authenticate("a1b2c3d4e5f6", new UserStorage.ResultCallback() {
            @Override
            public void onSuccess(String msg) {
                SpeechTranslator.getInstance().prepareAudioUpload();
                done.countDown();
            }

            @Override
            public void onError(String error) {
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // MqttManager's static client has no accessor, so it is read by reflection, and signIn
        // returns only once that client exists and is connected.
        Field client = MqttManager.class.getDeclaredField("client");
        client.setAccessible(true);
        waitFor(() -> {
            try {
                Object c = client.get(null);
                return c != null && ((MqttClient) c).isConnected();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Waits until the app had the text synthesised and plays the audio the stand-in made of it. */
    static void assertSpoken(String text) throws Exception {
        waitFor(() -> {
            // The last request StandIn saw must be a SpeechSynthesis request whose UTF-8 body
            // equals the text exactly.
            StandIn.Seen r = StandIn.lastRequest;
            return r != null && "SpeechSynthesis".equals(r.headers.getFirst("Picotrans-Request-Name"))
                    && text.equals(new String(r.body, StandardCharsets.UTF_8));
        });
        // The audio URL is built from that request's ID header, so only audio for this synthesis
        // matches.
        String url = "http://translate.example:8080/audio/tts-"
                + StandIn.lastRequest.headers.getFirst("Picotrans-Request-ID") + ".wav";
        // MusicPlayer's static assetPlayer is the player that must end up with that URL as its
        // data source.
        Field field = MusicPlayer.class.getDeclaredField("assetPlayer");
        field.setAccessible(true);
        waitFor(() -> {
            try {
                return DataSource.toDataSource(url).equals(shadowOf((MediaPlayer) field.get(null)).getDataSource());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The phone's contacts, as the host's contacts provider serves them: id, name, numbers. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row holds the id, the display name, then one or more phone numbers from index 2
         * onwards.
         */
        static final Object[][] PEOPLE = {{7, "王小明", "13800000001", "13800000002"}, {8, "李雷", "13900000003"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A path starting with /data/phones asks for numbers; any other path lists every
            // contact with HAS_PHONE_NUMBER set to 1.
            boolean phones = uri.getPath().startsWith("/data/phones");
            MatrixCursor cursor = new MatrixCursor(phones ? new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (Object[] person : PEOPLE) {
                if (!phones) {
                    cursor.addRow(new Object[]{person[0], person[1], 1});
                } else if (selection.matches(".*= *" + person[0])) {
                    for (int i = 2; i < person.length; i++) {
                        cursor.addRow(new Object[]{person[i]});
                    }
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The activity the app started last with this action (calls go out from the app context). */
    static Intent started(String action) {
        Intent intent;
        Intent found = null;
        // Drains the application's whole queue of started activities, keeping the last one with
        // the action. Each call therefore empties the queue, and the result is null if no intent
        // matched.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /** The tbotb build's main screen on a Chinese system, as its splash opens it (push-to-talk off). */
    static AIHDFrag openTbotbAssistant() throws Exception {
        Launch.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // Push-to-talk and the locale are set before the activity is built, so its setup already
        // sees them.
        HubPrefs.getInstance().setPtt(app, false);
        Locale.setDefault(Locale.CHINA);
        FragmentActivity main = Robolectric.buildActivity(com.belvorio.tbotb.activity.MainActivity.class).setup().get();
        // One second of looper time lets the start-up path place AIHDFrag in fr_container.
        idle(1000);
        Fragment frag = main.getSupportFragmentManager().findFragmentById(R.id.fr_container);
        assertTrue(frag instanceof AIHDFrag);
        return (AIHDFrag) frag;
    }

    @Test
    public void hubSpeechReachesAgentAndMusicPlays() throws Exception {
        AIFrag frag = openHubAssistant();
        speak();
        understand("{\"text\":\"播放林乔的歌\",\"service\":\"musicX\",\"answer\":{\"text\":\"好的\"},"
                + "\"semantic\":[{\"intent\":\"PLAY\",\"slots\":[{\"name\":\"artist\",\"value\":\"Lin Qiao\"}]}]}");
        TextView song = frag.getView().findViewById(R.id.tv_song);
        // Waits for the presenter to pick a song option; the SCO broadcast is posted only after
        // that.
        waitFor(() -> VoiceCommandPresenter.getCurrentOption() != null);
        scoConnected();
        waitFor(() -> song.getText().length() > 0);
        // Either title may come first, so both are accepted.
        assertTrue(song.getText().toString().matches("Morning Tide|Blue Tram"));
        // an artist whose name holds '&' is searched for whole
        understand("{\"text\":\"播放Ada & Bo的歌\",\"service\":\"musicX\",\"answer\":{\"text\":\"好的\"},"
                + "\"semantic\":[{\"intent\":\"PLAY\",\"slots\":[{\"name\":\"artist\",\"value\":\"Ada & Bo\"}]}]}");
        // The option from the first request is still set, so the second one is awaited by its
        // name.
        waitFor(() -> VoiceCommandPresenter.getCurrentOption() != null
                && "Lanterns".equals(VoiceCommandPresenter.getCurrentOption().getName()));
        scoConnected();
        waitFor(() -> song.getText().toString().equals("Lanterns"));
    }

    /** A microphone another app holds: the recorder does not initialise. */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            // A positive minimum buffer size lets AudioRecord be constructed; getState then
            // reports it uninitialised.
            return 1280;
        }

        @Implementation
        protected int getState() {
            return AudioRecord.STATE_UNINITIALIZED;
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void hubBusyMicrophoneEndsListening() throws Exception {
        openHubAssistant();
        EventBus.getDefault().post(new ActionEvent(-21));
        idle(600);
        // Message 3 ends the agent's audio, and its arrival shows the app stopped listening after
        // the recorder failed.
        waitFor(() -> AIUIAgent.current().messages().stream().anyMatch(m -> m.msgType == 3));
    }

    @Test
    public void recorderStoppedRightAfterStartRecordsNothing() throws Exception {
        // A one-element array so the anonymous callback can count.
        int[] frames = {0};
        VoiceRecorder recorder = new VoiceRecorder(new VoiceRecorder.RecordCallback() {
            @Override
            public void onAudio(byte[] buffer, int size, int volume) {
                frames[0]++;
            }
        });
        loudFrames = 100;
        recorder.start();
        // Stopping right after start, then waiting 500 ms, must produce no onAudio call even with
        // 100 loud frames queued; the second stop must not throw.
        recorder.stop();
        Thread.sleep(500);
        recorder.stop();
        assertEquals(0, frames[0]);
    }

    @Test
    public void hubPhoneRequestOffersContactAndDials() throws Exception {
        // Registers Contacts under the contacts authority before the app queries it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AIFrag frag = openHubAssistant();
        understand("{\"text\":\"打电话给王小明\",\"service\":\"telephone\",\"answer\":{\"text\":\"好的\"},"
                + "\"semantic\":[{\"intent\":\"DIAL\",\"slots\":[{\"name\":\"name\",\"value\":\"王小明\"}]}]}");
        RecyclerView list = frag.getView().findViewById(R.id.rv_list);
        // Two rows, one for each number of the matching contact.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        idle(100);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The second number was tapped first, so the call must go to it.
        list.getChildAt(0).performClick(); // a second tap before the list is laid out again is dropped
        idle(100);
        assertEquals("tel:13800000002", started(Intent.ACTION_CALL).getData().toString());
    }

    @Test
    public void hubAnswersAreSpokenAndUnknownServiceApologises() throws Exception {
        AIFrag frag = openHubAssistant();
        // The spoken answer depends on the translation service being signed in.
        signIn();
        // The answer starts with a bracketed tag, which must be stripped from both the synthesised
        // text and tv_response.
        understand("{\"text\":\"一加一等于几\",\"service\":\"AIUI.calc\",\"answer\":{\"text\":\"[k3]等于二\"}}");
        assertSpoken("等于二");
        assertEquals("等于二", ((TextView) frag.getView().findViewById(R.id.tv_response)).getText().toString());
        // A service the app does not handle, with an empty answer.
        understand("{\"text\":\"帮我订机票\",\"service\":\"flight\",\"answer\":{\"text\":\"\"}}");
        // The app must send message 21 to the agent and speak its fixed reply.
        assertTrue(AIUIAgent.current().messages().stream().anyMatch(m -> m.msgType == 21));
        assertSpoken("非常抱歉，我不清楚");
    }

    @Test
    public void tbotbSpeechMusicAndCardButtons() throws Exception {
        AIHDFrag frag = openTbotbAssistant();
        View view = frag.getView();
        speak();
        // Without push-to-talk, silence ends the utterance: the app stops writing to the agent (message 3).
        waitFor(() -> AIUIAgent.current().messages().stream().anyMatch(m -> m.msgType == 3));
        understand("{\"text\":\"播放林乔的歌\",\"service\":\"musicX\",\"answer\":{\"text\":\"好的\"},"
                + "\"semantic\":[{\"intent\":\"PLAY\",\"slots\":[{\"name\":\"artist\",\"value\":\"Lin Qiao\"}]}]}");
        waitFor(() -> VoiceCommandPresenter.getCurrentOption() != null);
        scoConnected();
        TextView song = view.findViewById(R.id.tv_song_name);
        waitFor(() -> song.getText().length() > 0);
        String first = song.getText().toString();
        assertTrue(first.matches("Morning Tide|Blue Tram"));
        // The command card is visible once the request is shown.
        assertEquals(View.VISIBLE, view.findViewById(R.id.cv_user_cmd).getVisibility());
        // The player card's "next", its "previous" (img_next), the command card's cancel (img_back), the
        // player card's close (img_fav).
        view.findViewById(R.id.img_play_next).performClick();
        // Each track change waits for the SCO link again before the title is checked.
        scoConnected();
        waitFor(() -> MusicPlayer.getInstance().getPlayIndex() == 1);
        // One second of looper time separates the two card clicks.
        idle(1000);
        view.findViewById(R.id.img_next).performClick();
        scoConnected();
        // Going back restores the first title and play index 0.
        waitFor(() -> first.equals(song.getText().toString()) && MusicPlayer.getInstance().getPlayIndex() == 0);
        view.findViewById(R.id.img_back).performClick();
        // Cancelling hides the command card at once, without idling the looper.
        assertEquals(View.GONE, view.findViewById(R.id.cv_user_cmd).getVisibility());
        idle(100);
        view.findViewById(R.id.img_fav).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.cv_play_module).getVisibility());
        // Closing the player card hides it and resets the play index to -1.
        assertEquals(-1, MusicPlayer.getInstance().getPlayIndex());
        // ButterKnife takes clicks again only once the looper ran, and a later test clicks too
        idle(100);
    }

    @Test
    public void tbotbWakeWordReachesItsAction() throws Exception {
        FragmentActivity main = openTbotbAssistant().getActivity();
        // The wake-word switch of the settings screen.
        HubPrefs.getInstance().setWakeup(RuntimeEnvironment.getApplication(), true);
        // The wake word is ButtonLabels.translateCommand; the delivery must report true, and after
        // idling, fr_container must hold TransHDFrag.
        assertTrue(EventManager.deliver("wp.data", "{\"errorCode\":0,\"word\":\"" + ButtonLabels.translateCommand + "\"}"));
        idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fr_container) instanceof TransHDFrag);
    }

    @Test
    public void hubAnswerArrivingAsTheAssistantClosesIsDropped() throws Exception {
        FragmentActivity main = openHubAssistant().getActivity();
        main.findViewById(R.id.bt_transcribe).performClick(); // the answer's update runs after the switch
        // This answer arrives after the switch to TransFrag and must not bring the assistant back.
        understand("{\"text\":\"一加一等于几\",\"service\":\"AIUI.calc\",\"answer\":{\"text\":\"等于二\"}}");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof TransFrag);
    }

    @Test
    public void hubMusicQueueKeepsSongsWhoseDetailsComeLast() throws Exception {
        openHubAssistant();
        // Makes the details of song 7001 arrive last; the finally block resets it so later tests
        // get the default order.
        StandIn.lateSong = "7001";
        try {
            understand("{\"text\":\"播放林乔的歌\",\"service\":\"musicX\",\"answer\":{\"text\":\"好的\"},"
                    + "\"semantic\":[{\"intent\":\"PLAY\",\"slots\":[{\"name\":\"artist\",\"value\":\"Lin Qiao\"}]}]}");
            waitFor(() -> VoiceCommandPresenter.getCurrentOption() != null);
        } finally {
            StandIn.lateSong = null;
        }
        // searchResults is private and static, so it is read through reflection; both songs must
        // still be queued.
        Field queue = VoiceCommandPresenter.class.getDeclaredField("searchResults");
        queue.setAccessible(true);
        assertEquals(2, ((java.util.List<?>) queue.get(null)).size());
    }
}
