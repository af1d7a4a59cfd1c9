/*
 * Java side of the native input_boost client. The constructor creates an InputBoostHandler and
 * starts a named thread that runs InputBoostLoop. The on* methods handle connection state,
 * incoming typed messages and the current foreground app name. On connect, the client sends two
 * native messages. A message of type 264 carries JSON whose virtual_audio_dev module fills in
 * version, feature and dataPort; once all three are set, they are copied into a
 * VirtualAudioDevInfo. The native library is loaded lazily through loadLibrary, and its result is
 * kept in a static flag.
 */
package com.yunos.tvhelper.inputboost;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bravoro.blank.system.SystemEventSink;
import com.bravoro.blank.system.magicbox.StringHelper;
import com.bravoro.blank.system.magicbox.VirtualAudioDevInfo;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputBoostClient {
	private final String logTag = "InputBoostClient";

	static private boolean libLoaded = false;
	public static String sdkVersion = "default";

	boolean running = false;
	Thread loopThread;

	int feature = -1;
	int version = -1;
	int dataPort = -1;

	int pendingMode = 0;
	String pendingName;

	SystemEventSink sink;
	
	String appName = "";

	public InputBoostListener listener;

	HashSet listeners = new HashSet();

	VirtualAudioDevInfo audioDevInfo;
	
	/**
	 * Static and shared by all instances; it is sent as the payload of message 280 on each
	 * connect.
	 */
	public static int packetSize = 32;

	private Handler handler = null;

	public InputBoostClient() {
		this.loopThread = new Thread(new InputBoostLoop(
				InputBoostClient.this), "inputBoostClientLoop");

		Log.d("inputBoost", "InputBoostClient()----");

		handler = new InputBoostHandler(this);

		loopThread.start();
	}

	void onClientConnect(int state) {
		Log.i(logTag, "onClientConnect: " + state);
		// Only state 1 takes the connect path. Any other value clears appName and calls
		// listener.onDisconnected if a listener is set.
		if (state == 1) {
			if (loadLibrary()) {
				// Sends message 8 with no payload, then message 280 with packetSize, for example
				// "[32]" at the default size.
				sendData(8, null);
				sendArrayData(280, packetSize);
			}
		} else {
			appName = "";
			if (listener != null) {
				listener.onDisconnected();
			}
		}
		if (listeners != null) {
			// registered listeners are iterated but not notified
			for (Object item : listeners) {
			}
		}
	}

	void onClientRead(int type, byte[] data) {
		String msg = new String(data, Charset.forName("utf-8"));
		switch (type) {
			case 264:
				Log.i(logTag, "virtual audio dev info:" + msg);
				parseModules(msg);
				// The three values persist between messages, so a later message without the module
				// can still rebuild audioDevInfo from values set earlier.
				if (version != -1 && feature != -1 && dataPort != -1) {
					audioDevInfo = new VirtualAudioDevInfo();
					audioDevInfo.feature = feature;
					audioDevInfo.version = version;
					audioDevInfo.dataPort = dataPort;
				}
				break;
			case 268435457:
				// The whole payload becomes the static sdkVersion, which is shared by every
				// instance.
				sdkVersion = msg;
				Log.i(logTag, " buffer size = " + data.length);
				Log.i(logTag, " m_CunSDKVersion = " + sdkVersion);
				break;
			default:
				break;
		}
		if (listeners != null) {
			// registered listeners are iterated but not notified
			for (Object item : listeners) {
			}
		}
	}

	void onClientApp(byte[] data) {
		String name = new String(data, Charset.forName("utf-8"));
		Log.d(logTag, "onClientApp:" + name);
		// Empty names, and names equal to the current appName ignoring case, leave appName
		// unchanged.
		if (!StringHelper.isEmpty(name) && !appName.equalsIgnoreCase(name)) {
			appName = name;
			if (listeners != null) {
				// registered listeners are iterated but not notified
				for (Object item : listeners) {
				}
			}
		}
	}

	void onClientClose() {
		Log.i(logTag, "onClientClose");
		appName = "";
		if (listeners != null) {
			// registered listeners are iterated but not notified
			for (Object item : listeners) {
			}
		}
	}

	void onClientError(int err) {
		Log.i(logTag, "onClientError, err: " + err);
		appName = "";
		if (listeners != null) {
			// registered listeners are iterated but not notified
			for (Object item : listeners) {
			}
		}
	}

	public final int sendArrayData(int clientId, int key) {

		if (loadLibrary() == true) {
			// Wraps key in brackets; for example, key 32 becomes "[32]". The method returns 0
			// whether or not anything was sent.
			String data_temp = String.format(Locale.US, "[%d]", key);
			byte[] data = data_temp.getBytes(Charset.forName("utf-8"));
			sendData(clientId, data);
		}
		return 0;
	}

	final void parseModules(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		JSONObject object;
		try {
			object = new JSONObject(msg);
			// getJSONArray throws JSONException when modules is missing. The same happens when a
			// module lacks name, version, feature or data_port. The exception is logged, and any
			// fields assigned before the throw keep their new values.
			JSONArray jsonArray = object.getJSONArray("modules");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject module = jsonArray.getJSONObject(i);
					if (module != null) {
						String name = module.getString("name");
						// If several modules match, the last one wins.
						if (name.equalsIgnoreCase("virtual_audio_dev"))	{
							version = module.getInt("version");
							feature = module.getInt("feature");
							dataPort= module.getInt("data_port");
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e(logTag, "parse exception: " + e.toString());
		}
	}
	
	public static void init(){
		loadLibrary();
	}
	
	final static boolean loadLibrary() {
		// A failed load leaves libLoaded false, so each later call tries System.loadLibrary again.
		if (!libLoaded) {
			try {
				System.loadLibrary("input_boost");
				libLoaded = true;
			} catch (UnsatisfiedLinkError err) {
				libLoaded = false;
				Log.d("InputBoostClient", "System.loadLibrary fail");
				err.printStackTrace();
			}
		}

		return libLoaded;
	}

	native int sendData(int client_id, byte[] data);

	native int connect(String ip, int port);

	final native void threadLoop();

	native int close();
}
