/*
 * Handles media result broadcasts for a device request. A nonzero error goes to the service's task
 * state path. Otherwise the reported status byte is mapped to a MediaStatus, and its ordinal is
 * sent to the native layer under the device id and reply key.
 */
package bravoro.sbrc.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import bravoro.sbrc.client.MediaStatus;
import bravoro.sbrc.miniservices.BaseServiceNative;

import java.util.UUID;

final class MediaStatusReceiver extends BroadcastReceiver {
    final SbrcService service;

    MediaStatusReceiver(final SbrcService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();

        // Bundle.getInt and getLong return 0 for missing keys, so an absent "error" counts as
        // success.
        final int errorCode = extras.getInt("error");
        final int replyKey = extras.getInt("replyKey");
        final long mostSignificantBits = extras.getLong("deviceIdHi");
        final long leastSignificantBits = extras.getLong("deviceIdLo");
        final UUID deviceId = new UUID(mostSignificantBits, leastSignificantBits);

        if (errorCode != 0) {
            service.onTaskState(deviceId, replyKey, errorCode);
        } else {
            final byte statusBytecode = extras.getByte("status");
            // The native call gets the enum's ordinal, not the raw byte that was received.
            final MediaStatus mediaStatus = MediaStatus.valueOf(statusBytecode);
            BaseServiceNative.mediaResult(
                    service.binder.nativeHandle, deviceId.getMostSignificantBits(),
                    deviceId.getLeastSignificantBits(), replyKey, (byte) mediaStatus.ordinal());
        }
    }
}
