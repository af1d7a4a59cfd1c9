package bravoro.sbrc.input;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;

import bravoro.sbrc.NavigationMode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Turns touch moves into directional input. A short tap sends a center event, and holding the pointer
 * still for a long time sends a long press event.
 */
public abstract class LongPressDPadMode extends PointerMode {
    /** Interval in milliseconds between repeated direction events. */
    private final long repeatInterval = 100;
    /**
     * Both thresholds are squared pixel distances: 40 px to send the first direction, 50 px for
     * each later step. They are compared with dx*dx+dy*dy, so no square root is needed.
     */
    private float moveThreshold = 40*40;
    private float repeatThreshold = 50*50;
    /**
     * There is one scheduler thread for all instances, so long press and repeat callbacks run on
     * it, not on the input thread.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /** Track how far pointer has moved since last event */
    private final PointF lastPoint = new PointF();
    /**
     * When true, moving again in the same direction also sends direction events.
     */
    public boolean forceSend = false;

    private long pressTime = 0;
    private long lastMoveTime = 0;
    private int moveCount;
    /** Last sent direction, or 0 when none has been sent yet. */
    int direction = 0;

    /** Delay in milliseconds before a long press is reported. */
    public long longPressDelay = 1000;
    /** Scheduled long press event */
    private ScheduledFuture longPressFuture = null;
    /**
     * These tasks are created once and rescheduled on every press or move.
     */
    private final Runnable longPressTask = new LongPressTask(this);

    /** Scheduled repeated direction events of the current touch. */
    private final List<ScheduledFuture> repeatFutures = new ArrayList<ScheduledFuture>();
    private final Runnable repeatTask = new DPadRepeatTask(this);

    public LongPressDPadMode() {
        super(NavigationMode.kArrowKeys, false);
    }

    @Override
    protected final void onPress(final UUID pointerId, final int slot, final PointF point, final Rect rect) {
        // Movement is measured from the press point, and no direction has been sent yet.
        lastPoint.set(point);
        moveCount = 0;
        direction = 0;
        pressTime = SystemClock.uptimeMillis();
        lastMoveTime = pressTime;
        // Setting longPressDelay to Long.MAX_VALUE turns long press off.
        if (longPressDelay < Long.MAX_VALUE)
            longPressFuture = scheduler.schedule(longPressTask, longPressDelay, TimeUnit.MILLISECONDS);
        // Drop the pending repeats left over from the previous press.
        cancelRepeats();
    }

    @Override
    protected final void onMove(final UUID pointerId, final int slot, final PointF point, final Rect rect) {
        final float dx = point.x - lastPoint.x;
        final float dy = point.y - lastPoint.y;
        final float distance = dx * dx + dy * dy;
        final boolean moved = direction == 0 ? distance >= moveThreshold : distance >= repeatThreshold;
        if (moved && direction == 0) {
            // The pointer has started moving, so this is no long press
            cancelLongPress();
        }
        if (moved) {
            lastPoint.set(point);
            moveCount++;
            // The larger axis wins, and ties go horizontal. Screen y grows downward, so negative
            // dy means UP.
            final int nextDirection = Math.abs(dy) > Math.abs(dx) ? (dy <= 0 ? DPadEvent.UP : DPadEvent.DOWN)
                    : (dx >= 0 ? DPadEvent.RIGHT : DPadEvent.LEFT);
            // Moving again in the same direction only sends events when forceSend is set.
            if (forceSend || direction != nextDirection) {
                float rate;
                if (direction == 0)
                    rate = distance / moveThreshold;
                else
                    rate = distance / repeatThreshold;
                long time = SystemClock.uptimeMillis();
                final long timeDelta = time - lastMoveTime;
                lastMoveTime = time;
                int repeatCount;
                // The first move of a press sends one event. After that, rate is distance over
                // threshold, so 12500 / 2500 = 5 gives 6 events, and rates under 2 truncate (1.5
                // gives 1).
                if (moveCount < 2)
                    repeatCount = 1;
                else {
                    repeatCount = rate >= 2 ? (int) rate + 1:(int) rate;
                    // Faster moves send more repeats: under 50 ms ×3, under 100 ms ×2, under 200
                    // ms ×1.5 in integer math (3 becomes 4).
                    if (timeDelta < 50)
                        repeatCount = repeatCount * 3;
                    else if (timeDelta < 100)
                        repeatCount = repeatCount * 2;
                    else if (timeDelta < 200)
                        repeatCount = repeatCount * 3 / 2;
                }
                direction = nextDirection;
                // Send the first event now and schedule the remaining repeats
                for (int i = 0; i < repeatCount; ++i) {
                    // The first event is sent right away, and event i runs i * 100 ms later.
                    if (i == 0)
                        onDirection(nextDirection);
                    else
                        repeatFutures.add(scheduler.schedule(repeatTask, i * repeatInterval, TimeUnit.MILLISECONDS));
                }
            }
        }
    }

    private final void cancelLongPress() {
        if (longPressFuture != null) {
            longPressFuture.cancel(true);
            longPressFuture = null;
        }
    }

    private final void cancelRepeats() {
        for (final ScheduledFuture future : repeatFutures)
            future.cancel(true);
        repeatFutures.clear();
    }

    @Override
    protected final void onRelease(final UUID pointerId, final int slot, final PointF point, final Rect rect) {
        // Cancel first so a long press cannot fire after the release.
        cancelLongPress();
        // Handle any final movement before the release
        onMove(pointerId, slot, point, rect);
        // A tap is only a press that sent no direction and ended within 150 ms.
        if (direction == 0) {
            direction = 0;
            if (SystemClock.uptimeMillis() - pressTime <= 150)
                onDirection(DPadEvent.CENTER);
        }
    }

    @Override
    protected final void onCancel(final UUID pointerId, final int slot) {
        cancelLongPress();
        cancelRepeats();
        direction = 0;
    }

    /**
     * Called on the input thread for moves and taps, and on the scheduler thread for long press
     * and repeats.
     */
    public abstract void onDirection(int direction);
}
