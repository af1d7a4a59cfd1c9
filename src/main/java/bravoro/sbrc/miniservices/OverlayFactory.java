package bravoro.sbrc.miniservices;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * OverlayFactory provides a static method for creating and registering an overlay.
 *
 */
@SuppressWarnings("unused")
public final class OverlayFactory {
	/**
	 * Create an overlay for the given Context.
	 * @param context The Context to create the overlay in.
	 * @param title A window title to apply to the overlay window.
	 * @return The overlay as a FrameLayout.
	 */
	public static FrameLayout createOverlay(Context context, String title) {
        // Fetch the WindowManager for application use.
		context = context.getApplicationContext();
		WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		FrameLayout layout = new FrameLayout(context);

        // Skyworth models get the overlay without hardware acceleration.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        if (!Build.MODEL.contains("Skyworth")) {
            flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }

		// Use TYPE_SYSTEM_ALERT if we have the permission; otherwise, fall back to TYPE_TOAST.
		int windowType = (context.checkCallingOrSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED)
                ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_TOAST;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                               WindowManager.LayoutParams.MATCH_PARENT, windowType,
                               flags, PixelFormat.TRANSLUCENT);
		params.setTitle(title);
		wm.addView(layout, params);
		return layout;
	}
}
