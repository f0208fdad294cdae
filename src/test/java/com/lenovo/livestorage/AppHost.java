package com.lenovo.livestorage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lenovo.livestorage.server.LiveStorageServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of Android under Robolectric: starts the app from its launcher entry, runs the
 * main looper in step with real time (so the app's socket threads and timers both move), and
 * starts each activity and service that the app asks for, keeping a back stack; the activity on
 * top has the window focus. A service the app binds is created and bound for it; its MediaPlayers
 * play what their http sources serve (MediaDecoder).
 */
public class AppHost {
    static {
        // A spinner tells its selection listener later, as Android does, not at once from
        // setSelection (Robolectric's default): the title bar sets its listener after selecting.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final Consumer<String> mOnReach;
    private final List<Intent> mLeft = new ArrayList<>();
    private int mStartId;

    public AppHost(Consumer<String> onReach) {
        mOnReach = onReach;
        // bindService creates and binds the app's own service (Robolectric's real bound services)
        System.setProperty("robolectric.bindRealServices", "true");
        MediaDecoder.install();
    }

    /** Starts the activity that the manifest names for the launcher, as Android's launcher does. */
    public void launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
    }

    public Activity current() {
        return mStack.isEmpty() ? null : mStack.peek().get();
    }

    /** Runs the app until the condition holds or the time is up; returns whether it held. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    public void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        runUntil(() -> System.currentTimeMillis() > end, ms + 1000);
    }

    /** Waits for an activity of the class to be on top. */
    public <T extends Activity> T waitFor(Class<T> cls, long timeoutMs) {
        runUntil(() -> cls.isInstance(current()), timeoutMs);
        return cls.isInstance(current()) ? cls.cast(current()) : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = mServices.get(cls.getName());
        return c == null ? null : (T) c.get();
    }

    private void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            // bindService lists its intent among the started ones too; that service is bound, not started
            if (!bound(serviceName(next))) {
                startService(next);
            }
        }
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
        }
        while (!mStack.isEmpty() && mStack.peek().get().isFinishing()) {
            mStack.pop().pause().stop().destroy();
            if (!mStack.isEmpty()) {
                mStack.peek().restart().resume();
                focus(mStack.peek());
                mOnReach.accept(mStack.peek().get().getClass().getName());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An implicit intent goes to the activity that resolves it; with none, nothing opens.
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                // for another app (none here): the host only keeps it
                mLeft.add(intent);
                mOnReach.accept("no activity for: " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            if (!mStack.isEmpty() && !mStack.peek().get().isFinishing()) {
                mStack.peek().pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            mStack.push(controller);
            controller.setup();
            focus(controller);
            mOnReach.accept(cls.getName());
        } catch (ClassNotFoundException e) {
            mOnReach.accept("not built yet: " + component.getClassName());
        }
    }

    /** The intents the app sent to other apps, oldest first. */
    public List<Intent> left() {
        return mLeft;
    }

    private String serviceName(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
    }

    /** Whether the app has bound the service (Robolectric's real bound services keep a record of it). */
    private boolean bound(String name) {
        Object shadow = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Object realBoundServices = ReflectionHelpers.getField(shadow, "realBoundServices");
        Map<ComponentName, ?> records = ReflectionHelpers.getField(realBoundServices, "records");
        return records.containsKey(new ComponentName(app.getPackageName(), name));
    }

    /** As on a phone, the window gets its focus once the work that showing it queued has run. */
    private void focus(ActivityController<? extends Activity> controller) {
        shadowOf(Looper.getMainLooper()).idle();
        controller.windowFocusChanged(true);
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = serviceName(intent);
        ServiceController<? extends Service> controller = mServices.get(name);
        try {
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                mServices.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++mStartId);
        } catch (ClassNotFoundException e) {
            mOnReach.accept("not built yet: " + name);
        }
    }

    /**
     * Fields that live as long as the app's process: the singletons the app makes on first use
     * (they hold that run's context, connection, database and device), and the flags with the
     * values they start with. A phone starts each run in a new process; here the JVM stays, so
     * finish() sets them back as a new process has them.
     */
    private static final String[][] PROCESS_STATE = {
            { "com.lenovo.livestorage.server.LiveStorageServer", "gInst", null },
            { "com.lenovo.livestorage.login.LoginService", "loginService", null },
            { "com.lenovo.livestorage.porxy.AllShareProxy", "instance", null },
            { "com.lenovo.livestorage.util.FileIconHandler", "handler", null },
            { "com.lenovo.livestorage.util.FileLoader", "mLoader", null },
            { "com.lenovo.livestorage.load.RecursiveFileObserver", "observer", null },
            { "com.lenovo.livestorage.load.MyThreadPool", "pool", null },
            { "com.lenovo.livestorage.load.UploadManager", "manager", null },
            { "com.lenovo.livestorage.load.LoadService", "LOAD_MANAGER", null },
            { "com.lenovo.livestorage.load.LoadService", "BACKUP_MANAGER", null },
            { "com.lenovo.livestorage.music.MusicPlayer", "musicPlayer", null },
            { "com.lenovo.livestorage.music.MusicServiceManager", "manager", null },
            { "com.lenovo.livestorage.db.dao.UploadTaskDao", "uploadTaskDao", null },
            { "com.lenovo.livestorage.db.dao.RecentUpLoadFileDao", "visitFileDao", null },
            { "com.lenovo.livestorage.db.dao.RecentVisitFileDao", "visitFileDao", null },
            { "com.lenovo.livestorage.db.dao.UnreadFileDao", "unreadFileDao", null },
            { "com.lenovo.livestorage.db.dao.BackupSettingDao", "backupSettingDao", null },
            { "com.lenovo.livestorage.activity.HomeActivity", "fileCountList", null },
            { "com.lenovo.livestorage.util.MyConstants", "SHOW_PRIVATE", "false" },
            { "com.lenovo.livestorage.util.MyConstants", "SHOW_SPEECH", "false" },
            { "com.lenovo.livestorage.util.MyConstants", "SHOW_SCENEFILTER_TYPE", "0" },
            { "com.lenovo.livestorage.util.AESEncode", "AES_DYNAMIC_KEY", "" },
            { "com.lenovo.livestorage.util.AESEncode", "RSA_PUBLIC_KEY", "" },
            { "com.lenovo.livestorage.fragment.BaseContentFragment", "COMEFROM_WHERE", "0" },
            { "com.lenovo.livestorage.fragment.TitleManager", "CURENT_TITLE_FLAG", "0" },
            { "com.lenovo.livestorage.view.ClingView", "FLAG_CUURENT", "1" },
    };

    private static void newProcess() {
        for (String[] state : PROCESS_STATE) {
            try {
                java.lang.reflect.Field field = Class.forName(state[0]).getDeclaredField(state[1]);
                field.setAccessible(true);
                Class<?> type = field.getType();
                field.set(null, state[2] == null ? null
                        : type == boolean.class ? Boolean.valueOf(state[2])
                        : type == int.class ? Integer.valueOf(state[2]) : state[2]);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("process state " + state[0] + "." + state[1], e);
            }
        }
    }

    /**
     * Ends the run: destroys the activities, the top one first, and the services the app started or
     * bound, then sets the process-wide state back as a new process has it.
     */
    public void finish() {
        boolean top = true;
        while (!mStack.isEmpty()) {
            ActivityController<? extends Activity> controller = mStack.pop();
            if (top && !controller.get().isFinishing()) {
                controller.pause().stop();
            }
            controller.destroy();
            top = false;
        }
        for (ServiceController<? extends Service> controller : mServices.values()) {
            controller.destroy();
        }
        mServices.clear();
        // the services the app still binds end with it
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            app.unbindService(connection);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the requests still waiting for an answer die with the process: no timeout of theirs
        // reaches the next run's connection
        LiveStorageServer server = ((LiveStorageApplication) app).getLiveStorageServer();
        synchronized (server) {
            server.getResponseList().clear();
        }
        newProcess();
        // a new process creates its application again, with a connection of its own
        app.onCreate();
    }

    /** Draws the top activity's window into a PNG file. */
    public void screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
