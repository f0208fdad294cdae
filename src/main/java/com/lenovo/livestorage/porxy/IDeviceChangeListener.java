/*
 * Single callback carrying a flag that marks a selected-device change.
 */
package com.lenovo.livestorage.porxy;

public abstract interface IDeviceChangeListener {

	public abstract void onDeviceChange(boolean isSelDeviceChange);

}
