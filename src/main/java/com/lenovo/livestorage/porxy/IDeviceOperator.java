/*
 * Contract for clearing, adding and removing cybergarage UPnP Device objects. A nested contract
 * lists DMS devices and gets or sets the selected one.
 */
package com.lenovo.livestorage.porxy;

import java.util.List;

import org.cybergarage.upnp.Device;

public abstract interface IDeviceOperator {
	
	public abstract void clearDevice();
	public abstract void addDevice(Device device);
	public abstract void removeDevice(Device device);
	
	
	public abstract interface IDMSDeviceOperator {
		public abstract List<Device> getDMSDeviceList();
		public abstract Device getDMSSelectedDevice();
		public abstract void setDMSSelectedDevice(Device dev);
	}
	
	

}
