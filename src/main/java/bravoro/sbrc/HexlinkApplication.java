/*
 * Application startup that first configures crash reporting, tagging reports with the channel read
 * from manifest meta-data and sending them without delay. Then, for vendorId 7 only, it shrinks
 * the display density of the app's Resources by a factor of 1.33 before any activity uses them.
 */
package bravoro.sbrc;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class HexlinkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // Falls back to unknown when the key is absent; a missing package leaves the channel
            // unset.
            String channel = applicationInfo.metaData.getString("UMENG_CHANNEL", "unknown");
            strategy.setAppChannel(channel);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        strategy.setAppReportDelay(0);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);

        Resources resources = getResources();
        Log.d("SBRC", "brand:" + TvBrandNames.vendorId + "|original device config:" + resources.getConfiguration());
        if (TvBrandNames.vendorId == 7) {
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            float multiple = 1.33f;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The compound division truncates back to int: 320 becomes 240.
                configuration.densityDpi /= multiple;
            } else {
                // Before API 17 the float density is scaled instead: 2.0 becomes about 1.50.
                displayMetrics.density /= multiple;
            }
            // Pushes the changed values into the shared Resources so later lookups use the smaller
            // density.
            resources.updateConfiguration(configuration, displayMetrics);
        }
    }
}
