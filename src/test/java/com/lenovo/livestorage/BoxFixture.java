package com.lenovo.livestorage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.util.SharedPreferUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.cybergarage.upnp.ControlPoint;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import boxserver.BoxServer;

/**
 * The stand-in box serving a fresh folder on this machine, found by the app's own UPnP search,
 * with the phone on Wi-Fi; and the app run from its launcher entry through AppHost.
 */
public class BoxFixture {
    public static final String PASSWORD = "box-password";
    public static final long WAIT_MS = 15000;

    public final AppHost host;
    public final File root;
    public final BoxServer box;

    public BoxFixture(AppHost host) throws IOException {
        this.host = host;
        root = Files.createTempDirectory("box").toFile();
        box = new BoxServer(root, PASSWORD);
        box.setFilePorts(0, -1, 0);
        box.start();
        System.setProperty(ControlPoint.SEARCH_ADDRESS_PROPERTY, "127.0.0.1:" + box.getDiscoveryPort());
        onWifi(host);
    }

    public static void onWifi(AppHost host) {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // The networks named as Android names them, and the Wi-Fi with a signal.
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setRssi(-50);
        shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(connection);
    }

    /** The phone logged in to this box before and kept the password given. */
    public void returningUser(String password) {
        SharedPreferUtils.disableFirstLaunch(host.app);
        SharedPreferUtils.saveLastLoginDevice(host.app, box.getUuid());
        SharedPreferUtils.setLoginPassword(host.app, box.getUuid(), password);
    }

    /** Starts the app as a returning user with the right password and waits for the home screen. */
    public HomeActivity startAtHome() {
        returningUser(PASSWORD);
        host.launch();
        return host.waitFor(HomeActivity.class, WAIT_MS);
    }

    /** A file in the box's folder, made with its parents. */
    public File boxFile(String path, byte[] content) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    public void stop() {
        LoginService service = host.service(LoginService.class);
        if (service != null) {
            LiveStorageServer.instance().removeServerListener(service);
            LiveStorageServer.instance().removeServerNotifyListener(service);
        }
        LiveStorageServer.instance().disconnect();
        host.finish();
        System.clearProperty(ControlPoint.SEARCH_ADDRESS_PROPERTY);
        box.stop();
        delete(root);
    }

    /** A PC's media server that is not the box: the started HTTP server of its description. */
    public static HttpServer pcMediaServer() throws IOException {
        String description = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
                + "<friendlyName>PC media</friendlyName><UDN>uuid:pc-media</UDN></device></root>";
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/d.xml", exchange -> {
            byte[] body = description.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return http;
    }

    /** The PC media server's answer to a search, pointing at its description. */
    public static byte[] pcMediaAnswer(HttpServer http) {
        return ("HTTP/1.1 200 OK\r\nST: upnp:rootdevice\r\nUSN: uuid:pc-media::upnp:rootdevice\r\n"
                + "LOCATION: http://127.0.0.1:" + http.getAddress().getPort() + "/d.xml\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII);
    }

    /** Deletes the file, or the folder with all it holds. */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
