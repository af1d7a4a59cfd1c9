/*
 * Detects projection-capable devices through the native input_boost library and sends mouse data
 * through it. The library is loaded once when the class is initialised, and every native call
 * below is guarded by whether that load succeeded. The first instance starts one shared thread
 * that runs the native threadLoop. onRCRead decodes ProjectionPacket data, reads a JSON feature
 * description, and reports the sender to the AddDevicesInterface callback as a MAGICBOX device.
 */
package com.yunos.tvhelper.devmgr;

import android.util.Log;

import com.bravoro.blank.system.AddDevicesInterface;
import com.bravoro.blank.system.device.DeviceType;
import com.bravoro.blank.system.magicbox.packet.MagicBoxPacket;
import com.bravoro.blank.system.magicbox.packet.ProjectionPacket;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONObject;

public class RCDeviceDetectCenter {

	private AddDevicesInterface mAddDevices;

	final static String TAG = "blankSystem";

	private static boolean isLoadLibrary = false;
	
	static{
		try {
			System.loadLibrary("input_boost");
			isLoadLibrary = true;
		} catch (UnsatisfiedLinkError err) {
			Log.d(TAG, "System.loadLibrary fail");
			isLoadLibrary = false;
		}
	}
	
	private native int sendData(int client_id, byte[] data);

	private native int connect(String ip, int port);
	
	final native void threadLoop();
	
	private native int getLoopState();

	private native int close();
	
	private native int destroy();
	
	/**
	 * This thread is static, so it is shared by every instance and is never restarted once it has
	 * been set.
	 */
	static Thread sNetThread = null;

	public RCDeviceDetectCenter(AddDevicesInterface callback) {
		// Only the first instance starts the loop thread, and later instances share it. Without the
		// library there is no loop to run.
		if (isLoadLibrary && sNetThread == null) {
			sNetThread = new Thread() {
				public void run() {
					threadLoop();
				}
			};
			sNetThread.start();
		}
		mAddDevices = callback;
	}

	/**
	 * Returns the value of an Integer or of a String holding a number, and -1 otherwise. For
	 * example, "8080" gives 8080, "abc" gives -1, and a Double gives -1.
	 */
	private int objectToInt(Object object) {
		int ret = -1;
		if (object instanceof String) {
			String str = (String) object;
			try {
				ret = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				Log.d("emote", "object is not string type!");
			}
		} else if (object instanceof Integer) {
			ret = ((Integer) object).intValue();
		}
		return ret;
	}

	private void onRCConnect(int client_id) {
		onClientConnect(client_id);
	}

	private void onClientConnect(int client_id) {
	}

	private void onRCRead(int client_id, String ip, byte[] buffer) {
		int key = -1;
		// Only data with client_id 10100 is decoded as a ProjectionPacket; data with any other id
		// is ignored.
		if (client_id == 10100) {
			ByteBuffer buf = ByteBuffer.wrap(buffer);
			MagicBoxPacket packet = new ProjectionPacket();
			if (packet.decode(buf)) {
				ProjectionPacket projectionPacket = (ProjectionPacket) packet;
				// Needs at least one positive feature flag and a mediaprojection property holding
				// UTF-8 JSON bytes.
				if ((projectionPacket.featureFlags > 0 || projectionPacket.extFeatureFlags > 0)
						&& projectionPacket.properties.containsKey("mediaprojection")) {
					byte[] jsonData = (byte[]) projectionPacket.properties.get("mediaprojection");
					int projection_features = -1;
					int projection_port = -1;
					try {
						JSONObject object = new JSONObject(new String(jsonData,
								"UTF-8"));
						projection_features = objectToInt(object
								.get("features"));
						projection_port = objectToInt(object
								.get("projectionport"));
						if (mAddDevices != null){
							InetAddress address = InetAddress.getByName(ip);
							// The device is reported on the fixed port 13510, not on the parsed
							// projection_port, and its extra value is null.
							mAddDevices.onDetected(address, 13510, projectionPacket.deviceName, DeviceType.MAGICBOX, null);
						}
					} catch (Exception e) {
					}

					// This log runs even when parsing or address lookup threw, and the catch
					// swallows the error. Any value not reached stays at -1.
					Log.d("blankSystem", "projection_features = "
							+ projection_features + " projection_port = "
							+ projection_port);
					return;
				}
			}
		}

	}

	private void onClientRead(int client_id, byte[] buffer) {
	}

	private void onRCClose() {
		onClientClose();
	}

	private void onClientClose() {
	}

	private void onRCError(int code) {
	}

	private void onClientError(int code) {
	}

	private void onNativeCrashed() {
	}
	
	
	public int sendMouseData(int clientId, int action, int x, int y, int id, int reserved) {
		// Field order is action, id, x, y, reserved. For example, action 1, x 100, y 200, id 0 and
		// reserved 0 give "[1,0,100,200,0]".
		String temp = String
				.format(Locale.US, "[%d,%d,%d,%d,%d]", action, id, x, y, reserved);
		byte data[] = temp.getBytes(Charset.forName("utf-8"));
		sendData(clientId, data);
		// Returns 0 whatever sendData returns.
		return 0;
	}

	public int sendSensorData(int data_x, int data_y, int data_z, int event_id) {
		return 0;
	}

	/**
	 * If the library did not load, start, stop and stopDetect do nothing.
	 */
	public void start(InetAddress serverIp, int port) {
		if(isLoadLibrary){
			connect(serverIp.getHostAddress(), port);
		}
	}

	public void stop() {
		if(isLoadLibrary){
			close();
		}
	}
	
	public void stopDetect() {
		if(isLoadLibrary){
			destroy();
		}
	}
}
