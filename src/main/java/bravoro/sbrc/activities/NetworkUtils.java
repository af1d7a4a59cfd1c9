/*
 * Static network and stream helpers. They read a stream to its end, report whether Wi-Fi or
 * Ethernet is connected, and find the device's first non-loopback IPv4 address.
 */
package bravoro.sbrc.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NetworkUtils {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Copies in 1024-byte chunks until read returns -1 and returns everything read. An empty
     * stream gives an empty array, and the stream is left open for the caller.
     */
    public static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];

        while (true) {
            int count = in.read(buf);
            if (count == -1) {
                break;
            }
            out.write(buf, 0, count);
        }

        return out.toByteArray();
    }

    /**
     * Returns true if either Wi-Fi or Ethernet reports connected. Other network types, such as
     * mobile data, are ignored.
     */
    public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo ethInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		// getNetworkInfo returns null on devices without that network type, so each info is
		// checked before use.
		if (wifiInfo != null && wifiInfo.isConnected()
				|| ethInfo != null && ethInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address){
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        // Reached when no address matches or the interface listing throws SocketException.
        return null;
    }
}
