package com.lenovo.livestorage;

import java.io.File;

import org.cybergarage.upnp.ControlPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import boxserver.BoxServer;

/**
 * The start: runs the app as Android's launcher would (LiveStorageApplication, then the launcher
 * activity of the manifest) under Robolectric, on a phone on Wi-Fi, with the stand-in storage box
 * (boxserver.BoxServer) serving target/launcher-box on this machine and the app's UPnP search
 * pointed at the box's discovery port. It lets the app go where its own code sends it, prints
 * each activity reached and saves a screenshot of the last one.
 * Run: mvn -q test -Dtest=AppLauncher [-Dlauncher.seconds=20] [-Dlauncher.screenshot=file.png]
 *      [-Dlauncher.susPort=8090] [-Dlauncher.password=PW (the box's password, default none)]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("launcher.seconds", 20);
        File shot = new File(System.getProperty("launcher.screenshot", "target/launcher-screenshot.png"));
        File folder = new File("target/launcher-box");
        folder.mkdirs();
        BoxServer box = new BoxServer(folder, System.getProperty("launcher.password", ""));
        box.setFilePorts(0, -1, 0);
        box.start();
        System.setProperty(ControlPoint.SEARCH_ADDRESS_PROPERTY, "127.0.0.1:" + box.getDiscoveryPort());
        try {
            AppHost host = new AppHost(name -> System.out.println("reached: " + name));
            BoxFixture.onWifi(host);
            // The self-update check asks the stand-in update server (updateserver.UpdateServer) here.
            host.app.getSharedPreferences("SUS_SETTINGS", 0).edit().putString("SUS_SERVER_DN",
                    "http://127.0.0.1:" + Integer.getInteger("launcher.susPort", 8090) + "/adpserver/").commit();
            host.launch();
            host.runFor(seconds * 1000);
            if (host.current() != null) {
                host.screenshot(shot);
                System.out.println("screenshot of " + host.current().getClass().getName() + ": " + shot.getAbsolutePath());
            }
        } finally {
            System.clearProperty(ControlPoint.SEARCH_ADDRESS_PROPERTY);
            box.stop();
        }
    }
}
