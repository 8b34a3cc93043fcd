/*
 * Exercises voice notes on the hub: dictation from a simulated microphone and headset key events,
 * then editing, favouring, listing in VWListActivity and in the main screen's list fragment,
 * paging and deletion. Tests work through real views plus reflection into singletons:
 * BtConnectionManager's adapter, MqttManager's client and MainActivity's presenter. Background
 * work is awaited by polling while the main looper runs. note writes notes straight to the
 * database, and deleteFirst drives the edit, tick, delete and confirm steps shared by both lists.
 */
package com.belvorio;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvorio.common.util.BleService;
import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.hub.activity.LanChooseActivity;
import com.belvorio.hub.activity.MainActivity;
import com.belvorio.hub.activity.VWListActivity;
import com.belvorio.hub.bean.Note;
import com.belvorio.hub.bean.event.ActionEvent;
import com.belvorio.hub.fragment.VoiceWriteFrag;
import com.belvorio.hub.fragment.VoiceWriteListFrag;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.transport.MqttManager;
import com.belvorio.hub.transport.SpeechTranslator;
import com.jetvox.trusonus.R;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import database.core.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /** Bytes the microphone has given: 1 s of loud tone (32000 bytes of 16 kHz s16le), then quiet. */
    private static final AtomicInteger spoken = new AtomicInteger();

    /**
     * ShadowAudioRecord's source provider is static and would otherwise feed later tests.
     */
    @After
    public void quiet() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void dictatedNoteIsEditedFavouredListedReopenedAndDeleted() throws Exception {
        MainActivity main = connectedMainScreen();
        feedMicrophone();
        main.findViewById(R.id.bt_vw).performClick();
        idle();
        // bt_vw puts the dictation editor into fl_container.
        VoiceWriteFrag editor = (VoiceWriteFrag) current(main);

        // The first key press starts dictation. The expected text is built from the lowercased
        // note language and the 1.0 s of tone fed, formatted under Locale.ROOT so the decimal
        // separator is a dot in any default locale.
        headsetKey(main);
        String lan = HubPrefs.getInstance().getVwLan(main).toLowerCase();
        String said = String.format(Locale.ROOT, "[%s speech %.2f s]", lan, 1.0);
        // Waits until exactly one note holds the dictated text; the second key press comes only
        // after that.
        Note note = await(() -> saved(said));
        headsetKey(main);

        EditText text = editor.getView().findViewById(R.id.edt_record);
        text.append(" typed");
        String edited = text.getText().toString();
        // Comparing after removing the suffix and trimming allows for whitespace around the
        // dictated text.
        assertEquals(said, edited.replace(" typed", "").trim());
        // Typing alone must lead to the edited text being saved.
        note = await(() -> saved(edited));
        editor.getView().findViewById(R.id.cb_favor).performClick();
        assertTrue(Note.getAll().get(0).isFavor());

        VWListActivity list = openList(main);
        RecyclerView rows = list.findViewById(R.id.rv_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        idle();
        // Tapping a row finishes the list activity and shows a new editor fragment holding that
        // note's text.
        assertTrue(list.isFinishing());
        VoiceWriteFrag reopened = (VoiceWriteFrag) current(main);
        assertTrue(reopened != editor);
        assertEquals(edited, ((EditText) reopened.getView().findViewById(R.id.edt_record)).getText().toString());

        // The test writes the note's text file itself so the delete can be checked to remove it.
        File file = textFile(note);
        list = openList(main);
        rows = list.findViewById(R.id.rv_list);
        deleteFirst(list, rows);
        assertEquals(0, Note.getAllCount());
        assertFalse(file.exists());
        TextView none = list.findViewById(R.id.tv_no_note);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(main.getString(R.string.no_voice_note), none.getText().toString());
    }

    @Test
    public void listFragmentShowsFavouriteFirstDeletesAndOpensANote() throws Exception {
        MainActivity main = (MainActivity) Launch.start();
        // createTime is now minus age, so plain is newer (1000 ms) than favoured (2000 ms).
        Note plain = note("plain", false, 1000L);
        Note favoured = note("favoured", true, 2000L);
        File file = textFile(plain);

        VoiceWriteListFrag frag = listFragment(main);
        RecyclerView rows = frag.getView().findViewById(R.id.rv_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, star(rows, 0).getVisibility());
        // Yet row 0 carries the visible star, so favourites come before newer notes.
        assertEquals(View.GONE, star(rows, 1).getVisibility());

        // Ticks row 1, the plain note, so its file goes and only the favoured note remains.
        deleteFirst(frag.getView(), rows, 1);
        assertEquals(1, Note.getAllCount());
        assertFalse(file.exists());
        assertEquals("favoured", Note.getAll().get(0).getContent());

        // Leaves edit mode so the next row tap opens the note instead of ticking it.
        frag.getView().findViewById(R.id.tv_cancel).performClick();
        idle();
        rows.getChildAt(0).performClick();
        idle();
        VoiceWriteFrag editor = (VoiceWriteFrag) current(main);
        assertEquals("favoured", ((EditText) editor.getView().findViewById(R.id.edt_record)).getText().toString());
        // The editor receives the Note as serializable argument dt_choose_one; createTime
        // identifies which one.
        assertEquals(favoured.getCreateTime(), ((Note) editor.getArguments().getSerializable("dt_choose_one")).getCreateTime());
    }

    @Test
    public void languageLabelOpensChooserTheChoiceComesBackAndCopyCopies() throws Exception {
        MainActivity main = (MainActivity) Launch.start();
        main.findViewById(R.id.bt_vw).performClick();
        idle();
        View editor = current(main).getView();
        editor.findViewById(R.id.tv_lan).performClick();
        idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(LanChooseActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals("lantype_vw", chooser.getStringExtra("dt_lan_type"));
        HubPrefs.getInstance().setVwLan(main, "ja-JP"); // as the chooser's row does
        idle();
        // The label follows the preference once the looper has run.
        assertEquals(main.getString(R.string.lan_ja), ((TextView) editor.findViewById(R.id.tv_lan)).getText().toString());

        ((EditText) editor.findViewById(R.id.edt_record)).setText("to copy");
        // btn_save copies the text to the clipboard, and the note is saved as well.
        editor.findViewById(R.id.btn_save).performClick();
        idle();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals("to copy", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        await(() -> saved("to copy"));
    }

    @Test
    public void listsShowTenNotesThenTheRestWhenScrolledToTheEnd() throws Exception {
        MainActivity main = (MainActivity) Launch.start();
        // Note i is 12000 - 1000*i ms old, so note 0 is the oldest and note 11 the newest.
        for (int i = 0; i < 12; i++) note("note " + i, false, 12000L - i * 1000L);
        RecyclerView inActivity = openList(main).findViewById(R.id.rv_list);
        // Both lists must show a first page of 10 and load the remaining 2 once scrolled to
        // position 9.
        for (RecyclerView rows : new RecyclerView[]{inActivity, listFragment(main).getView().findViewById(R.id.rv_list)}) {
            assertEquals(10, rows.getAdapter().getItemCount());
            rows.smoothScrollToPosition(9);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(12, rows.getAdapter().getItemCount());
        }
    }

    @Test
    public void scrollingToTheEndAfterADeleteAppendsOnlyTheRowsNotShown() throws Exception {
        MainActivity main = (MainActivity) Launch.start();
        for (int list = 0; list < 2; list++) {
            // Starts at the current count: the first pass leaves 10 notes, so the second pass adds
            // notes 10 and 11 to get back to 12.
            for (int i = Note.getAllCount(); i < 12; i++) note("note " + list + "." + i, false, 12000L - i * 1000L);
            View screen = list == 0 ? openList(main).getWindow().getDecorView() : listFragment(main).getView();
            RecyclerView rows = screen.findViewById(R.id.rv_list);
            assertEquals(10, rows.getAdapter().getItemCount());
            // Removing rows 0 and 1 leaves 10 notes with 8 shown. Scrolling must append only the 2
            // not yet shown, so the adapter ends at 10 with no duplicates.
            deleteFirst(screen, rows, 0, 1);
            rows.smoothScrollToPosition(7);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(10, Note.getAllCount());
            assertEquals(10, rows.getAdapter().getItemCount());
        }
    }

    /** The hub main screen once the bound headset connected and the service accepted it (licence check). */
    private static MainActivity connectedMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(headset).setName("Trusonus");
        shadowOf(headset).setConnected(true);
        // the adapter BtConnectionManager holds: Robolectric keeps that singleton from an earlier test
        Field held = BtConnectionManager.class.getDeclaredField("btAdapter");
        held.setAccessible(true);
        // The adapter is read from the singleton so the enabled state and bonded headset land on
        // the object the app queries.
        BluetoothAdapter adapter = (BluetoothAdapter) held.get(BtConnectionManager.getInstance());
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
        MainActivity main = (MainActivity) Launch.start();
        // The saved device id is the headset's address without colons; hasConnectedTargetDevice
        // must then hold.
        HubPrefs.getInstance().saveDeviceId(app, "001122334455");
        assertTrue(BtConnectionManager.getInstance().hasConnectedTargetDevice());
        // Reports the BLE connection to the presenter. The wait then needs status code 0 and a
        // connected MQTT client, and returns null until both hold.
        device(main).onConnected(true, null);
        Field client = MqttManager.class.getDeclaredField("client");
        client.setAccessible(true);
        await(() -> SpeechTranslator.getStatusCode() == 0 && client.get(MqttManager.getInstance()) != null
                && ((MqttClient) client.get(MqttManager.getInstance())).isConnected() ? true : null);
        return main;
    }

    /** What BleService reports to: the main screen's presenter. */
    private static BleService.BleEventListener device(MainActivity main) throws Exception {
        Field presenter = MainActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        return (BleService.BleEventListener) presenter.get(main);
    }

    /** The headset key, as its BLE notification arrives (last byte 1). */
    private static void headsetKey(MainActivity main) throws Exception {
        // A one-byte notification of value 1 counts as the key press.
        device(main).onNotifyData(new byte[]{1});
        idle();
    }

    /** A microphone that gives 1 s of a loud square wave, then quiet, at the pace of 16 kHz mono s16le. */
    private static void feedMicrophone() {
        // Resets the byte count so each test's tone starts from its first read.
        spoken.set(0);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    // size/32 ms paces reads at 32000 bytes per second: 16000 two-byte samples.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                int at = spoken.getAndAdd(size);
                for (int i = 0; i < size; i += 2) {
                    // Each 32-byte block (16 samples, 1 ms) alternates +8000 and -8000 up to byte
                    // 32000, then the samples are 0. For example, byte 40 falls in block 1 and
                    // gets -8000.
                    short v = at + i < 32000 ? (short) ((at + i) / 32 % 2 == 0 ? 8000 : -8000) : 0;
                    // Little-endian: the low byte goes first.
                    buffer[offset + i] = (byte) v;
                    buffer[offset + i + 1] = (byte) (v >> 8);
                }
                // Always reports the full requested size as read.
                return size;
            }
        });
    }

    private static Note saved(String content) {
        List<Note> notes = Note.getAll();
        // Returns null for a miss so await keeps polling. Anything other than exactly one matching
        // note counts as a miss.
        return notes.size() == 1 && notes.get(0).getContent().trim().equals(content.trim()) ? notes.get(0) : null;
    }

    private static Note note(String content, boolean favour, long age) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String db = app.getDatabasePath("trusonus-info.db").getPath();
        // Waits until DatabaseManager.open(null) reports the app's database path before saving.
        await(() -> DatabaseManager.open(null).getPath().equals(db) ? true : null);
        Note note = new Note();
        note.setCreateTime(System.currentTimeMillis() - age);
        note.setContent(content);
        note.setFavor(favour);
        note.save();
        return note;
    }

    /** A text file where the note keeps its text, as its textPath names. */
    private static File textFile(Note note) throws Exception {
        File file = new File(note.getTextPath());
        // Creates the parent directories before writing, because the note's directory may not
        // exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(note.getContent().getBytes("UTF-8"));
        }
        return file;
    }

    private static VWListActivity openList(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.nav_left);
        // The drawer item starts VWListActivity. Robolectric only records the intent, so the test
        // builds the activity from it.
        drawer.getMenu().performIdentifierAction(R.id.nav_vw_list, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        VWListActivity list = Robolectric.buildActivity(VWListActivity.class, next).setup().get();
        idle();
        return list;
    }

    /** The main screen's notes list, as a "FUNC_TYPE_VW_LIST" switch shows it. */
    private static VoiceWriteListFrag listFragment(MainActivity main) {
        // Posted on the default EventBus; the main screen then shows the list fragment in
        // fl_container.
        ActionEvent showList = new ActionEvent(-33);
        showList.setText("FUNC_TYPE_VW_LIST");
        EventBus.getDefault().post(showList);
        idle();
        return (VoiceWriteListFrag) current(main);
    }

    private static void deleteFirst(Activity list, RecyclerView rows) {
        deleteFirst(list.getWindow().getDecorView(), rows, 0);
    }

    /** Edit, tick the rows at positions, delete, confirm. */
    private static void deleteFirst(View screen, RecyclerView rows, int... positions) {
        screen.findViewById(R.id.tv_edit).performClick();
        idle();
        // Positions index laid-out children, so the rows must be on screen.
        for (int position : positions) rows.getChildAt(position).findViewById(R.id.item_check_check).performClick();
        screen.findViewById(R.id.ll_delete).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the latest dialog performs the delete.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The favourite star of the row at position (card, its row, third view). */
    private static View star(RecyclerView rows, int position) {
        // Tied to the row layout: child 0 of the row, then that view's third child.
        return ((ViewGroup) ((ViewGroup) rows.getChildAt(position)).getChildAt(0)).getChildAt(2);
    }

    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    private static void idle() {
        // Runs 100 ms of looper time for the work posted by a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits (at most 20 s) for what background threads do, running the main looper meanwhile. */
    private static <T> T await(Callable<T> done) throws Exception {
        // A null result means not done; any non-null value ends the wait and is returned.
        long end = System.currentTimeMillis() + 20000;
        T result;
        while ((result = done.call()) == null) {
            // Fails with "timed out" once 20 s of real time have passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the main looper's pending tasks between polls, and real sleep lets background
            // threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result;
    }

    @Test
    public void rowTappedBeforeTheListIsLaidOutAgainIsDropped() throws Exception {
        MainActivity main = (MainActivity) Launch.start();
        note("only", false, 1000L);
        VoiceWriteListFrag frag = listFragment(main);
        RecyclerView rows = frag.getView().findViewById(R.id.rv_list);
        // Entering and leaving edit mode makes the list refresh.
        frag.getView().findViewById(R.id.tv_edit).performClick();
        idle();
        frag.getView().findViewById(R.id.tv_cancel).performClick();
        rows.getChildAt(0).performClick(); // before the refreshed list is laid out
        idle();
        // The same fragment is still in fl_container, so the early tap opened nothing.
        assertTrue(current(main) == frag);
    }
}
