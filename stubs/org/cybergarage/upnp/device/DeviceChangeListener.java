// Stand-in for the CyberLink UPnP library's DeviceChangeListener: told of each device that a
// ControlPoint search finds.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

public interface DeviceChangeListener {

	void deviceAdded(Device device);
}
