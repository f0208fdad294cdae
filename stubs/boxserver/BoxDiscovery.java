// Stand-in for the storage box's UPnP discovery answer: listens for SSDP M-SEARCH requests on a
// UDP host/port, answers each one that asks for root devices, media servers or all devices with
// a LOCATION pointing at the device description it serves over HTTP itself. The description is
// a MediaServer root device that carries the box's fields (see org.cybergarage.upnp.Device):
// socket address and port, file port, DLNA address, server UUID, name, whether a password is
// needed and the backup path.
package boxserver;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class BoxDiscovery implements Closeable {

	public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";
	private static final String DESCRIPTION_PATH = "/description.xml";

	/** What the description tells the app about the box. */
	public static class Info {
		public String name = "Storage box";
		public String socketIp = "127.0.0.1";
		public int socketPort;
		public int filePort;
		public String dlnaAddress = "";
		public String serverUUID;
		public boolean needPwd;
		public String backupPath = "";
	}

	private final String host;
	private final int requestedPort;
	private final Info info;
	private DatagramSocket socket;
	private HttpServer http;

	/** host/port: where to listen for M-SEARCH (port 0 picks a free one, see getPort()). */
	public BoxDiscovery(String host, int port, Info info) {
		this.host = host;
		this.requestedPort = port;
		this.info = info;
	}

	/** Opens the UDP socket and the HTTP description server and starts answering. */
	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, 0), 0);
		final byte[] description = description().getBytes(StandardCharsets.UTF_8);
		http.createContext(DESCRIPTION_PATH, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
			exchange.sendResponseHeaders(200, description.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(description);
			}
		});
		http.start();
		socket = new DatagramSocket(new InetSocketAddress(host, requestedPort));
		Thread listener = new Thread(this::answerSearches, "BoxDiscovery-ssdp");
		listener.setDaemon(true);
		listener.start();
	}

	/** The UDP port M-SEARCH requests are answered on. */
	public int getPort() {
		return socket.getLocalPort();
	}

	/** The URL of the device description that the answers point at. */
	public String getLocation() {
		return "http://" + host + ":" + http.getAddress().getPort() + DESCRIPTION_PATH;
	}

	@Override
	public void close() {
		if (socket != null) {
			socket.close();
		}
		if (http != null) {
			http.stop(0);
		}
	}

	private String udn() {
		return "uuid:" + info.serverUUID;
	}

	private void answerSearches() {
		byte[] buffer = new byte[2048];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
				String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
				String target = searchTarget(request);
				if (target == null) {
					continue;
				}
				byte[] answer = answer(target).getBytes(StandardCharsets.US_ASCII);
				socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
			} catch (IOException e) {
				if (socket.isClosed()) {
					return;
				}
			}
		}
	}

	/** The ST of an M-SEARCH that this device answers, else null. */
	private String searchTarget(String request) {
		if (!request.startsWith("M-SEARCH * HTTP/1.1")) {
			return null;
		}
		for (String line : request.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().toUpperCase(Locale.ROOT).equals("ST")) {
				String target = line.substring(colon + 1).trim();
				if (target.equals("ssdp:all") || target.equals("upnp:rootdevice")
						|| target.equals(DEVICE_TYPE) || target.equals(udn())) {
					return target;
				}
			}
		}
		return null;
	}

	private String answer(String target) {
		String usn = target.equals(udn()) ? udn() : udn() + "::" + (target.equals("ssdp:all") ? "upnp:rootdevice" : target);
		return "HTTP/1.1 200 OK\r\n"
				+ "CACHE-CONTROL: max-age=1800\r\n"
				+ "EXT:\r\n"
				+ "LOCATION: " + getLocation() + "\r\n"
				+ "SERVER: Java UPnP/1.0 BoxDiscovery/1.0\r\n"
				+ "ST: " + target + "\r\n"
				+ "USN: " + usn + "\r\n\r\n";
	}

	private String description() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
				+ "<device>\n"
				+ element("deviceType", DEVICE_TYPE)
				+ element("friendlyName", info.name)
				+ element("UDN", udn())
				+ element("socketIp", info.socketIp)
				+ element("socketPort", String.valueOf(info.socketPort))
				+ element("filePort", String.valueOf(info.filePort))
				+ element("dlnaAddress", info.dlnaAddress)
				+ element("serverUUID", info.serverUUID)
				+ element("needPwd", info.needPwd ? "1" : "0")
				+ element("backupPath", info.backupPath)
				+ "</device>\n</root>\n";
	}

	private static String element(String name, String value) {
		String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">\n";
	}
}
