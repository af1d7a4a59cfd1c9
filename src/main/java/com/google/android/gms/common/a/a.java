/*
 * Reports whether the named installed package is in the stopped state, by testing its FLAG_STOPPED
 * bit; an unknown package yields false.
 */
package com.google.android.gms.common.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class a {
  public static boolean a(Context context, String packageName) {
    try {
      return (context.getPackageManager()
          .getApplicationInfo(packageName, 0).flags
          & ApplicationInfo.FLAG_STOPPED) != 0;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
