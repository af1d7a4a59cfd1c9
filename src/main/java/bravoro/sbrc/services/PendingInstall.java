package bravoro.sbrc.services;

import android.graphics.Bitmap;

/**
 * An install requested by a phone, kept until the package is added, removed or cancelled.
 */
final class PendingInstall {
    final Bitmap icon;
    final String appName;
    final Bitmap avatar;
    final String nickname;

    PendingInstall(final Bitmap icon, final String appName, final Bitmap avatar,
            final String nickname) {
        this.icon = icon;
        this.appName = appName;
        this.avatar = avatar;
        this.nickname = nickname;
    }
}
