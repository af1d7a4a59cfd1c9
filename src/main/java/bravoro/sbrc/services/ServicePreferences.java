package bravoro.sbrc.services;

import android.content.Context;

public final class ServicePreferences {
    /**
     * Nothing has been stored yet, so this is the first connection.
     */
    public static boolean isLoginStatePending(final String loginState) {
        return loginState == null || loginState.length() == 0;
    }

    public static void putString(final Context context, final String key, final String value) {
        context.getSharedPreferences("bravoro.sbrc.services", 0).edit().putString(key, value).commit();
    }
}
