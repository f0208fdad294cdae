/*
 * Covers the settings screen opened from the home title's setting button: the auto-backup switch
 * kept by BackupSettingDao when the screen opens again, the about and agreement pages shown inside
 * the same activity with back stepping out one page at a time, the switch-box entry that ends on
 * the login screen, and a version check through SUS against an UpdateServer serving a newer
 * package from a temporary folder. Each test starts its own BoxFixture. After each test, stop
 * finishes the SUS affairs, stops the update server if one was started, and then stops the
 * fixture.
 */
package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.db.dao.BackupSettingDao;
import com.lenovo.livestorage.view.SettingSwitchView;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSSetting;
import com.lenovo.lps.sus.affairhandler.SUSController;
import com.lenovo.lps.sus.control.SUSPromptActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import updateserver.UpdateServer;

/**
 * The settings screen, opened from the home screen's title bar: the auto-backup switch, the about
 * and agreement pages, switching the box, and the version check against the stand-in update server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Holds the update server's files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost(name -> { });
    private BoxFixture fixture;
    /**
     * Set only by the version-check test, so stop checks it for null.
     */
    private UpdateServer updateServer;

    @Before
    public void startBox() throws Exception {
        fixture = new BoxFixture(host);
    }

    @After
    public void stop() {
        SUSSetting.finishAllAffair();
        if (updateServer != null) {
            updateServer.stop();
        }
        fixture.stop();
    }

    /**
     * The result is null if SettingActivity does not appear within WAIT_MS, which the callers'
     * later asserts turn into a failure.
     */
    private SettingActivity openSettings() {
        HomeActivity home = fixture.startAtHome();
        assertNotNull(home);
        home.findViewById(R.id.title_setting_btn).performClick();
        return host.waitFor(SettingActivity.class, BoxFixture.WAIT_MS);
    }

    private String title(SettingActivity settings) {
        return ((TextView) settings.findViewById(R.id.common_title)).getText().toString();
    }

    @Test
    public void autoBackupSwitchIsKeptWhenSettingsOpenAgain() {
        SettingActivity settings = openSettings();
        // The box's backup settings, which the returning user's first login on the login screen made.
        BackupSettingDao.getInstance().disableFirstConfigBackup();
        SettingSwitchView autoBackup = (SettingSwitchView) settings.findViewById(R.id.setting_auto_backup);
        // With first-config backup disabled, the switch starts off.
        assertFalse(autoBackup.getSwitchBtn().isChecked());
        autoBackup.getSwitchBtn().performClick();
        assertTrue(autoBackup.getSwitchBtn().isChecked());
        // the backup folders' page saves on back, and leaves the switch as it is
        settings.findViewById(R.id.setting_directory).performClick();
        BackupActivity folders = host.waitFor(BackupActivity.class, BoxFixture.WAIT_MS);
        assertNotNull(folders);
        folders.findViewById(R.id.common_back_btn).performClick();
        // The switch's state is already saved while the folders page goes back, and the folders
        // page does not change it.
        assertTrue(BackupSettingDao.getInstance().isAutoBackup());

        settings.findViewById(R.id.common_back_btn).performClick();
        HomeActivity home = host.waitFor(HomeActivity.class, BoxFixture.WAIT_MS);
        assertNotNull("back on the main settings page closes them", home);
        home.findViewById(R.id.title_setting_btn).performClick();
        SettingActivity again = host.waitFor(SettingActivity.class, BoxFixture.WAIT_MS);
        // A new SettingActivity instance must read the switch back from the saved setting.
        assertTrue(again != settings);
        assertTrue(((SettingSwitchView) again.findViewById(R.id.setting_auto_backup)).getSwitchBtn().isChecked());
    }

    @Test
    public void agreementPageLoadsFromAboutAndBackStepsOut() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_about).performClick();
        // About and agreement change the content inside SettingActivity, so the test checks the
        // title text instead of waiting for a new activity; 100 ms lets the change run.
        host.runFor(100);
        assertEquals(settings.getString(R.string.settingspage_about), title(settings));
        TextView version = (TextView) settings.findViewById(R.id.setting_about_version);
        // The version line is the about-version label followed by "1.0".
        assertEquals(settings.getString(R.string.settingspage_about_version) + "1.0", version.getText().toString());

        settings.findViewById(R.id.setting_about_link).performClick();
        host.runFor(100);
        assertEquals(settings.getString(R.string.settingspage_about_usage_terms), title(settings));
        WebView page = (WebView) settings.findViewById(R.id.setting_agreement_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/html/l505-0009-06-en.html", url);
        try (InputStream in = settings.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>Terms of use</title>"));
        }

        settings.onBackPressed();
        host.runFor(100);
        assertEquals("back from the agreement goes to about", settings.getString(R.string.settingspage_about), title(settings));
        settings.findViewById(R.id.common_back_btn).performClick();
        host.runFor(100);
        assertEquals(settings.getString(R.string.common_title_settings), title(settings));
        assertNotNull(settings.findViewById(R.id.setting_update));
        // Back on the main settings page closes the activity and returns to home.
        settings.onBackPressed();
        assertNotNull(host.waitFor(HomeActivity.class, BoxFixture.WAIT_MS));
    }

    @Test
    public void switchingTheBoxGoesToTheLoginScreen() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_switch_pc).performClick();
        assertNotNull(host.waitFor(LoginActivity.class, BoxFixture.WAIT_MS));
        // Choosing another box both opens the login screen and finishes the settings screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void versionCheckPromptsForTheNewerPackageOnTheUpdateServer() throws Exception {
        // The SDK keeps its context in statics, which outlive each test's Application.
        Field initFlag = SUSController.class.getDeclaredField("isSDKInitFlag");
        initFlag.setAccessible(true);
        initFlag.setBoolean(null, false);
        File served = folder.newFolder("update");
        // The served folder holds a 64 KiB package and a version.properties with versionCode 2 and
        // versionName 1.1; the prompt must then show 1.1.
        Files.write(new File(served, "LiveStorage_2.apk").toPath(), new byte[64 * 1024]);
        Files.writeString(new File(served, "version.properties").toPath(), "versionCode=2\nversionName=1.1\ndescription=Faster uploads\n");
        updateServer = new UpdateServer(served, 0);
        // The server's domain name is saved as SUS_SERVER_DN in the SUS_SETTINGS preferences
        // before the app starts, so that the check goes to this server.
        host.app.getSharedPreferences("SUS_SETTINGS", 0).edit()
                .putString("SUS_SERVER_DN", updateServer.getServerDomainName()).commit();

        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_update).performClick();
        // The click starts the update check right away; the prompt activity and its alert dialog
        // come afterwards.
        assertTrue(SUS.isVersionUpdateStarted());
        SUSPromptActivity prompt = host.waitFor(SUSPromptActivity.class, BoxFixture.WAIT_MS);
        assertNotNull("the update prompt opens", prompt);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The info view is looked up by its resource name with getIdentifier in the prompt's
        // package.
        TextView info = (TextView) dialog.findViewById(prompt.getResources().getIdentifier("SUS_newversioninfo", "id", prompt.getPackageName()));
        assertTrue(info.getText().toString().contains("1.1"));

        // The negative button closes the prompt; settings must show again, and the update check
        // must end, which the test waits for by polling.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNotNull(host.waitFor(SettingActivity.class, BoxFixture.WAIT_MS));
        assertTrue(host.runUntil(() -> !SUS.isVersionUpdateStarted(), BoxFixture.WAIT_MS));
    }
}
