/*
 * Callback that is given each detected device's address, port, name, type and extra data.
 */
package com.bravoro.blank.system;

import com.bravoro.blank.system.device.DeviceType;

import java.net.InetAddress;

public interface AddDevicesInterface {

	void onDetected(InetAddress address, int port, String name, DeviceType type, Object extra);
}
