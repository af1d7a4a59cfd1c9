package bravoro.sbrc.client;

import android.view.KeyEvent;

/**
 * Remote control keys.
 */
public enum RemoteKey {
    /**
     * Power key.
     */
    kPower((byte)0x00, KeyEvent.KEYCODE_POWER),

    /**
     * Reboot device.
     */
    kReboot((byte)0x01, KeyEvent.KEYCODE_POWER),

    /**
     * Volume down key.
     */
    kVolumeDown((byte)0x02, KeyEvent.KEYCODE_VOLUME_DOWN),

    /**
     * Volume up key.
     */
    kVolumeUp((byte)0x03, KeyEvent.KEYCODE_VOLUME_UP),

    /**
     * Home key.
     */
    kHome((byte)0x04, KeyEvent.KEYCODE_HOME),

    /**
     * Menu key.
     */
    kMenu((byte)0x05, KeyEvent.KEYCODE_MENU),

    /**
     * Back key.
     */
    kBack((byte)0x06, KeyEvent.KEYCODE_BACK),

    /**
     * Up key.
     */
    kUp((byte)0x07, KeyEvent.KEYCODE_DPAD_UP),

    /**
     * Left key.
     */
    kLeft((byte)0x08, KeyEvent.KEYCODE_DPAD_LEFT),

    /**
     * Down key.
     */
    kDown((byte)0x09, KeyEvent.KEYCODE_DPAD_DOWN),

    /**
     * Right key.
     */
    kRight((byte)0x0a, KeyEvent.KEYCODE_DPAD_RIGHT),

    /**
     * OK key.
     */
    kOk((byte)0x0b, KeyEvent.KEYCODE_DPAD_CENTER),

    /**
     * Channel down key.
     */
    kChannelDown((byte)0x0c, KeyEvent.KEYCODE_CHANNEL_DOWN),

    /**
     * Channel up key.
     */
    kChannelUp((byte)0x0d, KeyEvent.KEYCODE_CHANNEL_UP),

    /**
     * Video source key.
     */
    kVideoSource((byte)0x0e, KeyEvent.KEYCODE_TV_INPUT),

    /**
     * Volume mute key.
     */
    kVolumeMute((byte)0x0f, KeyEvent.KEYCODE_VOLUME_MUTE),

    /**
     * 0 number key.
     */
    k0((byte)0x14, KeyEvent.KEYCODE_0),

    /**
     * 1 number key.
     */
    k1((byte)0x15, KeyEvent.KEYCODE_1),

    /**
     * 2 number key.
     */
    k2((byte)0x16, KeyEvent.KEYCODE_2),

    /**
     * 3 number key.
     */
    k3((byte)0x17, KeyEvent.KEYCODE_3),

    /**
     * 4 number key.
     */
    k4((byte)0x18, KeyEvent.KEYCODE_4),

    /**
     * 5 number key.
     */
    k5((byte)0x19, KeyEvent.KEYCODE_5),

    /**
     * 6 number key.
     */
    k6((byte)0x1a, KeyEvent.KEYCODE_6),

    /**
     * 7 number key.
     */
    k7((byte)0x1b, KeyEvent.KEYCODE_7),

    /**
     * 8 number key.
     */
    k8((byte)0x1c, KeyEvent.KEYCODE_8),

    /**
     * 9 number key.
     */
    k9((byte)0x1d, KeyEvent.KEYCODE_9),

    /**
     * Show system volume panel.
     */
    kShowVolume((byte)0x1e, KeyEvent.KEYCODE_VOLUME_MUTE);

    /**
     * Bytecode of the key used in remote.
     */
    public final byte remoteCode;

    /**
     * Android key code in {@link android.view.KeyEvent}.
     */
    public final int keyCode;

    /**
     * remoteCode is the byte used by the remote; keyCode is the Android key it maps to. Several
     * keys share a keyCode (kPower and kReboot both use KEYCODE_POWER, kVolumeMute and kShowVolume
     * both use KEYCODE_VOLUME_MUTE), so a keyCode does not identify a single RemoteKey.
     */
    RemoteKey(byte remoteCode, int keyCode) {
        this.remoteCode = remoteCode;
        this.keyCode = keyCode;
    }

    /**
     * Returns {@link RemoteKey} from the given code.
     *
     * @param code remote control key code.
     * @return {@link RemoteKey} object specified by the given key code, or {@code null} if none is.
     */
    public static RemoteKey fromRemoteCode(byte code) {
        // Each code is named explicitly, so reordering the constants does not change the result.
        // All codes are below 0x80, so they fit a signed byte as case labels. Codes 0x10 to 0x13
        // and any other unlisted byte return null.
        switch (code) {
            case 0x00:
                return RemoteKey.kPower;
            case 0x01:
                return kReboot;
            case 0x02:
                return kVolumeDown;
            case 0x03:
                return kVolumeUp;
            case 0x04:
                return kHome;
            case 0x05:
                return kMenu;
            case 0x06:
                return kBack;
            case 0x07:
                return kUp;
            case 0x08:
                return kLeft;
            case 0x09:
                return kDown;
            case 0x0a:
                return kRight;
            case 0x0b:
                return kOk;
            case 0x0c:
                return kChannelDown;
            case 0x0d:
                return kChannelUp;
            case 0x0e:
                return kVideoSource;
            case 0x0f:
                return kVolumeMute;
            case 0x14:
                return k0;
            case 0x15:
                return k1;
            case 0x16:
                return k2;
            case 0x17:
                return k3;
            case 0x18:
                return k4;
            case 0x19:
                return k5;
            case 0x1a:
                return k6;
            case 0x1b:
                return k7;
            case 0x1c:
                return k8;
            case 0x1d:
                return k9;
            case 0x1e:
                return kShowVolume;
            default:
                return null;
        }
    }
}
