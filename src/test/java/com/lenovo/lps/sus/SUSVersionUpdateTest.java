/*
 * Drives the SDK's version check end to end on Robolectric and checks what the user would see.
 * setUp resets the SDK's init flag, fakes free disk space and records every listener event into
 * three parallel lists. Each test points the SDK's stored server address at a local UpdateServer,
 * or at a closed port, and starts the check. It then pumps the main looper with runUntil while the
 * SDK works on its own threads, and asserts on started activities, toasts and the recorded events.
 * tearDown ends the SDK's affairs and stops any server.
 */
package com.lenovo.lps.sus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.lenovo.lps.sus.affairhandler.SUSController;
import com.lenovo.lps.sus.beans.QueryResultExt;
import com.lenovo.lps.sus.control.SUSPromptActivity;
import com.lenovo.lps.sus.utils.MD5Util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

/**
 * The settings screen's version check (SUS.isVersionUpdateStarted, then
 * SUS.AsyncStartVersionUpdate_IgnoreUserSettings) against the stand-in update server on 127.0.0.1.
 * The SDK needs no more of the app than its manifest and resources, so a plain Application hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SUSVersionUpdateTest {

    /**
     * Gives each test a new directory; newFolder("update") fails if called twice, so
     * startServerWithPackage may run only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The listener fills these three lists together, so index i in each belongs to the same event;
     * serverDownReportsQueryException depends on that.
     */
    private final List<EventType> events = new ArrayList<>();
    private final List<String> eventTexts = new ArrayList<>();
    private final List<Object> eventObjects = new ArrayList<>();
    /**
     * Stays null in serverDownReportsQueryException, which starts no server, hence the null check
     * in tearDown.
     */
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        // The SDK keeps its context and handler in statics, which outlive the Application that
        // Robolectric makes for each test: let it initialise again with this one.
        Field initFlag = SUSController.class.getDeclaredField("isSDKInitFlag");
        initFlag.setAccessible(true);
        // A null receiver works because the flag is a static field.
        initFlag.setBoolean(null, false);
        // A device with free space for the download.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        SUSSIM.setSUSListener((type, paramStr, paramObject, id) -> {
            events.add(type);
            eventTexts.add(paramStr);
            eventObjects.add(paramObject);
        });
    }

    @After
    public void tearDown() {
        SUSSetting.finishAllAffair();
        if (server != null) {
            server.stop();
        }
    }

    private void pointSDKAt(String serverDomainName) {
        // commit writes synchronously, so the address is stored before checkNow starts the SDK.
        app.getSharedPreferences("SUS_SETTINGS", Context.MODE_PRIVATE).edit()
                .putString("SUS_SERVER_DN", serverDomainName).commit();
    }

    /**
     * Without a package the directory stays empty, so the server has nothing newer, and the
     * returned File does not exist.
     */
    private File startServerWithPackage(boolean withPackage) throws Exception {
        File dir = folder.newFolder("update");
        File apk = new File(dir, "LiveStorage_2.apk");
        if (withPackage) {
            byte[] content = new byte[300 * 1024];
            // A fixed seed makes the 300 KiB of bytes the same on every run; the test later
            // compares their MD5 with the download's.
            new Random(7).nextBytes(content);
            Files.write(apk.toPath(), content);
            // Serves one version above the installed one, for example 5 installed gives
            // versionCode=6, so the SDK sees an update.
            int appVersionCode = (int) app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
            Files.writeString(new File(dir, "version.properties").toPath(),
                    "versionCode=" + (appVersionCode + 1) + "\nversionName=1.1\ndescription=Faster uploads\n");
        }
        server = new UpdateServer(dir, 0);
        pointSDKAt(server.getServerDomainName());
        return apk;
    }

    private void checkNow() {
        // As the settings screen does it.
        assertFalse(SUS.isVersionUpdateStarted());
        SUS.AsyncStartVersionUpdate_IgnoreUserSettings(app);
    }

    /** Runs the main looper in step with real time until the condition holds. */
    private boolean runUntil(BooleanSupplier condition) {
        // Gives up after 15 seconds and returns false, so callers wrap the result in an assertion.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The sleep lets the SDK's background threads make real progress, and idleFor then
                // runs whatever they posted to the paused main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return true;
    }

    private Intent waitForStartedActivity() {
        Intent[] started = new Intent[1];
        // The one-element array carries the lambda's result out. getNextStartedActivity consumes
        // each intent it returns, so a second call waits for the next activity; the result is null
        // on timeout.
        runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void newerPackagePromptsDownloadsAndInstalls() throws Exception {
        File served = startServerWithPackage(true);
        checkNow();
        assertTrue(SUS.isVersionUpdateStarted());

        Intent prompt = waitForStartedActivity();
        assertNotNull("the update prompt was not started", prompt);
        assertEquals(SUSPromptActivity.class.getName(), prompt.getComponent().getClassName());
        // "1.1" is the versionName written to version.properties.
        assertTrue(prompt.getStringExtra("versioninfo").contains("1.1"));

        // setup takes the activity through create, start and resume, which shows its dialog.
        Robolectric.buildActivity(SUSPromptActivity.class, prompt).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the positive button confirms the update, which starts the download.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent install = waitForStartedActivity();
        assertNotNull("the installer was not started", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's data Uri points at the downloaded file; matching name and MD5 show it
        // holds the served bytes.
        File downloaded = new File(install.getData().getPath());
        assertEquals(served.getName(), downloaded.getName());
        assertEquals(MD5Util.md5sum(served.getPath()), MD5Util.md5sum(downloaded.getPath()));

        assertTrue(events.contains(EventType.SUS_UPDATEPROMPT_USER_CONFIRM));
        assertTrue(events.contains(EventType.SUS_DOWNLOADCOMPLETE));
        // SUS_FINISH must be the last event reported, after the confirmation and download events.
        assertEquals(EventType.SUS_FINISH, events.get(events.size() - 1));
        assertFalse(SUS.isVersionUpdateStarted());
    }

    @Test
    public void noNewerPackageSaysUpToDate() throws Exception {
        startServerWithPackage(false);
        // a config file that any app may write to the shared storage does not turn the SDK off
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Writes into the shadow external storage directory, which only counts as available
        // because of the mounted state set just above.
        Files.writeString(new File(Environment.getExternalStorageDirectory(), "sussdk2.0_configfile.dat").toPath(),
                "SUSSDKDisableFlag=true\n");
        checkNow();

        assertTrue(runUntil(() -> events.contains(EventType.SUS_FINISH)));
        assertEquals(app.getString(com.lenovo.livestorage.R.string.SUS_MSG_LATESTVERSION), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(SUS.isVersionUpdateStarted());
    }

    @Test
    public void serverDownReportsQueryException() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket leaves a port number that nothing listens on, so
        // the SDK's query is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        pointSDKAt("http://127.0.0.1:" + closedPort + "/adpserver/");
        checkNow();

        assertTrue(runUntil(() -> events.contains(EventType.SUS_FINISH)));
        int answer = events.indexOf(EventType.SUS_QUERY_RESP);
        assertTrue("no query answer was reported", answer >= 0);
        // Reads the text and object at the index of SUS_QUERY_RESP, which belong to that same
        // event.
        assertEquals("{\"RES\":\"EXCEPTION\"}", eventTexts.get(answer));
        assertEquals("EXCEPTION", ((QueryResultExt) eventObjects.get(answer)).resultType);
        assertEquals(app.getString(com.lenovo.livestorage.R.string.SUS_MSG_UPDATE_EXCEPTION), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
