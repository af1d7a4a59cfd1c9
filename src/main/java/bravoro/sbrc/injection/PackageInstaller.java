/*
 * Base for the ways of installing packages, plus one shared registry that lets an install wait for
 * its package to appear. createPackageInstallers returns the installers to use, here a single
 * PhoneAppInstaller. A subclass calls awaitInstall, which puts a latch under the package name and
 * blocks on it; notifyInstalled, called when that package shows up, counts the latch down and
 * wakes it. estimateInstallMillis gives a size-based value to pass as maxMs.
 */
package bravoro.sbrc.injection;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class PackageInstaller {
  /** Package name to the latch of the install waiting for it. */
  private static final HashMap waitingInstalls = new HashMap();

  public static List createPackageInstallers(Context context) {
    List installers = new ArrayList();
    installers.add(new PhoneAppInstaller());
    return installers;
  }

  /**
   * With no install waiting for the package, nothing happens. The latch is read under the map's
   * lock but counted down outside it.
   */
  public static void notifyInstalled(String packageName) {
    CountDownLatch latch;
    synchronized (waitingInstalls) {
      latch = (CountDownLatch) waitingInstalls.get(packageName);
    }
    if (latch != null) {
      latch.countDown();
    }
  }

  /** Allows 20 s plus 1 s per 500 KB of the APK. */
  protected long estimateInstallMillis(File apk) {
    // length / 500 is in ms, so 500 bytes take 1 ms; a 10,000,000-byte APK gives 20000 + 20000 =
    // 40000 ms.
    return 20000L + apk.length() / 500;
  }

  protected void awaitInstall(String packageName, long maxMs) throws InterruptedException {
    CountDownLatch latch = new CountDownLatch(1);
    synchronized (waitingInstalls) {
      waitingInstalls.put(packageName, latch);
    }
    try {
      // Returns on countDown or after maxMs alike, so the caller cannot tell from the return which
      // one happened.
      latch.await(maxMs, TimeUnit.MILLISECONDS);
    } finally {
      // The entry is removed even on interrupt, so a later notifyInstalled for the package finds
      // no latch.
      synchronized (waitingInstalls) {
        waitingInstalls.remove(packageName);
      }
    }
  }

  public abstract void install(String packageName, String apkPath);

  public abstract void uninstall(String packageName);

  public abstract boolean supportsUninstall();

  public abstract boolean isPrivileged();

  public abstract boolean isAvailable(InputTextReader reader, UUID deviceId);
}
