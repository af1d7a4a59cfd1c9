/*
 * Sets up one shared Google Analytics tracker per process and sends events through it. initialize
 * stores the device info and app version and creates defaultTracker. If the tracker has no
 * uncaught exception handler yet, it installs one built from the tracker, and it registers
 * activity lifecycle callbacks. sendEvent hands each event to a SendEventTask on a thread pool,
 * and that task reads defaultTracker only when it runs.
 */
package bravoro.sbrc.analytics;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.analytics.j;

import bravoro.sbrc.util.ExecutorFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Wrapper SDK for Google Analytics to support event tracking.
 * */
public final class Analytics {

	/**
	 * Package-private so SendEventTask can read it; null until initialize has run.
	 */
	static com.google.android.gms.analytics.q defaultTracker;
	private static com.google.android.gms.analytics.h googleAnalytics;
	private static final ExecutorService analyticsExecutor = ExecutorFactory.newSingleThread("Analytics");
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static String deviceInfo = null;
	private static String appVersion = null;
	/**
	 * A cached pool may run several SendEventTasks at once, so events need not reach the tracker
	 * in call order.
	 */
	private static final ExecutorService eventExecutor = Executors.newCachedThreadPool();
	private static boolean initialized = false;


	/**
	 * Initializes Google Analytics SDK.
	 * 
	 * @param context Application context.
	 * @param appVersion Current application version.
	 * */
	public static void initialize(Context context, String appVersion) {
		// Only the first call has any effect; later calls keep the first context's device info and
		// appVersion.
		if(!initialized) {
			deviceInfo = buildDeviceInfo(context);
			Analytics.appVersion = appVersion;
			googleAnalytics = com.google.android.gms.analytics.h.a(context);
			
			googleAnalytics.f.c().b();
			
			defaultTracker = googleAnalytics.a("UA-XXXXXXXX-X");
			synchronized (defaultTracker) {
				Context trackerContext;
				Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
				// The null check on e means the handler is built and installed once per tracker,
				// wrapping whatever default handler was set before.
				if (defaultTracker.e == null) {
					trackerContext = defaultTracker.h.a;
					uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
					defaultTracker.e = new com.google.android.gms.analytics.g(defaultTracker, uncaughtExceptionHandler, trackerContext);
					Thread.setDefaultUncaughtExceptionHandler(defaultTracker.e);
					defaultTracker.b("Uncaught exceptions will be reported to Google Analytics");
				}
			}
			defaultTracker.a = true;
			
			enableAutoActivityTracking(defaultTracker.d);
			initialized = true;
		}
	}
	
	

	
	/**
	 * NewApi is suppressed because registerActivityLifecycleCallbacks, added in API 14, is guarded
	 * by the inline SDK_INT check below.
	 */
	@SuppressLint("NewApi")
	private static void enableAutoActivityTracking(com.google.android.gms.analytics.s appSettings){
		appSettings.a = true;

		if (appSettings.b_3 < 0L) {
			if (!appSettings.a) {
				com.google.android.gms.analytics.h analytics = appSettings.h.d();
				com.google.android.gms.analytics.s trackerSettings = appSettings.c.d;
				analytics.b.remove(trackerSettings);
				return;
			}
		}
		com.google.android.gms.analytics.h analytics = appSettings.h.d();
		com.google.android.gms.analytics.s trackerSettings = appSettings.c.d;
		analytics.b.add(trackerSettings);
		
		Application application;
		Context appContext = analytics.f.a;
		if  (appContext instanceof Application) {
			application = (Application) appContext;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// analytics.c records the registration, so the callbacks are registered at most
				// once even if this runs again.
				if (!analytics.c) {
					j callbacks = new j (analytics);
					application.registerActivityLifecycleCallbacks(callbacks);
					analytics.c = true;
				}
			}
		}
	}
	

	public static String getDeviceInfo() {
		return deviceInfo;
	}

	public static void sendEvent(String category, String label, String action) {
		// The argument order differs: sendEvent takes (category, label, action) while
		// SendEventTask takes (category, action, label).
		eventExecutor.execute(new SendEventTask(category, action, label));
	}
	
	/**
	 * Returns JSON with mac and device_id, or null if any step throws, for example a
	 * SecurityException when a needed permission is missing. device_id falls back in order: the
	 * telephony device ID if non-empty, else the MAC address, else ANDROID_ID. A null MAC makes
	 * JSONObject.put drop the mac key.
	 */
	private static String buildDeviceInfo(Context context) {
		String deviceInfo = null;
		try {
			JSONObject jsonObject = new JSONObject();

			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			String macAddress = info.getMacAddress();

			jsonObject.put("mac", macAddress);
			jsonObject.put("device_id", TextUtils.isEmpty(deviceId) ? (TextUtils.isEmpty(macAddress) ? 
					Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)
					: macAddress)
					: deviceId);

			deviceInfo = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}

	/**
	 * Shifts the current time back 4 hours (1000*60*60*4 = 14,400,000 ms) and formats it in the
	 * default time zone. The date therefore changes at 04:00 rather than midnight: at 03:00 it
	 * still returns the previous day.
	 */
	public static String getAdjustedDate() {
		Date date = new Date();
		date.setTime(date.getTime() - 1000 * 60 * 60 * 4);
		return dateFormat.format(date);
	}
}
