// Stand-in for the CyberLink UPnP library's ControlPoint: searches the network with an SSDP
// M-SEARCH over UDP, reads the answers, fetches each answer's LOCATION device description over
// HTTP, parses it into a Device and tells the listeners of each new one.
//
// Where the search goes is the system property "upnp.search.address" (host:port), by default
// the standard SSDP multicast address 239.255.255.250:1900.
package org.cybergarage.upnp;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ControlPoint {

	public static final String SEARCH_ADDRESS_PROPERTY = "upnp.search.address";
	public static final String DEFAULT_SEARCH_ADDRESS = "239.255.255.250:1900";
	private static final String SEARCH_TARGET = "upnp:rootdevice";
	private static final int MX = 3;
	private static final int HTTP_TIMEOUT_MILLIS = 3000;

	private final List<DeviceChangeListener> listeners = new CopyOnWriteArrayList<DeviceChangeListener>();
	private final Set<String> locations = new HashSet<String>();
	private final List<Device> devices = new ArrayList<Device>();
	private volatile DatagramSocket socket;

	public void addDeviceChangeListener(DeviceChangeListener listener) {
		listeners.add(listener);
	}

	/** Opens the search socket, starts reading answers and sends the first search. */
	public boolean start() {
		stop();
		final DatagramSocket searchSocket;
		try {
			searchSocket = new DatagramSocket();
		} catch (SocketException e) {
			return false;
		}
		socket = searchSocket;
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				readAnswers(searchSocket);
			}
		}, "ControlPoint-ssdp");
		reader.setDaemon(true);
		reader.start();
		return search();
	}

	/** Sends one M-SEARCH for root devices to the search address. */
	public boolean search() {
		DatagramSocket searchSocket = socket;
		if (searchSocket == null) {
			return false;
		}
		String address = System.getProperty(SEARCH_ADDRESS_PROPERTY, DEFAULT_SEARCH_ADDRESS);
		int colon = address.lastIndexOf(':');
		String host = address.substring(0, colon);
		int port = Integer.parseInt(address.substring(colon + 1));
		String request = "M-SEARCH * HTTP/1.1\r\n"
				+ "HOST: " + address + "\r\n"
				+ "MAN: \"ssdp:discover\"\r\n"
				+ "MX: " + MX + "\r\n"
				+ "ST: " + SEARCH_TARGET + "\r\n\r\n";
		byte[] data = request.getBytes(StandardCharsets.US_ASCII);
		try {
			searchSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void stop() {
		DatagramSocket searchSocket = socket;
		socket = null;
		if (searchSocket != null) {
			searchSocket.close();
		}
		synchronized (devices) {
			locations.clear();
			devices.clear();
		}
	}

	/**
	 * Only the unicast answers to this socket's own M-SEARCH are read, and a device stays known
	 * until stop(); unlike CyberLink's ControlPoint, which also listens for multicast NOTIFY
	 * announcements and tells listeners through deviceRemoved when a device leaves or expires,
	 * this stub never removes a device and never calls deviceRemoved.
	 */
	private void readAnswers(DatagramSocket searchSocket) {
		byte[] buffer = new byte[4096];
		while (socket == searchSocket) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				searchSocket.receive(packet);
			} catch (IOException e) {
				return;
			}
			String answer = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
			String location = header(answer, "LOCATION");
			if (!answer.startsWith("HTTP/1.1 200") || location == null) {
				continue;
			}
			synchronized (devices) {
				if (!locations.add(location)) {
					continue;
				}
			}
			Device device = fetchDevice(location);
			if (device == null) {
				continue;
			}
			synchronized (devices) {
				if (socket != searchSocket || isKnown(device)) {
					continue;
				}
				devices.add(device);
			}
			for (DeviceChangeListener listener : listeners) {
				listener.deviceAdded(device);
			}
		}
	}

	private boolean isKnown(Device device) {
		for (Device known : devices) {
			if (known.getUDN() != null && known.getUDN().equals(device.getUDN())) {
				return true;
			}
		}
		return false;
	}

	private static String header(String message, String name) {
		for (String line : message.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().toUpperCase(Locale.ROOT).equals(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	/** Fetches and parses the description; null when it can't be had or has no <device>. */
	private static Device fetchDevice(String location) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
			connection.setConnectTimeout(HTTP_TIMEOUT_MILLIS);
			connection.setReadTimeout(HTTP_TIMEOUT_MILLIS);
			try (InputStream in = connection.getInputStream()) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				NodeList found = factory.newDocumentBuilder().parse(in).getDocumentElement()
						.getElementsByTagNameNS("*", "device");
				return found.getLength() == 0 ? null : new Device(location, (Element) found.item(0));
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
