// Stand-in for the CyberLink UPnP library's Device: a root device read from the description that
// a ControlPoint search fetched from an answer's LOCATION, with the storage box's own fields.
//
// The box's fields are child elements of <device> beside the standard ones:
//   <socketIp> <socketPort> <filePort> <dlnaAddress> <serverUUID> <needPwd> <backupPath>
// isOurServer() holds when the description carries the box's request socket (<socketPort> > 0)
// and its <serverUUID>; any other UPnP device (a plain media server, a router) lacks them.
package org.cybergarage.upnp;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Device {

	/** Row state of the device list on the login screen. */
	public boolean isChecked;

	private final String location;
	private final String deviceType;
	private final String friendlyName;
	private final String udn;
	private final String socketIp;
	private final int socketPort;
	private final int filePort;
	private final String dlnaAddress;
	private final String serverUUID;
	private final boolean needPwd;
	private final String backupPath;

	/** Reads the device from the <device> element of the description found at location. */
	public Device(String location, Element device) {
		this.location = location;
		deviceType = text(device, "deviceType");
		friendlyName = text(device, "friendlyName");
		udn = text(device, "UDN");
		socketIp = text(device, "socketIp");
		socketPort = number(device, "socketPort");
		filePort = number(device, "filePort");
		String dlna = text(device, "dlnaAddress");
		dlnaAddress = dlna == null ? "" : dlna;
		serverUUID = text(device, "serverUUID");
		String pwd = text(device, "needPwd");
		needPwd = "1".equals(pwd) || "true".equalsIgnoreCase(pwd);
		backupPath = text(device, "backupPath");
	}

	private static String text(Element parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(localName(node))) {
				return node.getTextContent().trim();
			}
		}
		return null;
	}

	private static String localName(Node node) {
		String name = node.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	private static int number(Element parent, String name) {
		String value = text(parent, name);
		try {
			return value == null ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getUDN() {
		return udn;
	}

	public String getName() {
		return friendlyName;
	}

	public boolean isOurServer() {
		return socketPort > 0 && serverUUID != null && !serverUUID.isEmpty();
	}

	public String getLenovoSocketIp() {
		return socketIp;
	}

	public int getLenovoSocketPort() {
		return socketPort;
	}

	public int getLenovoFilePort() {
		return filePort;
	}

	public String getLenovoDLNAAddress() {
		return dlnaAddress;
	}

	public String getLenovoServerUUID() {
		return serverUUID;
	}

	public boolean getNeedPwd() {
		return needPwd;
	}

	public String getBackupPath() {
		return backupPath;
	}

	@Override
	public String toString() {
		return friendlyName + " (" + udn + ") at " + location;
	}
}
