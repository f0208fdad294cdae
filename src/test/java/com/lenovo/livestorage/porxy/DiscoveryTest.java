package com.lenovo.livestorage.porxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.porxy.upnp.DMSDeviceBrocastFactory;
import com.sun.net.httpserver.HttpServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.List;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import boxserver.BoxDiscovery;

/**
 * The UPnP search as the login service runs it: AllShareProxy searches, the DMS broadcasts tell
 * the registered listener, and the listener reads the device list from the proxy. The search
 * needs no more of the app than a Context, so a plain Application hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiscoveryTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final DMSDeviceBrocastFactory factory = new DMSDeviceBrocastFactory(context);
	private int changes;

	@After
	public void tearDown() {
		AllShareProxy.getInstance(context).exitSearch();
		factory.unRegisterListener();
		System.clearProperty(ControlPoint.SEARCH_ADDRESS_PROPERTY);
	}

	/** Searches at 127.0.0.1:port and returns the list as the listener sees it after a change. */
	private List<Device> search(int port) throws InterruptedException {
		System.setProperty(ControlPoint.SEARCH_ADDRESS_PROPERTY, "127.0.0.1:" + port);
		AllShareProxy proxy = AllShareProxy.getInstance(context);
		proxy.exitSearch();
		factory.registerListener(isSelDeviceChange -> changes++);
		shadowOf(Looper.getMainLooper()).idle();
		changes = 0;
		proxy.startSearch();
		long end = System.currentTimeMillis() + 5000;
		while ((changes == 0 || proxy.getDMSDeviceList().isEmpty()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return proxy.getDMSDeviceList();
	}

	@Test
	public void searchFindsTheBoxWithItsFields() throws Exception {
		BoxDiscovery.Info info = new BoxDiscovery.Info();
		info.name = "Box <one>";
		info.socketIp = "127.0.0.1";
		info.socketPort = 40001;
		info.filePort = 40002;
		info.dlnaAddress = "http://127.0.0.1:40003";
		info.serverUUID = "5f0e3c6a-1b2d-4e5f-8a9b-0c1d2e3f4a5b";
		info.needPwd = true;
		info.backupPath = "/backup/phone";
		try (BoxDiscovery box = new BoxDiscovery("127.0.0.1", 0, info)) {
			box.start();
			List<Device> devices = search(box.getPort());

			assertEquals(1, devices.size());
			Device device = devices.get(0);
			assertTrue(device.isOurServer());
			assertEquals("Box <one>", device.getName());
			assertEquals("127.0.0.1", device.getLenovoSocketIp());
			assertEquals(40001, device.getLenovoSocketPort());
			assertEquals(40002, device.getLenovoFilePort());
			assertEquals("http://127.0.0.1:40003", device.getLenovoDLNAAddress());
			assertEquals(info.serverUUID, device.getLenovoServerUUID());
			assertTrue(device.getNeedPwd());
			assertEquals("/backup/phone", device.getBackupPath());
		}
	}

	/** A media server that is not the box (a PC's or a TV's) is listed but is not our server. */
	@Test
	public void otherMediaServerIsNotOurServer() throws Exception {
		HttpServer http = BoxFixture.pcMediaServer();
		try (DatagramSocket ssdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
			Thread answerer = new Thread(() -> {
				try {
					DatagramPacket search = new DatagramPacket(new byte[2048], 2048);
					ssdp.receive(search);
					byte[] answer = BoxFixture.pcMediaAnswer(http);
					ssdp.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
				} catch (Exception e) {
					// the socket closed at the end of the test
				}
			});
			answerer.start();
			List<Device> devices = search(ssdp.getLocalPort());

			assertEquals(1, devices.size());
			assertEquals("PC media", devices.get(0).getName());
			assertFalse(devices.get(0).isOurServer());
		} finally {
			http.stop(0);
		}
	}
}
