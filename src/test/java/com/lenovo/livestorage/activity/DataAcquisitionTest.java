package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.util.SharedPreferUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The data-acquisition consent: the choice on its screen is kept, and at the app's next start
 * LiveStorageApplication reads it and switches the analytics (the stand-in, which logs each
 * screen's resume once on) on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataAcquisitionTest {

    /** The app on a phone where the consent was given in an earlier run. */
    public static class ConsentGivenBefore extends LiveStorageApplication {
        @Override
        public void onCreate() {
            SharedPreferUtils.setDateAcquisition(this, true);
            super.onCreate();
        }
    }

    private final List<String> reached = new ArrayList<>();
    private final AppHost host = new AppHost(reached::add);
    private BoxFixture fixture;

    @Before
    public void startBox() throws Exception {
        fixture = new BoxFixture(host);
    }

    @After
    public void stopBox() {
        fixture.stop();
    }

    private static boolean analyticsLogged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsTracker")) {
            if (item.msg.equals(event)) {
                return true;
            }
        }
        return false;
    }

    /** The first run's welcome screen, then the consent screen over it. */
    private DataAcquistionActivity openConsent() {
        host.launch();
        assertNotNull(host.waitFor(WelcomeActivity.class, BoxFixture.WAIT_MS));
        assertFalse("no consent yet: the analytics are off", analyticsLogged("resume WelcomeActivity"));
        // No screen of the app opens it; it is started as Android starts any activity of the manifest.
        host.app.startActivity(new Intent(host.app, DataAcquistionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return host.waitFor(DataAcquistionActivity.class, BoxFixture.WAIT_MS);
    }

    @Test
    public void consentGivenIsKeptAndSwitchesTheAnalyticsOn() {
        DataAcquistionActivity consent = openConsent();
        assertNotNull(consent);
        consent.findViewById(R.id.tv_aggremment).performClick();
        host.runFor(100);
        assertTrue("the privacy page goes to the browser", reached.contains("not built yet: com.android.browser.BrowserActivity"));

        ((CheckBox) consent.findViewById(R.id.checkbox)).setChecked(true);
        consent.findViewById(R.id.btn_next).performClick();
        assertNotNull(host.waitFor(WelcomeActivity.class, BoxFixture.WAIT_MS));
        assertTrue(SharedPreferUtils.isDateAcquisition(host.app));
        assertTrue(analyticsLogged("resume WelcomeActivity"));
    }

    @Test
    public void backOnTheConsentScreenCountsAsConsent() {
        DataAcquistionActivity consent = openConsent();
        assertFalse(((CheckBox) consent.findViewById(R.id.checkbox)).isChecked());
        consent.onBackPressed();
        assertNotNull(host.waitFor(WelcomeActivity.class, BoxFixture.WAIT_MS));
        assertTrue(SharedPreferUtils.isDateAcquisition(host.app));
        assertTrue(analyticsLogged("resume WelcomeActivity"));
    }

    @Test
    @Config(application = ConsentGivenBefore.class)
    public void consentKeptFromTheLastRunSwitchesTheAnalyticsOnAtStart() {
        host.launch();
        assertEquals(SplashActivity.class, host.current().getClass());
        assertTrue(analyticsLogged("resume SplashActivity"));
    }
}
