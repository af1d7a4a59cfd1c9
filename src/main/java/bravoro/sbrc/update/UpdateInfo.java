/*
 * A parcelable record of an update ready to install: the package name, app name, version name and
 * code, downloaded APK and description. writeToParcel and the Parcel constructor move these six
 * fields in the same order. The APK file travels as its path string.
 */
package bravoro.sbrc.update;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * An update ready to be installed: the package, its new version and the downloaded APK.
 */
public final class UpdateInfo implements Parcelable {
    /**
     * Android rebuilds UpdateInfo instances from a parcel through this CREATOR field.
     */
    public static final Parcelable.Creator CREATOR = new UpdateInfoCreator();

    public final String packageName;
    public final String appName;
    public final String version;
    public final int versionCode;
    public final File apkFile;
    public final String description;

    public UpdateInfo(String packageName, String appName, String version, int versionCode, File file, String description) {
        this.packageName = packageName;
        this.appName = appName;
        this.version = version;
        this.versionCode = versionCode;
        this.apkFile = file;
        this.description = description;
    }

    /**
     * Reads must follow the exact order writeToParcel writes; swapping two reads would put one
     * string into the other's field.
     */
    UpdateInfo(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        version = in.readString();
        versionCode = in.readInt();
        // Only the path crosses the parcel, so the File is rebuilt here from that string.
        apkFile = new File(in.readString());
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeString(version);
        dest.writeInt(versionCode);
        // apkFile must be non-null here, or getPath throws a NullPointerException.
        dest.writeString(apkFile.getPath());
        dest.writeString(description);
    }
}
