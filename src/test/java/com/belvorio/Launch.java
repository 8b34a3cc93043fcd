package com.belvorio;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvorio.common.util.BleService;
import com.belvorio.common.util.SppService;
import com.belvorio.hub.activity.SplashActivity;
import com.belvorio.hub.service.ValidateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric from its launcher, SplashActivity, on to the main screen it
 * opens, with the stand-ins running, and leaves target/screenshot.png and target/views.txt.
 * Run it with: mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /** Starts SplashActivity as the launcher does, lets its 2 s pass and starts the activity it opens. */
    public static Activity start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, prepare()).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Service service = HOSTED.get(started.getComponent() != null ? started.getComponent().getClassName() : started.getAction());
            if (service != null) service.onStartCommand(started, 0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    /** What the start does before the launcher: the stand-in, the permissions, the hosted services. */
    public static Intent prepare() throws Exception {
        standin.StandIn.start();
        // Robolectric keeps static fields between tests: a new run gets a new event bus, without the screens of earlier runs
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_CONTACTS",
                "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                // install-time permissions the manifest asks for, which the system grants without asking
                "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.BLUETOOTH",
                "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.WAKE_LOCK");
        host(app, BleService.class, new Intent("com.belvorio.common.util.BleService").setPackage(app.getPackageName()));
        host(app, SppService.class, new Intent("com.belvorio.common.util.SppService").setPackage(app.getPackageName()));
        host(app, ValidateService.class, new Intent(app, ValidateService.class));
        return new Intent(app, SplashActivity.class);
    }

    /** Hosted services by class name; start() runs onStartCommand for those the app started, as the system does. */
    static final java.util.Map<String, Service> HOSTED = new java.util.HashMap<>();

    /** As the system does: creates the service and hands its binder to whoever binds the intent. */
    public static <T extends Service> T host(Application app, Class<T> type, Intent intent) {
        T service = Robolectric.buildService(type, intent).create().get();
        HOSTED.put(type.getName(), service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), service.onBind(intent));
        return service;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void run() throws Exception {
        Activity main = start();
        File target = new File(System.getProperty("buildDir", "target"));
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(target, "screenshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(target, "views.txt"), "UTF-8")) {
            out.println(main.getClass().getName());
            dump(root, "", out);
        }
    }

    static void dump(View view, String indent, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException notAResource) {
            // an id made at run time
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
