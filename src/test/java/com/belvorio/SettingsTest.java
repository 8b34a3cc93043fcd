/*
 * Drives the hub and tbotb settings screens, the help and purchase pages, the foreground services'
 * notifications and the two upload activities under Robolectric, with StandIn answering as the
 * server. The shared helpers (await, click, next, alert, answer) let a test tap a view, run the
 * main looper, follow the activity just started and close the alert it raised, while background
 * threads finish in real time. boundMain and openSettings build the common state: a stored user
 * id, a saved device id and an open SetActivity. TbotbTest reuses click and text.
 */
package com.belvorio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.speech.EventManager;
import com.belvorio.common.util.BleService;
import com.belvorio.common.util.BtConnectionManager;
import com.belvorio.common.util.SppService;
import com.belvorio.hub.activity.HelpActivity;
import com.belvorio.hub.activity.MainActivity;
import com.belvorio.hub.activity.PurchaseActivity;
import com.belvorio.hub.activity.SetActivity;
import com.belvorio.hub.activity.TestActivity;
import com.belvorio.hub.activity.UrlConnActivity;
import com.belvorio.hub.base.AudioChannelManager;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.StoragePaths;
import com.belvorio.hub.media.UserStorage;
import com.belvorio.hub.service.MusicService;
import com.belvorio.tbotb.fragment.TransHDFrag;
import com.jetvox.trusonus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Saved as the device id by boundMain and used as the key in StandIn.bindings(); the hub
     * settings screen shows it on txt_mac as the longer string the first test expects verbatim.
     */
    static final String DEVICE = "aabbccddeeff";

    /** Waits (bounded) for background threads, running the main looper meanwhile. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 200 rounds, each of 25 ms real sleep and 25 ms of main-looper time, so
        // about 5 s of each. The sleep lets worker threads progress, and the idle runs what they
        // posted back. The final assert turns a timeout into a failure rather than a silent pass.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps a view; idling lets ButterKnife's debouncing take clicks again (a static flag: else later tests lose theirs). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the activity the given one opened last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent the shadow recorded, so a second call sees
        // the next one. The target is built from that same intent so its extras reach it, and
        // setup runs it through create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for an alert to show. */
    static Dialog alert() throws InterruptedException {
        // Both checks are needed: a dialog raised earlier can still be the latest one, so the wait
        // holds until the latest is an AlertDialog that is showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Closes the dialog on screen by its positive button and returns its message. */
    static String answer(Dialog dialog) {
        // The message is read before the click, since the positive button dismisses the dialog;
        // the idle afterwards runs the button's handler.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** The hub main screen with a bound device, once the app has stored its user id. */
    static MainActivity boundMain() throws Exception {
        MainActivity main = (MainActivity) Launch.start();
        UserStorage.getInstance().getUserID();
        // The wait makes sure the user id has reached the file at userInfoPath before tests
        // compare it with what the settings screens show.
        await(() -> new File(StoragePaths.userInfoPath).length() > 0);
        HubPrefs.getInstance().saveDeviceId(main, DEVICE);
        return main;
    }

    static SetActivity openSettings(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_left)).getMenu().performIdentifierAction(R.id.nav_set, 0);
        return next(main, SetActivity.class);
    }

    @Test
    public void hubSettingsShowDeviceAndUnbindThroughService() throws Exception {
        MainActivity main = boundMain();
        String user = UserStorage.getInstance().getUserID();
        // Registering DEVICE under this user's id in StandIn.bindings() makes the server report
        // this user as the owner, so the screen shows bound.
        StandIn.bindings().put(DEVICE, user);
        SetActivity set = openSettings(main);
        assertEquals("D6CE01D2E191F83C4396EE41EED4E076DDEEFF", text(set, R.id.txt_mac));
        assertEquals(user, text(set, R.id.txt_user_id));
        assertEquals(set.getString(R.string.bound), text(set, R.id.txt_bind_state));
        click(set, R.id.rb_sim2);
        // The SIM choice is saved at once and read back from HubPrefs as 2.
        assertEquals(2, HubPrefs.getInstance().getDefaultSim(set));
        click(set, R.id.cb_mode2);
        // Changing mode first shows a prompt; answer confirms it and returns its text, after which
        // only mode 2 must be checked.
        assertEquals(set.getString(R.string.switch_mode_prompt), answer(ShadowDialog.getLatestDialog()));
        assertTrue(((CheckBox) set.findViewById(R.id.cb_mode2)).isChecked());
        assertFalse(((CheckBox) set.findViewById(R.id.cb_mode1)).isChecked());
        // SCO still flagged on when the headset has already dropped its audio link: the switch is still made
        ((AudioManager) ReflectionHelpers.getStaticField(AudioChannelManager.class, "audioManager")).setBluetoothScoOn(true);
        set.sendBroadcast(new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
                .putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED));
        click(set, R.id.cb_mode3);
        answer(ShadowDialog.getLatestDialog());
        assertTrue(((CheckBox) set.findViewById(R.id.cb_mode3)).isChecked());

        // Unbinding asks for confirmation and then runs off the main thread, hence the waits on
        // the label and on the cleared device id; DEVICE leaving StandIn's map shows the request
        // reached the server.
        click(set, R.id.rl_unbind);
        assertEquals(set.getString(R.string.confirm_unbind), answer(ShadowDialog.getLatestDialog()));
        await(() -> text(set, R.id.txt_bind_state).equals(set.getString(R.string.not_bound)));
        assertEquals(View.GONE, set.findViewById(R.id.rl_unbind).getVisibility());
        assertFalse(StandIn.bindings().containsKey(DEVICE));
        await(() -> HubPrefs.getInstance().getDeviceId(set).isEmpty());
    }

    @Test
    public void hubUnbindErrorsShowNetworkAndNotYourDevice() throws Exception {
        MainActivity main = boundMain();
        SetActivity set = openSettings(main);
        // With StandIn stopped and the proxy properties pointing HTTP elsewhere, the unbind
        // request cannot reach a server, so the screen must show the network error and stay bound.
        // The finally block restarts StandIn even when the assertion fails, so the second half has
        // a server.
        StandIn.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        try {
            click(set, R.id.rl_unbind);
            answer(ShadowDialog.getLatestDialog());
            assertEquals(set.getString(R.string.unbind_failed_net), answer(alert()));
        } finally {
            StandIn.start();
        }
        assertEquals(set.getString(R.string.bound), text(set, R.id.txt_bind_state));

        // With the device bound to another user, the attempt shows not_your_device and the screen
        // turns to not bound, while the server's binding for DEVICE stays as it was.
        StandIn.bindings().put(DEVICE, "another-user");
        click(set, R.id.rl_unbind);
        answer(ShadowDialog.getLatestDialog());
        assertEquals(set.getString(R.string.not_your_device), answer(alert()));
        assertEquals(set.getString(R.string.not_bound), text(set, R.id.txt_bind_state));
        assertEquals("another-user", StandIn.bindings().get(DEVICE));
    }

    @Test
    public void helpPageAndBack() throws Exception {
        MainActivity main = (MainActivity) Launch.start();
        ((NavigationView) main.findViewById(R.id.nav_left)).getMenu().performIdentifierAction(R.id.nav_help, 0);
        HelpActivity help = next(main, HelpActivity.class);
        // The help text is found by position: the second child of the layout that holds tv_back.
        ViewGroup page = (ViewGroup) help.findViewById(R.id.tv_back).getParent();
        assertTrue(((TextView) page.getChildAt(1)).getText().toString().startsWith("Pair and bind your headset"));
        click(help, R.id.tv_back);
        assertTrue(help.isFinishing());
    }

    @Test
    public void tbotbSettingsWakeupAndPurchase() throws Exception {
        Launch.prepare();
        com.belvorio.tbotb.activity.MainActivity main =
                Robolectric.buildActivity(com.belvorio.tbotb.activity.MainActivity.class).setup().get();
        // In the default locale tbotb opens on the translation fragment in landscape; TbotbTest
        // shows the zh locale opening on the assistant in portrait.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fr_container) instanceof TransHDFrag);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        click(main, R.id.btn_settings);
        com.belvorio.tbotb.activity.SetActivity set = next(main, com.belvorio.tbotb.activity.SetActivity.class);
        // The settings screen shows the same id UserStorage holds, and hides unbind because
        // nothing is bound in this test.
        assertEquals(UserStorage.getInstance().getUserID(), text(set, R.id.tv_user_id));
        assertEquals(View.GONE, set.findViewById(R.id.btn_unbind).getVisibility());

        // deliver's result follows the wakeup setting: false after the first tap turns it off,
        // true after the second turns it back on.
        click(set, R.id.tb_voice_wakeup);
        assertFalse(HubPrefs.getInstance().isWakeup(set));
        assertFalse(EventManager.deliver("wp.data", "{\"errorCode\":0,\"word\":\"x\"}"));
        click(set, R.id.tb_voice_wakeup);
        assertTrue(HubPrefs.getInstance().isWakeup(set));
        assertTrue(EventManager.deliver("wp.data", "{\"errorCode\":0,\"word\":\"x\"}"));

        click(set, R.id.btn_purchase);
        PurchaseActivity purchase = next(set, PurchaseActivity.class);
        // isShown needs the view and every ancestor to be visible, so both payment options must
        // really be on screen.
        assertTrue(purchase.findViewById(R.id.rb_pay_alipay).isShown() && purchase.findViewById(R.id.rb_pay_google).isShown());
        click(purchase, R.id.img_back);
        assertTrue(purchase.isFinishing());
    }

    @Test
    public void serviceNotificationsOpenMainScreenAndCloseBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        // SppService is started for a bonded, connected te02 headset (the adapter the manager holds)
        BluetoothAdapter adapter = ReflectionHelpers.getField(BtConnectionManager.getInstance(), "btAdapter");
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(headset).setName("D\u2019gettie\u3000TE-02");
        shadowOf(headset).setConnected(true);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
        // Each service is started in turn and must post a foreground notification whose tap intent
        // opens the hub MainActivity.
        for (Class<? extends Service> type : Arrays.asList(BleService.class, SppService.class, MusicService.class)) {
            ServiceController<? extends Service> service = Robolectric.buildService(type).create().startCommand(0, 1);
            Notification notification = shadowOf(service.get()).getLastForegroundNotification();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
            // destroyed first: its close_service receiver would end the process
            service.destroy();
            // MusicService's notification is not checked for a close button; for the other two,
            // the notification's RemoteViews are inflated against the application and btn_close
            // tapped, and the last broadcast sent must carry the close_service action.
            if (type != MusicService.class) {
                notification.contentView.apply(app, null).findViewById(R.id.btn_close).performClick();
                List<Intent> sent = shadowOf(app).getBroadcastIntents();
                assertEquals("close_service", sent.get(sent.size() - 1).getAction());
            }
        }
    }

    @Test
    public void testUploadsPostSpokenPcmThroughTheStandInAndLogTheReply() throws Exception {
        Launch.prepare();
        // Of the 25600 bytes only the first 9600 are written: 4800 little-endian 16-bit samples
        // alternating +3000 and -3000; the rest stays zero. At 16000 samples per second, the rate
        // TranslationTest's 32000 bytes reported as 1.00 s imply, the 4800 samples match the 0.30
        // s the reply must report.
        ByteBuffer pcm = ByteBuffer.allocate(25600).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 4800; i++) {
            pcm.putShort(i * 2, (short) (i % 2 == 0 ? 3000 : -3000));
        }
        File file = new File(StoragePaths.spokenPcmPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), pcm.array());

        // TestActivity uploads the file once set up; the test waits for its single completion log
        // line, then rebuilds the reply from the hex parts it logged.
        Robolectric.buildActivity(TestActivity.class).setup();
        await(() -> logged(TestActivity.class, "all responses received!").size() == 1);
        StringBuilder reply = new StringBuilder();
        for (String hex : logged(TestActivity.class, "partial response received: ")) {
            // The "01" prefix keeps leading zero bytes that BigInteger would drop and keeps it
            // from adding a sign byte; byte 0 is then the prefix, skipped by starting at offset 1.
            // Example: hex "0041" gives {0x01, 0x00, 0x41}, and the two bytes from offset 1 are
            // 0x00 and 0x41.
            reply.append(new String(new BigInteger("01" + hex, 16).toByteArray(), 1, hex.length() / 2, StandardCharsets.UTF_8));
        }
        assertTrue(reply.toString(), reply.toString().contains("\"transcription\":\"[zh-cn speech 0.30 s]\""));
        assertEquals("http://203.0.113.10:8080/translate/request", StandIn.lastRequest.uri);
        // The body must equal the whole file, zero tail included, byte for byte.
        assertArrayEquals(pcm.array(), StandIn.lastRequest.body);

        byte[] shorter = Arrays.copyOf(pcm.array(), 1600); // five chunks, paced 100 ms each
        Files.write(file.toPath(), shorter);
        // UrlConnActivity uploads the shorter file; its status log line marks the end, and the
        // same URL and exact body are expected.
        Robolectric.buildActivity(UrlConnActivity.class).setup();
        await(() -> logged(UrlConnActivity.class, "startDecode statusCode 200").size() == 1);
        assertEquals("http://203.0.113.10:8080/translate/request", StandIn.lastRequest.uri);
        assertArrayEquals(shorter, StandIn.lastRequest.body);
    }

    /** The rest of each message the activity logged that starts with the given text. */
    static List<String> logged(Class<?> activity, String start) {
        List<String> found = new ArrayList<>();
        // Only messages whose tag is the activity's full class name are searched, in ShadowLog's
        // order; the matched prefix is cut off, so "partial response received: ab" yields "ab".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(activity.getName())) {
            if (item.msg.startsWith(start)) {
                found.add(item.msg.substring(start.length()));
            }
        }
        return found;
    }
}
