package bravoro.sbrc.input;

import android.graphics.PointF;
import android.graphics.Rect;

import bravoro.sbrc.ClientKey;
import bravoro.sbrc.NavigationMode;

import java.util.HashSet;
import java.util.UUID;

/**
 * Base class for turning pointer input into client events.
 */
public abstract class PointerMode {
    /** Navigation mode of this input mode */
    final NavigationMode navigationMode;

    /* Whether several pointers may be active at the same time. */
    final private boolean multiTouch;
    /**
     * Holds ClientKey entries. Lookups build a fresh ClientKey, so matching depends on ClientKey
     * equality.
     */
    private HashSet<ClientKey> activePointers;
    private ClientKey activePointer = null;

    /** Presses from other pointers are ignored while a single-touch pointer keeps this at or above zero. */
    private int holdCount = 0;
    // Pointer that sent the latest handled event.
    public UUID pointerId = null;

    public PointerMode(final NavigationMode navigationMode, final boolean multiTouch) {
        this.navigationMode = navigationMode;
        this.multiTouch = multiTouch;
        // Only multi-touch modes keep a set of active pointers
        activePointers = multiTouch ? new HashSet<ClientKey>() : null;
    }

    /**
     * True while any pointer is held, in either single- or multi-touch mode.
     */
    public final boolean isActive() {
        return activePointer != null || (activePointers != null && !activePointers.isEmpty());
    }


    /**
     * Cancels every held pointer, and clears holdCount so the next press is accepted.
     */
    final public void reset() {
        if (activePointer != null) {
            onCancel(activePointer.uuid, activePointer.slot);
            activePointer = null;
        }
        if (activePointers != null) {
            for (final ClientKey key : activePointers) {
                onCancel(key.uuid, key.slot);
            }
            activePointers.clear();
        }
        holdCount = 0;
    }

    public final void press(final UUID pointerId, final int slot, final PointF point, final Rect rect) {
        final ClientKey key = new ClientKey(pointerId, slot);
        if (multiTouch) {
            activePointers.add(key);
        } else {
            // In single-touch mode, press and each move set holdCount to 10, and every press
            // decrements it. A new pointer is ignored until 11 presses arrive with no move
            // between. After a release holdCount is 0, so the next press gets in.
            --holdCount;
            if (holdCount >= 0) {
                return;
            }
            if (activePointer != null) {
                // The pointer being replaced is canceled before the new one takes over.
                onCancel(activePointer.uuid, activePointer.slot);
            }
            activePointer = key;
            holdCount = 10;
        }
        // Records the pointer behind the latest handled event.
        this.pointerId = pointerId;
        onPress(pointerId, slot, point, rect);
    }

    /**
     * Returns true only if this mode holds the pointer. GridInputMode stops searching children on
     * true.
     */
    public final boolean move(final UUID pointerId, final int slot, final PointF point, final Rect rect) {
        boolean handled = false;
        final ClientKey key = new ClientKey(pointerId, slot);
        if (multiTouch ? activePointers.contains(key) : key.equals(activePointer)) {
            holdCount = 10;
            this.pointerId = pointerId;
            onMove(pointerId, slot, point, rect);
            handled = true;
        }
        return handled;
    }

    public final void release(final UUID pointerId, final int slot, final PointF point, final Rect rect) {
        final ClientKey key = new ClientKey(pointerId, slot);
        // In single-touch mode, releases from any pointer other than the held one are ignored.
        if (multiTouch ? activePointers.remove(key) : key.equals(activePointer)) {
            holdCount = 0;
            activePointer = null;
            this.pointerId = pointerId;
            onRelease(pointerId, slot, point, rect);
        }
    }

    /**
     * Called when a pointer presses on this mode.
     */
    protected abstract void onPress(UUID pointerId, int slot, PointF point, Rect rect);

    /**
     * Called when an active pointer moves.
     */
    protected abstract void onMove(UUID pointerId, int slot, PointF point, Rect rect);

    /**
     * Called when an active pointer is released.
     */
    protected abstract void onRelease(UUID pointerId, int slot, PointF point, Rect rect);

    /**
     * Called when an active pointer is canceled.
     */
    protected abstract void onCancel(UUID pointerId, int slot);
}
