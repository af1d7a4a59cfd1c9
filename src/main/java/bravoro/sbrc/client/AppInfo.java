package bravoro.sbrc.client;

/**
 * Metadata of Android app installed in a device.
 */
public final class AppInfo {
    /**
     * Visible app name of this {@link AppInfo}.
     */
    public final String name;

    /**
     * Package name of the app.
     */
    public final String packageName;

    /**
     * Action launching the app.
     */
    public final String launchAction;

    /**
     * Raw app icon.
     */
    public final byte[] icon;

    /**
     * App version.
     */
    public final int version;

    /**
     * Whether this is a system app or not.
     */
    public final boolean isSystemApp;

    /**
     * Whether the app is hidden or not.
     */
    public final boolean isHiddenApp;

    /**
     * Creates a new app metadata.
     *
     * @param name        visible name of the app.
     * @param packageName package name of the app.
     * @param launchAction launch action which can be used to launch the app.
     * @param icon        raw app icon.
     * @param version     app version.
     * @param isSystemApp whether the application is a system app or not.
     * @param isHiddenApp whether the application is hidden or not.
     */
    public AppInfo(String name, String packageName, String launchAction, byte[] icon,
                   int version, boolean isSystemApp, boolean isHiddenApp) {
        // Nothing is checked here; any reference argument may be null.
        this.name = name;
        this.packageName = packageName;
        this.launchAction = launchAction;
        // The icon array is stored as passed, not copied, so later changes by the caller to that
        // array show through this final field.
        this.icon = icon;
        this.version = version;
        this.isSystemApp = isSystemApp;
        this.isHiddenApp = isHiddenApp;
    }
}
