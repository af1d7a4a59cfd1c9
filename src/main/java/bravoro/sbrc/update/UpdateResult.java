package bravoro.sbrc.update;

/**
 * Results of {@link UpdateManager#checkForUpdates(boolean)}. The names the about page reads are
 * the same results seen from the user's side.
 */
public final class UpdateResult {
    public static final int NO_CACHE_FOLDER = -1;
    public static final int CHECKED_RECENTLY = 0;
    public static final int NO_UPDATES = 1;
    public static final int UPDATES_FOUND = 2;

    public static final int UPDATE_BY_USER = NO_CACHE_FOLDER;
    public static final int CHECKING = NO_UPDATES;
    public static final int DOWNLOADING_APKS = UPDATES_FOUND;
}
