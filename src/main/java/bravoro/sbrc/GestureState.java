/*
 * Three int states; MenuState and TrackerState reuse two of them.
 */
package bravoro.sbrc;

/**
 * Values of GestureTracker.getState().
 */
public final class GestureState {
    public static final int kIdle = 0;
    public static final int kPressed = 1;
    public static final int kTracking = 2;
}
